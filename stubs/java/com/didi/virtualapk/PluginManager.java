// Stand-in for VirtualApk's PluginManager (com.didi.virtualapk): a plain stand-in, no plug-in runtime runs here.
package com.didi.virtualapk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.didi.virtualapk.internal.LoadedPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginManager {
    private static PluginManager instance;

    private final Context context;
    private final Map<String, LoadedPlugin> plugins = new LinkedHashMap<>();

    private PluginManager(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static synchronized PluginManager getInstance(Context context) {
        if (instance == null) instance = new PluginManager(context);
        return instance;
    }

    /**
     * Does nothing in this stub, while VirtualApk's init() installs the hooks its plug-ins run
     * through.
     */
    public void init() {
    }

    // Reads the archive's manifest; a plug-in already loaded under the same package is replaced.
    public synchronized void loadPlugin(File apk) throws Exception {
        if (apk == null || !apk.isFile()) throw new IllegalArgumentException("no plugin file: " + apk);
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
        if (info == null) throw new RuntimeException("can't read plugin archive: " + apk);
        plugins.put(info.packageName, new LoadedPlugin(context, apk, info));
    }

    public synchronized LoadedPlugin getLoadedPlugin(String packageName) {
        return plugins.get(packageName);
    }

    public synchronized List<LoadedPlugin> getAllLoadedPlugins() {
        return new ArrayList<>(plugins.values());
    }
}
