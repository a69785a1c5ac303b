/*
 * Shows a bottom-sheet payment dialog: it displays the fare, offers up to four payment methods
 * (WeChat, Alipay, balance, cash), and for order type 2 loads vouchers from the server and
 * subtracts the chosen one from the price shown. The constructors store their inputs and then call
 * init, which inflates the layout, hides rows by type and canType, and wires the row clicks so
 * that one method is checked and payType records it. The pay button checks the balance when
 * balance is chosen, then posts a delayed message; the handler reports payType to the
 * PayTypeSelectedListener. checkedItem is the selected voucher and is shared by the voucher list,
 * the row clicks and the balance check. setAmount and setBalancePay use views created in init, so
 * they only work after construction.
 */
package sybeto.huozhu.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

import sybeto.huozhu.core.R;
import sybeto.huozhu.core.model.CouponsModel;
import sybeto.huozhu.core.net.AesCallBack;
import sybeto.huozhu.core.net.Api;
import sybeto.huozhu.core.utils.NoDoubleClickListener;
import sybeto.huozhu.core.utils.StringUtils;
import sybeto.huozhu.core.utils.ToastUtils;

/**
 * Payment-method picker dialog; the chosen method reaches callers through PayTypeSelectedListener,
 * and voucher and recharge events go through setRechargeListener.
 */
public class PayPopup extends BottomSheetDialogCircle {
    private TextView price;
    /**
     * Each radio button sits in its own row, so the click handlers below clear the other three by
     * hand to keep a single choice.
     */
    private RadioButton wechat, alipay, balance,cash;
    private TextView payBtn;
    private TextView tvBalance, tvCash;
    private TextView tvRecharge;
    private TextView tvWx, tvAli;
    private PayTypeSelectedListener listener;
    private View root;
    /**
     * Layout variant: 1 hides the cash and balance rows, 2 shows both and enables vouchers, 3
     * hides only cash; any other value keeps the layout's own visibility.
     */
    private int type;


    private RelativeLayout rlBalande;
    private RelativeLayout rlCash;
    private RelativeLayout rlWeChat;
    private RelativeLayout rlAliPay;
    /**
     * Digit codes for the allowed methods: "1" balance, "2" Alipay, "3" WeChat, "4" cash. These
     * differ from the payType codes (0 WeChat, 1 Alipay, 2 balance, 3 cash).
     */
    private String canType;


    private TextView coupons_title;
    private RecyclerView coupons_recycler;
    public void setListener(PayTypeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves amount at 0 and canType null, so init does no canType filtering, and for type 2 it
     * requests vouchers with money 0 and an empty area code.
     */
    public PayPopup(Context context, String balancePay, int type) {
        super(context);
        this.context = context;
        this.balancePay = balancePay;
        this.type = type;
        init(context);
    }

    /**
     * The fields are assigned before init because init reads type, canType, amount and
     * startCityCode.
     */
    public PayPopup(Context context, String balancePay, int type, String startCityCode, float amount, String canType) {
        super(context);
        this.amount = amount;
        this.context = context;
        this.startCityCode = startCityCode;
        this.balancePay = balancePay;
        this.type = type;
        this.canType = canType;
        init(context);
    }

    /**
     * 0 -> 微信,1 -> 支付宝,2 -> 余额,3 -> 现金
     */

    private int payType = 0;
    /**
     * Base fare before any voucher. A voucher discount only changes the displayed text and is
     * never stored here.
     */
    private float amount;
    private String balancePay;
    private String startCityCode="";

    public float getAmount() {
        return amount;
    }

    /**
     * Example: 12.5 shows "￥12.50". A fare of exactly 0 replaces that with the phone-negotiated
     * text, forces cash (payType 3) and makes the balance, WeChat and Alipay rows unclickable; any
     * nonzero fare makes those rows clickable again.
     */
    public void setAmount(float amount) {
        this.amount = amount;
        String amountText = "￥" + String.format("%.2f", amount);
        this.price.setText(getMoneySpannableString(amountText));
        if (amount == 0) {
            price.setText("运费金额：电议");
            cash.setChecked(true);

            rlBalande.setClickable(false);
            rlWeChat.setClickable(false);
            rlAliPay.setClickable(false);

            payBtn.setEnabled(true);
            this.wechat.setChecked(false);
            payType = 3;
            payBtn.setText("下单");
        } else {
            rlBalande.setClickable(true);
            rlWeChat.setClickable(true);
            rlAliPay.setClickable(true);

        }
    }

    public String getBalancePay() {
        return balancePay;
    }

    /**
     * The label reads "余额支付", a newline, then the available amount. The span starts at index 5,
     * right after the newline, so the whole second line turns grey. Each call sets the recharge
     * click handler again. The pay button parses balancePay with Float.parseFloat, so it must hold
     * a numeric string.
     */
    public void setBalancePay(final Context context, String balancePay) {
        Log.i("balancePay", "setBalancePay: ---->>" + balancePay);
        this.balancePay = balancePay;
        String payText = "余额支付\n可用余额" + this.balancePay + "元";
        SpannableStringBuilder style = new SpannableStringBuilder(payText);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 5, payText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvBalance.setText(style);


        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rechargeListener != null){
                    rechargeListener.setRecharge();
                }
            }
        });
    }

    private setRechargeListener rechargeListener;
    public void setRechargeListener(setRechargeListener listener){
        this.rechargeListener = listener;
    }


    /**
     * Enlarges only the first character, the currency sign, to 20dp. For "￥40.00" only "￥" changes
     * size.
     */
    private SpannableString getMoneySpannableString(String moneyStr) {
        SpannableString spannableString = new SpannableString(moneyStr);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(20, true);
        spannableString.setSpan(sizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public void init(final Context context) {
        // Inflates and installs the layout first, because every findViewById and click binding
        // below depends on root.
        root = LayoutInflater.from(context).inflate(R.layout.pay_popup, null);
        setContentView(root);
        price = root.findViewById(R.id.pay_popup_price);

        wechat = root.findViewById(R.id.pay_popup_rb_wechat);
        alipay = root.findViewById(R.id.pay_popup_rb_alipay);
        balance = root.findViewById(R.id.pay_popup_rb_balance);
        cash = root.findViewById(R.id.pay_popup_rb_cash);
        payBtn = root.findViewById(R.id.pay_popup_pay_btn);

        tvBalance = root.findViewById(R.id.pay_popup_balance);
        tvCash = root.findViewById(R.id.pay_popup_cash);
        tvRecharge = root.findViewById(R.id.pay_popup_recharge_amoment);
        tvWx = root.findViewById(R.id.pay_popup_wechat);
        tvAli = root.findViewById(R.id.pay_popup_alipay);

        rlBalande = root.findViewById(R.id.rl_balance);
        rlCash = root.findViewById(R.id.rl_cash);
        rlWeChat = root.findViewById(R.id.rl_wechat);
        rlAliPay = root.findViewById(R.id.rl_alipay);

        coupons_title = root.findViewById(R.id.coupons_title);
        coupons_recycler = root.findViewById(R.id.coupons_recycler);
        // Vouchers scroll horizontally in one row.
        coupons_recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));


        // The type check comes first; the canType block after it can only hide more rows, never
        // show them again.
        if (type == 1) {
            rlCash.setVisibility(View.GONE);
            rlBalande.setVisibility(View.GONE);
        } else if (type == 2) {
            rlBalande.setVisibility(View.VISIBLE);
            rlCash.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            rlCash.setVisibility(View.GONE);
        }

        // A null or empty canType keeps the layout and the default payType 0. Otherwise WeChat
        // becomes the default when "3" is allowed; if not, balance is checked, even when "1" is
        // absent.
        if (!StringUtils.isEmpty(canType)) {
            if (!canType.contains("4")) {
                rlCash.setVisibility(View.GONE);
            }
            if (!canType.contains("3")) {
                rlWeChat.setVisibility(View.GONE);
            }
            if (!canType.contains("2")) {
                rlAliPay.setVisibility(View.GONE);
            }
            if (!canType.contains("1")) {
                rlBalande.setVisibility(View.GONE);
            }

            if (canType.contains("3")) {
                wechat.setChecked(true);
                payType = 0;
            } else {
                balance.setChecked(true);
                payType = 2;
            }
        }


        String cashPayText = "先叫车再付款\n可在司机装货后在线支付";
        SpannableStringBuilder style = new SpannableStringBuilder(cashPayText);
        // Greys the text after the newline, so only the second line is muted.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), cashPayText.indexOf("\n") + 1, cashPayText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvCash.setText(style);

        // A tap on an already checked row does nothing. For type 2 the voucher list shows again
        // only if its title has text, which happens only after a non-empty voucher list has
        // loaded. Any held voucher is reapplied. Example: amount 50 with a voucher of type "10"
        // shows "￥40.00".
        rlWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!wechat.isChecked()) {
                    wechat.setChecked(true);
                    payType = 0;
                    alipay.setChecked(false);
                    balance.setChecked(false);
                    cash.setChecked(false);
                    payBtn.setText("去支付");

                    if (type == 2) {
                        if (coupons_title.getText().length() != 0) {
                            coupons_title.setVisibility(View.VISIBLE);
                            coupons_recycler.setVisibility(View.VISIBLE);
                        }

                        if (checkedItem != null) {
                            rechargeListener.chooseCoupons(checkedItem.getId());
                            float result = getAmount() - Float.valueOf(checkedItem.getType());
                            price.setText(getMoneySpannableString("￥" + String.format("%.2f", result)));
                        }
                    }
                }
            }
        });

        // Same flow as the WeChat row, with payType 1.
        rlAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!alipay.isChecked()) {
                    alipay.setChecked(true);
                    payType = 1;
                    wechat.setChecked(false);
                    balance.setChecked(false);
                    cash.setChecked(false);
                    payBtn.setText("去支付");

                    if (type == 2) {
                        if (coupons_title.getText().length() != 0) {
                            coupons_title.setVisibility(View.VISIBLE);
                            coupons_recycler.setVisibility(View.VISIBLE);
                        }

                        if (checkedItem != null) {
                            rechargeListener.chooseCoupons(checkedItem.getId());
                            float result = getAmount() - Float.valueOf(checkedItem.getType());
                            price.setText(getMoneySpannableString("￥" + String.format("%.2f", result)));
                        }
                    }
                }
            }
        });
        // Same flow as the WeChat row, with payType 2. The balance check happens only when the pay
        // button is tapped.
        rlBalande.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!balance.isChecked()) {
                    balance.setChecked(true);
                    payType = 2;
                    wechat.setChecked(false);
                    alipay.setChecked(false);
                    cash.setChecked(false);
                    payBtn.setText("去支付");

                    if (type == 2) {
                        if (coupons_title.getText().length() != 0) {
                            coupons_title.setVisibility(View.VISIBLE);
                            coupons_recycler.setVisibility(View.VISIBLE);
                        }

                        if (checkedItem != null) {
                            rechargeListener.chooseCoupons(checkedItem.getId());
                            float result = getAmount() - Float.valueOf(checkedItem.getType());
                            price.setText(getMoneySpannableString("￥" + String.format("%.2f", result)));
                        }

                    }
                }
            }
        });

        // Vouchers do not apply to cash. For type 2 the list is hidden, the listener gets an empty
        // id and the full amount shows again. checkedItem is kept, so moving back to another row
        // reapplies it.
        rlCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!cash.isChecked()) {
                    cash.setChecked(true);
                    payType = 3;
                    wechat.setChecked(false);
                    alipay.setChecked(false);
                    balance.setChecked(false);
                    payBtn.setText("去支付");

                    if (type == 2) {
                        coupons_title.setVisibility(View.GONE);
                        coupons_recycler.setVisibility(View.GONE);
                        rechargeListener.chooseCoupons("");
                        price.setText(getMoneySpannableString("￥" + String.format("%.2f",getAmount())));
                    }
                }
            }
        });
        // For balance payment, the amount owed (after any voucher) is compared with balancePay.
        // Example: amount 50, voucher "10", balance "30" gives 40 > 30, which shows the
        // low-balance toast and stops. When the check passes, the result goes out 500 ms later.
        // Removing any pending message first means repeated taps in that window give a single
        // callback.
        payBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                if (payType == 2) {
                    if (checkedItem != null) {
                        if (amount - Float.valueOf(checkedItem.getType()) > Float.parseFloat(balancePay)) {
                            ToastUtils.showShort(context, "余额不足");
                            return;
                        }

                    } else {
                        if (amount > Float.parseFloat(balancePay)) {
                            ToastUtils.showShort(context, "余额不足");
                            return;
                        }
                    }
                }
                handler.removeMessages(0);
                Message message = Message.obtain();
                message.what = 0;
                handler.sendMessageDelayed(message, 500);
            }
        });
        // Closes without reporting a payment type.
        this.root.findViewById(R.id.pay_popup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayPopup.this.dismiss();
            }
        });

        // Vouchers are fetched only for type 2, using the amount and area code set before init
        // ran.
        if (type == 2) {
            checkCoupons(context, amount, startCityCode);
        }

        resizeIcon(tvBalance,tvWx,tvAli,tvCash);

    }

    /**
     * All four icons share one square size: the balance icon's intrinsic width minus 8 px, so 48
     * becomes 40×40. The bounds are set first because setCompoundDrawables draws with the bounds a
     * drawable already has.
     */
    private void resizeIcon(TextView tvBalance, TextView tvWx, TextView tvAli, TextView tvCash) {

        Drawable balance = context.getResources().getDrawable(R.drawable.ic_balance_payment);
        Drawable wx = context.getResources().getDrawable(R.drawable.ic_wechat_payment);
        Drawable ali = context.getResources().getDrawable(R.drawable.ic_alipay_payment);
        Drawable cash = context.getResources().getDrawable(R.drawable.ic_cash_payment);

        int size = balance.getIntrinsicWidth();
        size -= 8;
        balance.setBounds(0, 0, size, size);
        wx.setBounds(0, 0, size, size);
        ali.setBounds(0, 0, size, size);
        cash.setBounds(0, 0, size, size);

        tvBalance.setCompoundDrawables(balance, null, null, null);
        tvWx.setCompoundDrawables(wx, null, null, null);
        tvAli.setCompoundDrawables(ali, null, null, null);
        tvCash.setCompoundDrawables(cash, null, null, null);

    }

    public PayPopup.setRechargeListener getRechargeListener() {
        return this.rechargeListener;
    }


    /**
     * Built with no Looper, so it runs on the thread that created the dialog. It reads payType
     * when the message is handled, not when the button was tapped.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (listener != null) {
                    listener.onTypeSelected(payType);

                }
            }
        }
    };
    /**
     * These accessors let the voucher network callback reach the voucher views.
     */
    public RecyclerView getCoupons_recycler() {
        return coupons_recycler;
    }

    public TextView getCoupons_title() {
        return coupons_title;
    }


    private Context context;


    /**
     * Posts the fare and area code to the voucher endpoint. With an empty result the voucher views
     * are hidden and the title text stays empty, which makes the row clicks keep them hidden.
     * Otherwise the title shows the count and the list is bound to the returned vouchers.
     */
    protected void checkCoupons(Context context, float money, String adCode) {
        OkGo.<List<CouponsModel>>post(Api.getVoucherUrl())
                .params("money", money)
                .params("adcode", adCode)
                .execute(new AesCallBack<List<CouponsModel>>(context, false) {

                    @Override
                    public void onSuccess(Response<List<CouponsModel>> response) {
                        super.onSuccess(response);

                        if (response.body().size() == 0) {
                            getCoupons_title().setVisibility(View.GONE);
                            getCoupons_recycler().setVisibility(View.GONE);
                            return;
                        }
                        getCoupons_title().setVisibility(View.VISIBLE);
                        getCoupons_recycler().setVisibility(View.VISIBLE);
                        getCoupons_title().setText(String.format("点击选择代金券（有%d张可用）", response.body().size()));
                        RecyclerView mRecyclerView = getCoupons_recycler();

                        BaseQuickAdapter<CouponsModel, BaseViewHolder> mAdapter = new BaseQuickAdapter<CouponsModel, BaseViewHolder>(
                                R.layout.item_pay_coupons, response.body()) {

                            // Binding follows model.isChecked(), with white text for the selected
                            // voucher and grey text for the others. The voucher's type string is
                            // shown as its money value.
                            @Override
                            protected void convert(BaseViewHolder baseViewHolder, CouponsModel model) {

                                LinearLayout linearLayout_check = baseViewHolder.getView(R.id.pay_coupons_check);
                                TextView pay_coupons_money = baseViewHolder.getView(R.id.pay_coupons_money);
                                TextView pay_coupons_info = baseViewHolder.getView(R.id.pay_coupons_info);
                                TextView tips = baseViewHolder.getView(R.id.tips);

                                if (model.isChecked()) {
                                    linearLayout_check.setBackgroundResource(R.drawable.ic_act_pay_coupons_checked);
                                    pay_coupons_money.setText(StringUtils.getDefaultPrice(context, model.getType(), 16f, 30f, 30f,
                                            Color.parseColor("#ffffff")));
                                    pay_coupons_info.setTextColor(Color.parseColor("#ffffff"));
                                    tips.setTextColor(Color.parseColor("#ffffff"));

                                } else {
                                    linearLayout_check.setBackgroundResource(R.drawable.ic_act_pay_coupons);
                                    pay_coupons_money.setText(StringUtils.getDefaultPrice(context, model.getType(), 16f, 30f, 30f,
                                            Color.parseColor("#666666")));
                                    pay_coupons_info.setTextColor(Color.parseColor("#666666"));
                                    tips.setTextColor(Color.parseColor("#666666"));

                                }


                            }
                        };

                        mRecyclerView.setAdapter(mAdapter);

                        // A tap toggles the voucher selection and recomputes the displayed price.
                        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                computePrice(adapter,position);
                            }
                        });
                    }
                });
    }




    /**
     * Receives the chosen method after the pay button's delay has passed.
     */
    public interface PayTypeSelectedListener {
        /**
         * 选择了支付类型
         *
         * @param type 0 -> 微信,1 -> 支付宝,2 -> 余额,3 -> 现金
         */
        void onTypeSelected(int type);
    }

    /**
     * setRecharge fires when the recharge text is tapped. chooseCoupons gets the selected voucher
     * id, or "" once vouchers are cleared or cash is chosen.
     */
    public interface setRechargeListener {

        void setRecharge();

        void chooseCoupons(String id);
    }

    /**
     * The selected voucher, or null when none is held. Its type string is parsed as a float and
     * used as the discount amount.
     */
    public CouponsModel checkedItem;

    /**
     * Tapping the checked voucher clears the selection and restores the full price. Tapping
     * another voucher first unchecks every item, so at most one stays checked. Example: amount 50,
     * tapped voucher "15" gives "￥35.00". notifyDataSetChanged then redraws all items with their
     * new checked state.
     */
    public void computePrice(BaseQuickAdapter adapter, int position) {
        CouponsModel model = (CouponsModel) adapter.getItem(position);
        if (model.isChecked()) {
            checkedItem = null;
            model.setChecked(false);

            getRechargeListener().chooseCoupons("");
            setPrice("￥"+String.format("%.2f", getAmount()));

        } else {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                CouponsModel item = (CouponsModel) adapter.getItem(i);
                item.setChecked(false);
            }
            checkedItem = (CouponsModel) adapter.getItem(position);
            checkedItem.setChecked(true);

            getRechargeListener().chooseCoupons(checkedItem.getId());
            float result = getAmount() - Float.valueOf(checkedItem.getType());
            setPrice("￥"+String.format("%.2f", result));
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Expects text that starts with the currency sign, because only the first character is
     * enlarged.
     */
    public void setPrice(String price) {
        this.price.setText(getMoneySpannableString(price));
    }
}
