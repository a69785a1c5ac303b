/*
 * Robolectric tests of PayPopup, driven by clicks. They check which payment rows the constructor
 * arguments show and preselect. They check that coupons from the local Backend server change the
 * shown price and that balance payment is refused when the price is above the balance. They also
 * check which type number each row reports. Every listener call is appended to seen, so the
 * assertions check order as well as content.
 */
package sybeto.huozhu.core.view;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Checkable;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sybeto.huozhu.Support;
import sybeto.huozhu.core.R;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayPopupTest {
    public static class Plugin extends AppCompatActivity {
    }

    private AppCompatActivity host;
    /**
     * Listener calls in arrival order: recharge, coupon with its id, and type with the chosen
     * method number.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void plugin() {
        Support.fresh();
        Support.login();
        host = Robolectric.buildActivity(Plugin.class).setup().get();
    }

    private PayPopup open(PayPopup p) {
        p.setRechargeListener(new PayPopup.setRechargeListener() {
            public void setRecharge() {
                seen.add("recharge");
            }

            public void chooseCoupons(String id) {
                seen.add("coupon " + id);
            }
        });
        p.setBalancePay(host, p.getBalancePay());
        p.setListener(type -> seen.add("type " + type));
        p.show();
        return p;
    }

    private static void tap(PayPopup p, int id) {
        p.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps pay twice at once, then lets 1 s pass. */
    private static void pay(PayPopup p) {
        // Tests that use this expect one type entry per call, so the second tap must not pay
        // again; the 1 s lets the delayed pay report arrive.
        tap(p, R.id.pay_popup_pay_btn);
        tap(p, R.id.pay_popup_pay_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(PayPopup p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /** Visibility of the WeChat, Alipay, balance and cash rows, then which radios are checked. */
    private static String rows(PayPopup p) {
        String s = "";
        for (int id : new int[]{R.id.rl_wechat, R.id.rl_alipay, R.id.rl_balance, R.id.rl_cash}) {
            s += p.findViewById(id).getVisibility() == VISIBLE ? "v" : "-";
        }
        for (int id : new int[]{R.id.pay_popup_rb_wechat, R.id.pay_popup_rb_alipay, R.id.pay_popup_rb_balance, R.id.pay_popup_rb_cash}) {
            s += ((Checkable) p.findViewById(id)).isChecked() ? "1" : "0";
        }
        return s;
    }

    private static void coupon(PayPopup p, int i) {
        ((RecyclerView) p.findViewById(R.id.coupons_recycler)).getChildAt(i).performClick();
    }

    @Test
    public void pluginPaysByBalanceWithACouponForTheAmountAndCity() {
        // With 85.00 passed in, balance payment fails at 100.00 (余额不足) and goes through at 80.00
        // once the coupon is applied.
        PayPopup p = new PayPopup(host, "85.00", 2, "330100", 100f, "1234");
        p.setAmount(100f);
        open(p);
        assertEquals("￥100.00", text(p, R.id.pay_popup_price));
        // The coupon count comes from the server for this amount and city, so the test waits for
        // the answer.
        Support.waitFor(() -> text(p, R.id.coupons_title).equals("点击选择代金券（有2张可用）"));
        assertEquals(VISIBLE, p.findViewById(R.id.coupons_recycler).getVisibility());
        tap(p, R.id.rl_balance);
        pay(p);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // The second coupon, c2, takes 20.00 off, so 100.00 becomes 80.00.
        coupon(p, 1);
        assertEquals("￥80.00", text(p, R.id.pay_popup_price));
        tap(p, R.id.pay_popup_pay_btn);
        tap(p, R.id.pay_popup_pay_btn);
        // After 400 ms only the coupon has been heard, because the pay report is delayed. One more
        // second brings a single type 2 despite the double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(Arrays.asList("coupon c2"), seen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("coupon c2", "type 2"), seen);
        // Choosing cash hides the coupons and drops the discount, which reaches chooseCoupons as
        // an empty id.
        tap(p, R.id.rl_cash);
        assertEquals(GONE, p.findViewById(R.id.coupons_title).getVisibility());
        assertEquals(GONE, p.findViewById(R.id.coupons_recycler).getVisibility());
        assertEquals("￥100.00", text(p, R.id.pay_popup_price));
        tap(p, R.id.rl_wechat);
        coupon(p, 1);
        // A coupon tap after switching to WeChat leaves the price at 100.00.
        assertEquals("￥100.00", text(p, R.id.pay_popup_price));
        assertEquals(Arrays.asList("coupon c2", "type 2", "coupon ", "coupon c2", "coupon "), seen);
    }

    @Test
    public void typeAndCanTypeHideRowsAndPreselect() {
        // Short constructor: type 1 shows the WeChat and Alipay rows, type 3 adds balance, and
        // WeChat is checked in both.
        assertEquals("vv--1000", rows(new PayPopup(host, "0", 1)));
        assertEquals("vvv-1000", rows(new PayPopup(host, "0", 3)));
        PayPopup p = open(new PayPopup(host, "50", 0, "330100", 30f, "12"));
        // canType 12 keeps the Alipay and balance rows with balance checked; paying next reports
        // type 2.
        assertEquals("-vv-1010", rows(p));
        pay(p);
        assertEquals("v--v1000", rows(new PayPopup(host, "50", 0, "330100", 30f, "34")));
        PayPopup none = open(new PayPopup(host, "50", 2, "330100", 10f, "1234"));
        // The title is forced visible first, so the wait proves that the coupon answer for a 10.00
        // order hides it.
        none.findViewById(R.id.coupons_title).setVisibility(VISIBLE);
        Support.waitFor(() -> none.findViewById(R.id.coupons_title).getVisibility() == GONE);
        assertEquals(Arrays.asList("type 2"), seen);
    }

    @Test
    public void rowsPickOneMethodAmountZeroPicksCashRechargeAndClose() {
        PayPopup p = open(new PayPopup(host, "0", 0));
        int[] order = {R.id.rl_alipay, R.id.rl_balance, R.id.rl_cash, R.id.rl_wechat};
        String[] checks = {"0100", "0010", "0001", "1000"};
        // Tapping Alipay, balance, cash and then WeChat checks only the tapped row each time, and
        // paying reports types 1, 2, 3 and 0.
        for (int i = 0; i < 4; i++) {
            tap(p, order[i]);
            assertEquals("vvvv" + checks[i], rows(p));
            pay(p);
        }
        // An amount of 0 shows the price as 电议 and switches to cash, even though WeChat was chosen
        // last.
        p.setAmount(0);
        assertEquals("运费金额：电议", text(p, R.id.pay_popup_price));
        assertEquals("vvvv0001", rows(p));
        pay(p);
        tap(p, R.id.pay_popup_recharge_amoment);
        assertEquals(Arrays.asList("type 1", "type 2", "type 3", "type 0", "type 3", "recharge"), seen);
        tap(p, R.id.pay_popup_close);
        assertFalse(p.isShowing());
    }
}
