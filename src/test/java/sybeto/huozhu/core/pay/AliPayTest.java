/*
 * Runs AliPay against the local Backend server. An order made from a money parameter goes to the
 * real PayTask, which fails here. A 9000 result handed to AliPay's handler then reports a paid
 * order code. getSDKVersion shows the SDK version as a toast.
 */
package sybeto.huozhu.core.pay;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.lzy.okgo.model.HttpParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sybeto.huozhu.Support;
import sybeto.huozhu.core.net.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AliPayTest {
    /**
     * A bare activity is enough to host AliPay.
     */
    public static class Plugin extends AppCompatActivity {
    }

    @Test
    public void serverOrderPaysThroughPayTaskAnd9000ReportsTheOrderCode() throws Exception {
        Support.fresh();
        // Stores the demo token before the order request is made.
        Support.login();
        final List<String> seen = new ArrayList<>();
        AliPay ali = new AliPay(Robolectric.buildActivity(Plugin.class).setup().get(), new AliPay.PayCallBack() {
            public void paySuccess(String orderCode) {
                seen.add(orderCode);
            }

            public void payFail() {
                seen.add("fail");
            }
        });
        HttpParams params = new HttpParams();
        params.put("money", "80.00");
        ali.alipay(params, Api.BaseUrl + "createOrder");
        // The real PayTask can't reach Alipay here: it answers 4000 (or 5000).
        Support.waitFor(() -> !seen.isEmpty());
        assertEquals("fail", seen.get(0));
        // Alipay's answer to a paid order, handed over as AliPay's pay thread does.
        Field f = AliPay.class.getDeclaredField("mHandler");
        // mHandler is private, so reflection is used to reach it.
        f.setAccessible(true);
        ((Handler) f.get(ali)).obtainMessage(1, Collections.singletonMap("resultStatus", "9000")).sendToTarget();
        Support.waitFor(() -> seen.size() == 2);
        // The order code must be exactly 16 digits; the assertion message shows the code if it is
        // not.
        assertTrue(seen.get(1), seen.get(1).matches("\\d{16}"));
        ali.getSDKVersion();
        assertEquals("15.8.40", ShadowToast.getTextOfLatestToast());
    }
}
