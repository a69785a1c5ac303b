/*
 * Receives WeChat SDK callbacks for a payment result and reports the outcome to the user. initView
 * creates the API with the app id and passes it the launching intent. onNewIntent passes later
 * intents the same way, so a result delivered to an activity that is already open is still
 * handled. onResp acts only on pay responses.
 */
package sybeto.huozhu.ep.wxapi;

import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import sybeto.huozhu.core.BaseActivity;
import sybeto.huozhu.core.BasePresenter;
import sybeto.huozhu.core.utils.Contanst;
import sybeto.huozhu.ep.R;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public int getResId() {
        return R.layout.activity_wxentry;
    }

    @Override
    public BasePresenter initPresenter() {
        // No presenter is created for this screen.
        return null;
    }

    @Override
    public void initView() {
        api = WXAPIFactory.createWXAPI(this, Contanst.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only a denied request and unlisted codes leave the activity open.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(this,"支付成功!",Toast.LENGTH_SHORT).show();
                    Intent mIntent = new Intent();
                    // On success, a broadcast with this action, limited to this app's package by
                    // setPackage, lets receivers in the app react to the payment before the
                    // activity closes.
                    mIntent.setAction("cn.cisdom.wxpay.success");
                    mIntent.setPackage(getPackageName());
                    sendBroadcast(mIntent);
                    finish();
                    break;
                // A common error and a user cancellation each show their own toast and close the
                // screen.
                case BaseResp.ErrCode.ERR_COMM:
                    Toast.makeText(this,"支付错误,请重新支付!",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this,"支付已取消!",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(this,"发送被拒绝",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
