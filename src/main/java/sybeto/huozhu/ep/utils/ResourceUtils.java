/*
 * Looks up a drawable's resource id by name inside a loaded plugin package, using that plugin's
 * own Resources rather than the host's.
 */
package sybeto.huozhu.ep.utils;

import android.content.Context;
import android.content.res.Resources;

import com.didi.virtualapk.PluginManager;
import com.didi.virtualapk.internal.LoadedPlugin;

public class ResourceUtils {

    public static int getDrawableResource(Context context, String name) {
        int resId = 0;
        try {
            String pluginPackageName = "sybeto.huozhu.plugin_push";
            PluginManager pluginManager = PluginManager.getInstance(context);
            LoadedPlugin pluginInfo = pluginManager.getLoadedPlugin(pluginPackageName);
            Context pluginContext = pluginInfo.getPluginContext();
            Resources pluginResources = pluginContext.getResources();
            String pkgName = pluginInfo.getPackageName();
            // getIdentifier returns 0 when no drawable has that name. Any exception along the
            // lookup is printed and also leaves resId at 0, so callers must treat 0 as not found.
            resId = pluginResources.getIdentifier(name, "drawable", pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }
}
