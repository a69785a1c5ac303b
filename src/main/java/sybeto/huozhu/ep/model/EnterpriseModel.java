/*
 * Holds an enterprise certification record as read-only, Serializable fields: licence number and
 * licence, names, type, del_num, corporation, refusal reason and a status code.
 */
package sybeto.huozhu.ep.model;

import java.io.Serializable;

public class EnterpriseModel implements Serializable {
    private String license_num;
    private String enterprise_name;
    private String type;
    private String del_num;
    private String corporation;
    private String license;
    private String refuse_reason;
    /**
     * 0 未认证, 1 已认证, 2 认证失败, 3 and 4 认证中.
     */
    private int status;

    public String getLicense_num() {
        return license_num;
    }

    public String getEnterprise_name() {
        return enterprise_name;
    }

    public String getType() {
        return type;
    }

    public String getDel_num() {
        return del_num;
    }

    public String getCorporation() {
        return corporation;
    }

    public String getLicense() {
        return license;
    }

    public String getRefuse_reason() {
        return refuse_reason;
    }

    /**
     * An absent status reads as 0, the int default, which means 未认证.
     */
    public int getStatus() {
        return status;
    }
}
