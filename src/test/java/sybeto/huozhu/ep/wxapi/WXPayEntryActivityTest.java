package sybeto.huozhu.ep.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sybeto.huozhu.Support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /** The intent WeChat sends back with a response, checksum included. */
    static Intent fromWeChat(BaseResp resp) throws Exception {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        int sdk = 0x27000D00;
        byte[] md5 = MessageDigest.getInstance("MD5").digest((content + sdk + pkg + "mMcShCsTr").substring(1, 9).getBytes());
        return new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", String.format("%032x", new BigInteger(1, md5)).getBytes());
    }

    static Intent pay(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return fromWeChat(resp);
    }

    @Test
    public void paidToastsBroadcastsToThisAppOnlyAndFinishes() throws Exception {
        Support.fresh();
        Activity a = Robolectric.buildActivity(WXPayEntryActivity.class, pay(0)).setup().get();
        assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("cn.cisdom.wxpay.success", sent.get(0).getAction());
        assertEquals(a.getPackageName(), sent.get(0).getPackage());
        assertTrue(a.isFinishing());
    }

    @Test
    public void errorAndCancelFinishDeniedStaysOpenOtherTypesIgnored() throws Exception {
        Support.fresh();
        String[] toasts = {"支付错误,请重新支付!", "支付已取消!"};
        for (int i = 0; i < 2; i++) {
            Activity a = Robolectric.buildActivity(WXPayEntryActivity.class, pay(-1 - i)).setup().get();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        }
        ShadowToast.reset();
        SendAuth.Resp auth = new SendAuth.Resp();
        ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(auth)).setup();
        assertNull(ShadowToast.getTextOfLatestToast());
        // WeChat hands a later result to the open screen (singleTop): a denial toasts and stays.
        c.newIntent(pay(-4));
        assertEquals("发送被拒绝", ShadowToast.getTextOfLatestToast());
        assertFalse(c.get().isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
