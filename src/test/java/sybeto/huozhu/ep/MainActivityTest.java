/*
 * Exercises the main screen under Robolectric against a Backend data object that tests edit before
 * starting the activity. setUp snapshots that data, runs the application's initLater, copies the
 * asset plug-ins and grants fine location. tearDown writes the snapshot back and takes any started
 * activity down. Tests build the activity through start, which keeps the controller for tearDown,
 * and most then wait until the role text is filled as the sign that loading finished. Helpers read
 * texts, find showing alert dialogs by message, take the next started intent, set the GPS fix and
 * run the drawer's slide by hand.
 */
package sybeto.huozhu.ep;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;
import sybeto.huozhu.Support;
import sybeto.huozhu.core.model.EventBus_receive;
import sybeto.huozhu.core.net.PluginUtils;
import sybeto.huozhu.core.utils.SharedPreferencesUtil;
import sybeto.huozhu.ep.base.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, started logged in after the splash's work (plug-ins copied, initLater). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    /**
     * Set by start so tearDown can pause, stop and destroy the activity; it stays null if a test
     * never builds one.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Copy of every top-level Backend entry taken before the test edits anything, used by tearDown
     * to put each key back.
     */
    private JsonObject saved;

    @Before
    public void setUp() {
        Support.fresh();
        app = RuntimeEnvironment.getApplication();
        // A deep copy is needed because tests change the live nested objects in place with
        // addProperty, which would otherwise change the snapshot too.
        saved = Backend.data().deepCopy();
        ((MyApplication) app).initLater();
        // A one-element array lets the anonymous callback set a flag that the lambda below reads,
        // since captured locals must be effectively final.
        boolean[] copied = {false};
        PluginUtils.get().initPlugin(app, new PluginUtils.loadAssetsPlugin() {
            public void loadSuccess() {
                copied[0] = true;
            }

            public void loadFail() {
            }
        });
        // Only loadSuccess sets the flag, so the test does not go on until the plug-in copy has
        // reported success.
        Support.waitFor(() -> copied[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // add replaces each saved key's value with the snapshot object; keys absent from the
        // snapshot are left as the test set them.
        for (String key : saved.keySet()) Backend.data().add(key, saved.get(key));
        // Guards against a test that failed before start ran and so left no controller.
        if (controller != null) controller.pause().stop().destroy();
    }

    private MainActivity start() {
        // setup takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private JsonObject server(String part) {
        return Backend.data().getAsJsonObject(part);
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void loaded(MainActivity a) {
        // The role view stays empty until the user data arrives, so a non-empty role marks the end
        // of the load.
        Support.waitFor(() -> !text(a, R.id.role).isEmpty());
    }

    /** Clicks the view and gives the class of the screen it opened. */
    private static String opens(MainActivity a, View v) {
        Support.fresh();
        v.performClick();
        // next waits for a started intent and removes it from the queue, so each call sees only
        // the screen its own click opened.
        return next(a).getComponent().getClassName();
    }

    /** Runs the drawer's slide to its end (no frames are drawn here). */
    private static void settle(MainActivity a) {
        // Fifty steps of 20 ms give one second of virtual time; each computeScroll advances the
        // drawer's scroller as a drawn frame would.
        for (int i = 0; i < 50; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            a.drawer.computeScroll();
        }
        // Runs the callbacks posted once the slide has ended, so the drawer's open or closed state
        // is final.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(MainActivity a) {
        // peek leaves the intent queued while waiting; getNextStartedActivity then takes it off.
        // Reading from the application's shadow collects starts made through any context.
        Support.waitFor(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(a.getApplication()).getNextStartedActivity();
    }

    private static AlertDialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // isShowing excludes dialogs that were shown earlier and have since been dismissed;
            // the message must equal the given text exactly.
            if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        // Null when nothing matches, which tests use to assert that a dialog has gone.
        return null;
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // A NaN latitude clears the last known GPS location to null, which leaves the screen with
        // no fix.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, Double.isNaN(lat) ? null : l);
    }

    @Test
    public void loadShowsTheAdminsDrawerAndBalance() {
        Support.login();
        MainActivity a = start();
        loaded(a);
        assertEquals("管理员", text(a, R.id.role));
        assertEquals("138****5678", text(a, R.id.main_user_phone));
        assertEquals("￥1000.00", text(a, R.id.main_money));
        assertEquals("可用余额", text(a, R.id.tv_center_title));
        assertEquals("杭州示例物流有限公司", text(a, R.id.host_cisdom_name));
        // Index 2 of getCompoundDrawables is the right-hand drawable; the default admin gets one
        // on the enterprise name.
        assertNotNull(a.hostEnterPriseName.getCompoundDrawables()[2]);
        assertEquals(View.VISIBLE, a.mainInvoice.getVisibility());
        assertEquals(View.VISIBLE, a.mainWallet.getVisibility());
        assertEquals(View.GONE, a.mainDriver.getVisibility());
        // The header shows the masked number, while the load stores the full mobile in
        // preferences.
        assertEquals("13812345678", SharedPreferencesUtil.getData(app, "mobile", ""));
    }

    @Test
    public void employeeWithoutCouponsSeesQuotaDriverAndAShortMenu() {
        // A server user with role 2 and is_coupon 0 gives the employee layout. Compared with the
        // admin menu below, the coupon entry and the admin-only entries are missing.
        server("user").addProperty("role", "2");
        server("user").addProperty("is_coupon", "0");
        Support.login();
        MainActivity a = start();
        loaded(a);
        assertEquals("员工", text(a, R.id.role));
        assertEquals("我的额度", text(a, R.id.tv_center_title));
        assertEquals(View.VISIBLE, a.mainDriver.getVisibility());
        assertEquals(View.GONE, a.mainInvoice.getVisibility());
        assertEquals(View.GONE, a.mainWallet.getVisibility());
        assertNull(a.hostEnterPriseName.getCompoundDrawables()[2]);
        assertEquals(Arrays.asList("个人信息", "我的钱包", "我的承运人", "我的司机", "收费标准", "我的路线"), menu(a));
    }

    private static List<String> menu(MainActivity a) {
        List<String> txt = new ArrayList<>();
        for (int i = 0; i < a.adapter.getItemCount(); i++) txt.add(((sybeto.huozhu.ep.model.MenuModel) a.adapter.getItem(i)).getTxt());
        return txt;
    }

    @Test
    public void failedLoadOffersARetryThatLoadsAgain() {
        // No login yet, so the load fails and the retry dialog appears. Logging in before the
        // positive click lets the second load succeed.
        MainActivity a = start();
        Support.waitFor(() -> dialog("加载失败 请重试") != null);
        assertTrue(text(a, R.id.role).isEmpty());
        Support.login();
        dialog("加载失败 请重试").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        loaded(a);
        assertEquals("￥1000.00", text(a, R.id.main_money));
    }

    @Test
    public void agentAdminsMenuItemsOpenTheirScreens() {
        // Enterprise type 2 on the server gives the agent admin's menu of eleven entries.
        server("enterprise").addProperty("type", "2");
        Support.login();
        MainActivity a = start();
        loaded(a);
        assertEquals(Arrays.asList("个人信息", "我的优惠券", "我的钱包", "我的承运人", "我的司机", "收费标准", "管理员转让", "代理中心",
                "我的路线", "组织管理", "企业认证"), menu(a));
        RecyclerView rv = a.findViewById(R.id.menu_recycler);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < a.adapter.getItemCount(); i++) {
            // No real layout pass runs here, so each position is scrolled to, then measured and
            // laid out in a 600 by 300 box so that its view holder is bound and can be clicked.
            rv.scrollToPosition(i);
            rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 600, 300);
            // Each click's screen is recorded in menu order and checked against the expected
            // classes below, one per entry.
            opened.add(opens(a, rv.findViewHolderForAdapterPosition(i).itemView));
        }
        assertEquals(Arrays.asList("sybeto.huozhu.plugin_me.MainActivity", "sybeto.huozhu.plugin_mywallet.coupons.MyCouponActivity",
                "sybeto.huozhu.plugin_mywallet.MainActivity", "sybeto.huozhu.plugin_driver.AddContractorActivity",
                "sybeto.huozhu.plugin_driver.MainActivity", PriceDetailsActivity.class.getName(),
                "sybeto.huozhu.plugin_organizational.AdminTransferActivity", "sybeto.huozhu.plugin_agent.MainActivity",
                "sybeto.huozhu.plugin_usercar.UserCarOftenRouteActivity", "sybeto.huozhu.plugin_organizational.MainActivity",
                "sybeto.huozhu.plugin_certification.MainActivity"), opened);
    }

    @Test
    public void buttonsOpenTheirPlugins() {
        Support.login();
        MainActivity a = start();
        loaded(a);
        String p = "sybeto.huozhu.plugin_";
        assertEquals(p + "orderlist.MainActivity", opens(a, a.mainOrder));
        assertEquals(p + "usercar.MainActivity", opens(a, a.findViewById(R.id.main_usecar)));
        assertEquals(p + "invoice.MainActivity", opens(a, a.mainInvoice));
        assertEquals(p + "wallet.MainActivity", opens(a, a.mainWallet));
        assertEquals(p + "driver.MainActivity", opens(a, a.mainDriver));
        assertEquals(p + "certification.service.ContactCenterActivity", opens(a, a.iv_contactor));
        assertEquals(p + "certification.service.ContactCenterActivity", opens(a, a.findViewById(R.id.tv_contactor)));
        assertEquals(p + "setting.MainActivity", opens(a, a.findViewById(R.id.iv_setting)));
        assertEquals(p + "setting.MainActivity", opens(a, a.findViewById(R.id.tv_setting)));
        assertEquals(p + "me.MainActivity", opens(a, a.findViewById(R.id.main_user_menu_top)));
        assertEquals(p + "certification.MainActivity", opens(a, a.hostEnterPriseName));
        assertEquals(p + "message.MainActivity", opens(a, a.getRight_img()));
        // The left title image opens the drawer; settle runs the slide so isDrawerOpen reflects
        // the end state.
        a.getLeft_img(false).performClick();
        settle(a);
        assertTrue(a.drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void pushesReloadUnreadAndStatusAndTheRegistrationIdIsSaved() {
        // The server count is zero and ids 11 and 12 are stored as read, yet the dot is still
        // expected to appear after start.
        Backend.data().addProperty("message_count", 0);
        SharedPreferencesUtil.saveData(app, "MsgReadIds", "11,12");
        Support.login();
        MainActivity a = start();
        View dot = a.findViewById(R.id.message_dot);
        Support.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // The JPush registration id from the device is expected to reach the backend's stored ids.
        String id = JPushInterface.getRegistrationID(app);
        Support.waitFor(() -> Backend.regIds().contains(id));
        // With id 13 also marked read, a type 6 push is expected to hide the dot.
        SharedPreferencesUtil.saveData(app, "MsgReadIds", "11,12,13");
        EventBus_receive push = new EventBus_receive();
        push.setPushtype("6");
        EventBus.getDefault().post(push);
        Support.waitFor(() -> dot.getVisibility() == View.GONE);
        // A type 11 push is expected to reload both the unread count and the enterprise data, so
        // the dot returns and the new name shows.
        Backend.data().addProperty("message_count", 1);
        server("enterprise").addProperty("enterprise_name", "新名称物流");
        push.setPushtype("11");
        EventBus.getDefault().post(push);
        Support.waitFor(() -> dot.getVisibility() == View.VISIBLE && text(a, R.id.host_cisdom_name).equals("新名称物流"));
    }

    @Test
    public void mapStylesCentresOnTheFixAndNamesTheAddress() throws Exception {
        // The fix is set before start so the map can centre on it as the activity comes up.
        fix(31.2397, 121.4998);
        Support.login();
        MainActivity a = start();
        // The style file in the files directory must be non-empty. MapView's private
        // customStylePath field is read by reflection and must point at it.
        File style = new File(app.getFilesDir(), "custom_map_config_white.json");
        assertTrue(style.length() > 0);
        Field path = MapView.class.getDeclaredField("customStylePath");
        path.setAccessible(true);
        assertEquals(style.getPath(), path.get(a.mapView));
        Support.waitFor(() -> text(a, R.id.tv_address).equals("东方明珠广播电视塔"));
        assertEquals(121.4998, a.mapView.getMap().getMapStatus().target.longitude, 1e-9);
        fix(30.2592, 120.1701);
        assertAddress(a, "上城区解放路18号");
        // With no fix the map moves to a fallback point, whose latitude is checked to 1e-12, and
        // the fallback place name is shown.
        fix(Double.NaN, 0);
        assertAddress(a, "故宫博物院");
        LatLng at = a.mapView.getMap().getMapStatus().target;
        assertEquals(39.926867706119495, at.latitude, 1e-12);
        // Fixes where the search has no supported city or no result give toasts instead of an
        // address.
        fix(48.8566, 2.3522);
        assertToast(a, "暂不支该城市区域");
        fix(36.0, 100.0);
        assertToast(a, "没有找到检索结果");
    }

    private static void assertAddress(MainActivity a, String address) {
        // Each check clicks the my-location button so the current fix is looked up again.
        Support.fresh();
        a.findViewById(R.id.iv_my_location).performClick();
        Support.waitFor(() -> text(a, R.id.tv_address).equals(address));
    }

    private static void assertToast(MainActivity a, String toast) {
        Support.fresh();
        a.findViewById(R.id.iv_my_location).performClick();
        Support.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutLocationPermissionItSaysSo() {
        // setUp granted fine location; denying it here leaves only the permission toast as the
        // result.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Support.login();
        start();
        Support.waitFor(() -> "未能获取到定位权限，请到应用设置中打开位置权限".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedForInstall() {
        Support.login();
        MainActivity a = start();
        // The server's app version differs from the build, so the update dialog shows. Its
        // positive button downloads update.apk into the external files directory, then starts a
        // view intent with the APK MIME type for install.
        Support.waitFor(() -> dialog("修复已知问题") != null);
        dialog("修复已知问题").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = next(a);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(a.getExternalFilesDir(null), "update.apk").length() > 0);
    }

    @Test
    public void sameVersionOffersNothing() {
        // With the server version at 1.0, no dialog is expected even after loading and 500 more of
        // Support.run.
        server("app").addProperty("version", "1.0");
        Support.login();
        loaded(start());
        Support.run(500);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void offlineLoadsNothingUntilTheNetworkReturns() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network is kept so it can be restored. With none active, the no-network
        // dialog shows and the role stays empty.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Support.login();
        MainActivity a = start();
        assertNotNull(dialog("网络链接不可用"));
        Support.run(500);
        assertTrue(text(a, R.id.role).isEmpty());
        // Restoring the network and broadcasting CONNECTIVITY_ACTION is expected to start the load
        // and close the no-network dialog.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        loaded(a);
        assertNull(dialog("网络链接不可用"));
    }

    @Test
    public void locationServiceOffAsksToTurnItOn() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        // With location services switched off, start is expected to show the dialog asking to turn
        // them on.
        shadowOf(lm).setLocationEnabled(false);
        Support.login();
        start();
        assertNotNull(dialog("请开启系统定位服务,获得精准服务信息"));
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPressWithinTwoSeconds() {
        Support.login();
        MainActivity a = start();
        // The drawer is opened without animation, so the first back press finds it already open.
        a.drawer.openDrawer(Gravity.START, false);
        // The first press only closes the drawer, so no exit toast is shown yet.
        a.onBackPressed();
        settle(a);
        assertTrue(!a.drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The second press shows the press-again-to-exit toast; no virtual time passes before the
        // third press, so it falls within the two seconds.
        a.onBackPressed();
        assertEquals("再按一次退出程序!", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // The manager turns System.exit into a SecurityException so the test JVM survives. The
        // empty checkPermission lets it be installed and later replaced by the earlier one.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertThrows(SecurityException.class, a::onBackPressed);
        } finally {
            System.setSecurityManager(before);
        }
        // The activity was already finishing before exit was reached.
        assertTrue(a.isFinishing());
    }
}
