package sybeto.huozhu.core.utils;

import android.content.Context;

/**
 * The login state: the token the login plug-in stores under "token" and every request carries.
 */
public class UserHandler {
    private final Context context;

    private UserHandler(Context context) {
        this.context = context;
    }

    /**
     * A light handle over the preferences; no context is kept between calls.
     */
    public static UserHandler getInstance(Context context) {
        return new UserHandler(context);
    }

    public String getToken() {
        return (String) SharedPreferencesUtil.getData(context, "token", "");
    }

    public boolean isLogin() {
        return !StringUtils.isEmpty(getToken());
    }
}
