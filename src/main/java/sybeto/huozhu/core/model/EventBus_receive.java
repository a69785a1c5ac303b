package sybeto.huozhu.core.model;

import java.io.Serializable;

/**
 * EventBus event posted when a push message arrives; pushtype is the message's type.
 */
public class EventBus_receive implements Serializable {
    private String pushtype;

    public String getPushtype() {
        return pushtype;
    }

    public void setPushtype(String pushtype) {
        this.pushtype = pushtype;
    }
}
