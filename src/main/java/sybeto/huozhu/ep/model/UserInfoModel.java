/*
 * A read-only, Serializable user profile: role, name, mobile, head image, job number, department
 * and enterprise names, surplus_quota and is_coupon, all held as strings.
 */
package sybeto.huozhu.ep.model;

import java.io.Serializable;

public class UserInfoModel implements Serializable {
    private String role;
    private String name;
    private String mobile;
    private String head_img;
    private String job_number;
    private String department_name;
    private String enterprise_name;
    private String surplus_quota;
    private String is_coupon;

    public String getRole() {
        return role;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getJob_number() {
        return job_number;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public String getEnterprise_name() {
        return enterprise_name;
    }

    /**
     * The quota is a String, so it must be parsed before any arithmetic.
     */
    public String getSurplus_quota() {
        return surplus_quota;
    }

    /**
     * is_coupon is a String, not a boolean, so callers compare its text.
     */
    public String getIs_coupon() {
        return is_coupon;
    }
}
