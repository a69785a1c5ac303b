/*
 * Covers the splash screen under Robolectric. It tests the first-run privacy dialog with its
 * cancel and confirm paths, the plug-in copy, push registration and dispatch, and the splash
 * sound. It also tests the routing that follows the GIF to the guide, the main screen or the login
 * plug-in, or that stops for no network or a failed copy. Routing is checked by waiting for the
 * GIF drawable, advancing the main looper 1200 ms and reading the next started intent.
 */
package sybeto.huozhu.ep;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.jpush.android.api.JPushInterface;
import sybeto.huozhu.Support;
import sybeto.huozhu.core.net.PluginUtils;
import sybeto.huozhu.core.utils.SharedPreferencesUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallShowsThePolicyFromTheServer() {
        Support.fresh();
        SplashActivity first = start();
        Support.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.policyWebView);
        // The policy text comes through loadDataWithBaseURL, so the loaded data is searched for
        // the policy heading.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("隐私政策"));
        // Cancelling closes the splash and stores nothing in the sybeto_huozhu preferences.
        dialog.findViewById(R.id.cancel_policy).performClick();
        assertTrue(first.isFinishing());
        assertTrue(app.getSharedPreferences("sybeto_huozhu", 0).getAll().isEmpty());

        start();
        // Waits for a dialog other than the first, so the second start's own dialog is the one
        // clicked.
        Support.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.confirm_policy).performClick();
        // Confirming stores index_guide_showed, after which push registration yields a non-empty
        // id.
        assertEquals(true, SharedPreferencesUtil.getData(app, "index_guide_showed", false));
        Support.waitFor(() -> !JPushInterface.getRegistrationID(app).isEmpty());

        // With the flag stored, a third start plays the GIF without showing another dialog.
        gif(start());
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void splashCopiesPluginsDispatchesPushPlaysAndOpensTheGuide() {
        Support.fresh();
        // past any earlier test's AntiShake check of plugin_push
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        SharedPreferencesUtil.saveData(app, "index_guide_showed", true);
        // in the app's own folder, where no other app can swap them
        File dir = new File(app.getFilesDir(), "plugin_test");
        // Clears earlier copies so the count below reflects this run only; listFiles is skipped
        // when the folder does not exist yet.
        for (File f : dir.exists() ? dir.listFiles() : new File[0]) {
            f.delete();
        }
        SplashActivity a = start();
        gif(a);
        assertEquals(13, dir.list().length);
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        assertEquals("from splash", ShadowLog.getLogsForTag("PushDispatch").get(0).msg);
        // The private soundPool field is read by reflection. Reporting its splash sound as loaded
        // is expected to make the activity play it.
        SoundPool pool = ReflectionHelpers.getField(a, "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.splash_sound, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.splash_sound));
        // routes only after the GIF's four frames of 300 ms
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(AppGuideActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void splashRoutesByLoginAndNetwork() {
        Support.fresh();
        SharedPreferencesUtil.saveData(app, "index_guide_showed", true);
        // left while the GIF plays: no routing after
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        gif(left.get());
        // The activity is destroyed before the GIF's 1200 ms pass, so no route may start
        // afterwards.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // With the guide already seen and a login, the route goes to MainActivity.
        SharedPreferencesUtil.saveData(app, "guide_showed", true);
        Support.login();
        assertEquals(MainActivity.class.getName(), route(start()).getComponent().getClassName());

        // An empty token is treated as logged out, so the route goes to the login plug-in.
        SharedPreferencesUtil.saveData(app, "token", "");
        assertEquals("sybeto.huozhu.plugin_login", route(start()).getComponent().getPackageName());

        // With no active network a toast follows the GIF, and two seconds later an alert with the
        // same message. No screen is started.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity a = start();
        gif(a);
        assertEquals("网络链接不可用", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("网络链接不可用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void failedPluginCopyClosesTheSplashAndGoesNoFurther() throws Exception {
        Support.fresh();
        SharedPreferencesUtil.saveData(app, "index_guide_showed", true);
        // The plug-in path is saved so the finally block can restore it for later tests.
        String path = PluginUtils.pluginPath;
        // a folder under a plain file: no plug-in can be copied there
        PluginUtils.setPluginPath(File.createTempFile("plain", "").getPath() + "/plugins/");
        try {
            SplashActivity a = start();
            // Waits for the first toast, then gives further time so that any second toast or route
            // would also appear.
            Support.waitFor(() -> ShadowToast.shownToastCount() > 0);
            Support.run(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
            // One toast, the splash finishing, an empty push id and no started screen show that
            // the splash stopped after the copy failed.
            assertEquals(1, ShadowToast.shownToastCount());
            assertTrue(a.isFinishing());
            assertEquals("", JPushInterface.getRegistrationID(app));
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            PluginUtils.setPluginPath(path);
        }
    }

    private static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static void gif(SplashActivity a) {
        ImageView show = a.findViewById(R.id.show);
        // The GIF drawable in the show view marks the point where playback, and the timer that
        // routes after it, has begun.
        Support.waitFor(() -> show.getDrawable() instanceof GifDrawable);
    }

    /**
     * Waits for the GIF, advances 1200 ms for its frames, then waits for the finish before taking
     * the started intent.
     */
    private static Intent route(SplashActivity a) {
        gif(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Support.waitFor(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }
}
