/*
 * Runs an Alipay payment in two steps. A POST to the given URL returns an order code and a signed
 * order string, then a background thread passes that string to the Alipay SDK's PayTask.payV2 and
 * posts the result map to mHandler. The handler runs on the Looper of the thread that constructed
 * the AliPay, and it reports either paySuccess with the stored order code or payFail to the
 * PayCallBack. The constructor's Context must be an Activity, since PayTask is built from it.
 */
package sybeto.huozhu.core.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.Map;

import sybeto.huozhu.core.model.AppPayModel;
import sybeto.huozhu.core.net.AesCallBack;

public class AliPay {

    Context context;
    private int flag;
    PayCallBack payCallBack;
    /**
     * This is set from the server response before the payment thread starts, and the handler reads
     * it later on success.
     */
    private String ordercode;

    private static final int SDK_PAY_FLAG = 1;
    /**
     * The no-argument Handler constructor binds it to the Looper of the constructing thread, so
     * payment results from the worker thread are delivered there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        payCallBack.paySuccess(ordercode);
                    } else {
                        // Every status other than the success code reports payFail, with no detail
                        // passed on.
                        payCallBack.payFail();
                    }
                    break;

                }
                default:
                    break;
            }
        }
    };

    public AliPay(Context context, PayCallBack payCallBack) {
        this.context = context;
        this.payCallBack = payCallBack;
    }

    public void alipay(HttpParams httpParams, String url) {

        OkGo.<AppPayModel>post(url)
                .params(httpParams)
                .execute(new AesCallBack<AppPayModel>(context, false) {
                    @Override
                    public void onSuccess(final Response<AppPayModel> response) {
                        ordercode = response.body().getOrderCode();
                        // payV2 blocks until the Alipay flow returns. Its result map is wrapped in
                        // a Message so that PayResult parsing and the callbacks happen on
                        // mHandler's thread.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask((Activity) context);
                                Map<String, String> result = alipay.payV2(response.body().getSign(), true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                });


    }

    /**
     * get the sdk version. 获取SDK版本号
     *
     */
    public void getSDKVersion() {
        // Shows the SDK version as a toast instead of returning it; like alipay, it needs an
        // Activity context.
        PayTask payTask = new PayTask((Activity) context);
        String version = payTask.getVersion();
        Toast.makeText(context, version, Toast.LENGTH_SHORT).show();
    }

    public interface PayCallBack {
        void paySuccess(String ordercode);

        void payFail();
    }


}
