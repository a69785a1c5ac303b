package sybeto.huozhu.core.model;

import java.io.Serializable;

/**
 * Answer of the order request: the order code and the signed order info for Alipay's PayTask.
 */
public class AppPayModel implements Serializable {
    private String orderCode;
    private String sign;

    public String getOrderCode() {
        return orderCode;
    }

    public String getSign() {
        return sign;
    }
}
