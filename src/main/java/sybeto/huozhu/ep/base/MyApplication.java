package sybeto.huozhu.ep.base;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;

public class MyApplication extends Application {

    /**
     * Starts the SDKs that may run only after the privacy policy is accepted.
     */
    public void initLater() {
        JPushInterface.init(this);
        SDKInitializer.initialize(this);
    }
}
