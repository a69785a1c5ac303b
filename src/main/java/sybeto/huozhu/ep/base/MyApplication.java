package sybeto.huozhu.ep.base;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;

import sybeto.huozhu.core.net.PluginUtils;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // plug-ins run as this app's code: keep them where no other app can write
        PluginUtils.setPluginPath(getFilesDir().getPath() + "/plugin_test/");
    }

    /**
     * Starts the SDKs that may run only after the privacy policy is accepted.
     */
    public void initLater() {
        JPushInterface.init(this);
        SDKInitializer.initialize(this);
    }
}
