/*
 * Robolectric tests of plug-in loading against the local Backend server. A newer plug-in is
 * downloaded under a progress dialog and then reused from disk. A failed save or a 404 leaves no
 * plug-in file. A plug-in that is already loaded is handed on again instead of being loaded twice.
 */
package sybeto.huozhu.core.net;

import android.app.Dialog;

import com.didi.virtualapk.internal.LoadedPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sybeto.huozhu.Support;
import sybeto.huozhu.core.BaseActivity;
import sybeto.huozhu.ep.AppGuideActivity;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PluginUtilsTest {
    /**
     * Plug-ins handed over through cb, and through the activity's loadPlugin calls, collect here
     * in order.
     */
    List<LoadedPlugin> got = new ArrayList<>();
    int ends;
    PluginUtils.LoadPlugin cb = new PluginUtils.LoadPlugin() {
        public void plugin(LoadedPlugin p) {
            got.add(p);
        }

        public void onProgressStart() {
        }

        public void onProgressEnd() {
            ends++;
        }
    };

    // pluginPath is static: each test sets its own new folder
    BaseActivity activity(String folder) {
        Support.fresh();
        BaseActivity a = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
        PluginUtils.setPluginPath(a.getCacheDir() + folder);
        return a;
    }

    @Test
    public void newerPluginIsDownloadedWithProgressThenTheLocalCopyIsUsed() {
        activity("/").loadPlugin("plugin_me", got::add);
        Support.waitFor(() -> got.size() == 1);
        assertEquals("sybeto.huozhu.plugin_me", got.get(0).getPackageName());
        // The download is saved under the plug-in's package name, not under the name that was
        // requested.
        assertTrue(new File(PluginUtils.pluginPath + "sybeto.huozhu.plugin_me.apk").isFile());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog is the download progress, which is closed once loading is done.
        assertFalse(progress.isShowing());
        // the local copy (1.0) is as new as the server's: no download
        Robolectric.buildActivity(AppGuideActivity.class).setup().get().loadPlugin("plugin_me", got::add);
        Support.waitFor(() -> got.size() == 2);
        // No dialog newer than the first one means no second progress dialog, so nothing was
        // downloaded.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadThatFailsToastsAndHidesTheProgress() throws Exception {
        BaseActivity a = activity("/file/");
        // A plain file named file now sits where the plug-in folder /file/ should be, so the
        // downloaded APK cannot be written there.
        new File(a.getCacheDir(), "file").createNewFile();
        a.loadPlugin("plugin_me", got::add);
        Support.waitFor(() -> "加载失败 请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(got.isEmpty());

        // the server answers 404: nothing is saved as the plug-in
        PluginUtils.setPluginPath(a.getCacheDir() + "/");
        // Downloads directly through getPluginNet; the test waits on ends, which counts
        // onProgressEnd calls, until the download is over.
        PluginUtils.get().getPluginNet(a, Api.BaseUrl + "plugins/plugin_none.apk", cb);
        Support.waitFor(() -> ends > 0);
        assertFalse(new File(PluginUtils.pluginPath + "sybeto.huozhu.plugin_none.apk").exists());
    }

    @Test
    public void loadPluginLoadsOnceAndReusesTheLoadedOne() throws Exception {
        BaseActivity a = activity("/");
        // The asset is saved as copy.apk, so the requested name differs from the package name
        // inside it.
        Files.copy(new File("target/assets/plugin_invoice.apk").toPath(), new File(a.getCacheDir(), "copy.apk").toPath());
        PluginUtils.get().loadPlugin(a, "copy", cb);
        PluginUtils.get().loadPlugin(a, "copy", cb);
        assertEquals(1, got.size());
        // no plugin_invoice.apk in the folder: only the loaded one can be handed on
        PluginUtils.get().loadPlugin(a, "plugin_invoice", cb);
        assertEquals("sybeto.huozhu.plugin_invoice", got.get(0).getPackageName());
        // The lookup by plugin_invoice hands on the very object that was loaded from copy.apk.
        assertSame(got.get(0), got.get(1));
    }
}
