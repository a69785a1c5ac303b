/*
 * A list of notices, each holding only an mid string; the list starts empty rather than null.
 */
package sybeto.huozhu.ep.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticeModel implements Serializable {
    private List<Notice> list = new ArrayList<>();

    public List<Notice> getList() {
        return list;
    }

    public static class Notice implements Serializable {
        private String mid;

        public String getMid() {
            return mid;
        }
    }
}
