// Stand-in for VirtualApk's LoadedPlugin (com.didi.virtualapk.internal): a plug-in runtime can't run here;
// this one holds what the archive's manifest says and opens the archive's resources.
package com.didi.virtualapk.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

public class LoadedPlugin {
    private static final String NS = "http://schemas.android.com/apk/res/android";

    private final Context hostContext;
    private final PackageInfo info;
    private final Resources resources;
    private final Context pluginContext;
    private String launcher;

    public LoadedPlugin(Context hostContext, File apk, PackageInfo info) throws Exception {
        this.hostContext = hostContext;
        this.info = info;
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        int cookie = (Integer) AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getAbsolutePath());
        if (cookie == 0) throw new RuntimeException("can't open plugin resources: " + apk);
        Resources host = hostContext.getResources();
        resources = new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
        // Only the resources and the package name belong to the plug-in here; getAssets and
        // getClassLoader still reach the host, unlike VirtualApk's plug-in context, which
        // overrides them too.
        pluginContext = new ContextWrapper(hostContext) {
            @Override
            public Resources getResources() {
                return resources;
            }

            @Override
            public String getPackageName() {
                return LoadedPlugin.this.info.packageName;
            }
        };
        // PackageInfo carries no intent filters: the launcher activity is read from the archive's manifest.
        XmlResourceParser p = assets.openXmlResourceParser(cookie, "AndroidManifest.xml");
        String activity = null;
        boolean main = false, home = false;
        for (int t = p.next(); t != XmlPullParser.END_DOCUMENT && launcher == null; t = p.next()) {
            if (t == XmlPullParser.START_TAG) {
                String tag = p.getName();
                if (tag.equals("activity") || tag.equals("activity-alias")) {
                    activity = p.getAttributeValue(NS, "name");
                    main = home = false;
                } else if (tag.equals("action")) {
                    main |= Intent.ACTION_MAIN.equals(p.getAttributeValue(NS, "name"));
                } else if (tag.equals("category")) {
                    home |= Intent.CATEGORY_LAUNCHER.equals(p.getAttributeValue(NS, "name"));
                }
            } else if (t == XmlPullParser.END_TAG && p.getName().equals("intent-filter")) {
                if (main && home && activity != null) launcher = activity;
                main = home = false;
            }
        }
        p.close();
        if (launcher != null && launcher.startsWith(".")) launcher = info.packageName + launcher;
        else if (launcher != null && !launcher.contains(".")) launcher = info.packageName + "." + launcher;
    }

    public String getPackageName() {
        return info.packageName;
    }

    // The archive's MAIN/LAUNCHER activity; null when it declares none.
    public Intent getLaunchIntent() {
        if (launcher == null) return null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(info.packageName, launcher));
        return intent;
    }

    // The stand-in plug-in classes are compiled with the app: the host's class loader finds them.
    public ClassLoader getClassLoader() {
        return hostContext.getClassLoader();
    }

    public Context getPluginContext() {
        return pluginContext;
    }
}
