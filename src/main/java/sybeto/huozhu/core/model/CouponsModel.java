package sybeto.huozhu.core.model;

import java.io.Serializable;

/**
 * A coupon of voucherList; type is its value in yuan.
 */
public class CouponsModel implements Serializable {
    private String id;
    private String type;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
