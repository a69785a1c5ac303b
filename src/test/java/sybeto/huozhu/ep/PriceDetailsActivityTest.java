/*
 * Checks the rate screen under Robolectric. The city comes from the intent's name and adcode
 * extras, or else from the device's location fix. The WebView is expected to load the entRates URL
 * that url builds for that adcode. page fetches the last loaded URL over OkHttp so the served
 * content can be checked. Other checks cover the push plug-in dispatch log, the progress dialog
 * tied to page start and finish, and the CityPicker dialog fragment with its located entry, list
 * choice and cancel.
 */
package sybeto.huozhu.ep;

import android.Manifest.permission;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import sybeto.huozhu.Support;
import sybeto.huozhu.core.net.Api;
import sybeto.huozhu.core.net.PluginUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PriceDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PriceDetailsActivity start(String name, String adcode) {
        Intent i = new Intent(app, PriceDetailsActivity.class);
        // Both extras are added only with a name; a null name sends the activity down the location
        // path.
        if (name != null) {
            i.putExtra("name", name).putExtra("adcode", adcode);
        }
        PriceDetailsActivity a = Robolectric.buildActivity(PriceDetailsActivity.class, i).setup().get();
        // Runs posted main-looper work, such as the location callback, before the activity is
        // checked.
        idle();
        return a;
    }

    // a device fix, with the permission granted
    private void fix(double lat, double lng) {
        // The grant comes with every fix, so the location path is not stopped by a missing
        // permission.
        shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private static String url(String adcode) {
        // ent_id stays empty and sign carries the test token; the three tests compare loaded URLs
        // against this form.
        return Api.BaseUrl + "entRates?adcode=" + adcode + "&ent_id=&sign=" + Support.TOKEN;
    }

    private static String page(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // Makes a real request for the loaded URL and returns the body, so assertions see the
        // served page and not just the URL.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void extrasLoadThatCitysRates() throws Exception {
        Support.fresh();
        // past AntiShake's "plugin_push" of other tests (their clocks stop near 2 s)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(7));
        Support.login();
        // plugin_push.apk is copied into the plug-in folder so the activity can dispatch the push;
        // the log line below proves that it did.
        File dir = new File(PluginUtils.pluginPath);
        dir.mkdirs();
        try (InputStream in = app.getAssets().open("plugin_push.apk")) {
            Files.copy(in, new File(dir, "plugin_push.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PriceDetailsActivity a = start("杭州市", "330100");
        // The title drops the trailing 市 from the name: 杭州市 gives 收费标准-杭州.
        assertEquals("收费标准-杭州", a.centerTxtPrice.getText().toString());
        assertEquals(url("330100"), shadowOf(a.priceWebView).getLastLoadedUrl());
        String page = page(a.priceWebView);
        assertTrue(page, page.contains("杭州市") && page.contains("25.00"));
        assertEquals("from priceDetail", ShadowLog.getLogsForTag("PushDispatch").get(0).msg);

        // The client's callbacks are called directly: page start shows a ProgressDialog and page
        // finish dismisses it.
        WebViewClient client = shadowOf(a.priceWebView).getWebViewClient();
        client.onPageStarted(a.priceWebView, url("330100"), null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(a.priceWebView, url("330100"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutExtrasTheDeviceFixDecides() throws Exception {
        Support.fresh();
        Support.login();
        start(null, null);
        // No permission has been granted yet, so the first start only shows the denial toast.
        assertEquals("您没有授权该权限，请在设置中打开授权", ShadowToast.getTextOfLatestToast());

        fix(30.26, 120.17); // 杭州市上城区, adcode 330102
        PriceDetailsActivity a = start(null, null);
        assertEquals("收费标准-杭州", a.centerTxtPrice.getText().toString());
        // The URL uses the district adcode from the fix, while the title shows the city.
        assertEquals(url("330102"), shadowOf(a.priceWebView).getLastLoadedUrl());
        assertTrue(page(a.priceWebView).contains("25.00"));

        fix(45, 90); // no city known there: the page still loads and tells so
        a = start(null, null);
        // With no city found the name is empty, so the title keeps only its prefix.
        assertEquals("收费标准-", a.centerTxtPrice.getText().toString());
        assertTrue(page(a.priceWebView).contains("暂无该城市的收费标准"));
    }

    @Test
    public void cityPicker() throws Exception {
        Support.fresh();
        Support.login();
        // Permission is granted but no fix is simulated, so the picker's located entry starts as
        // failed.
        shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION);
        PriceDetailsActivity a = start("北京市", "110100");
        View picker = open(a); // no fix yet
        TextView located = picker.findViewById(R.id.cp_located);
        assertEquals("定位失败", located.getText().toString());
        fix(30.26, 120.17);
        // Clicking the located entry looks up the location again, now with the Hangzhou fix.
        located.performClick();
        idle();
        assertEquals("杭州市", located.getText().toString());
        assertEquals(View.GONE, picker.findViewById(R.id.cp_hot_title).getVisibility());
        ListView list = picker.findViewById(R.id.cp_city_list);
        // The list holds six rows; position 1 is Shanghai, and clicking it reloads the page with
        // adcode 310100.
        assertEquals(6, list.getCount());
        assertEquals("上海市", list.getItemAtPosition(1));
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("收费标准-上海", a.centerTxtPrice.getText().toString());
        assertEquals(url("310100"), shadowOf(a.priceWebView).getLastLoadedUrl());
        assertTrue(page(a.priceWebView).contains("32.00"));

        // Two seconds of virtual time pass before the picker is opened a second time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        picker = open(a);
        // The reopened picker's located entry now shows the short city name.
        assertEquals("杭州", ((TextView) picker.findViewById(R.id.cp_located)).getText().toString());
        // The centre image is rotated by hand; cancelling the picker sets its rotation back to 0.
        a.getCenter_img().setRotation(90);
        picker.findViewById(R.id.cp_cancel).performClick();
        idle();
        assertEquals(0f, a.getCenter_img().getRotation(), 0f);
    }

    // the location fix and the dialog's callbacks come through the main looper
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View open(PriceDetailsActivity a) {
        a.centerTxtPrice.performClick();
        // 200 ms of looper time lets the fragment transaction commit before the fragment is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CityPicker");
        return f.getView();
    }
}
