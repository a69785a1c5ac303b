package sybeto.huozhu.core.utils;

public class Contanst {
    /**
     * The app's registered WeChat app id (placeholder: the real one comes with the WeChat
     * open-platform registration).
     */
    public static final String APP_ID = "wx0000000000000000";
}
