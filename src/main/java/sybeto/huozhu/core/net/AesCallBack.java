/*
 * Wraps each OkGo POST. onStart adds the stored token and may open a dialog; convertResponse
 * accepts only code 200 and parses data into T; onError toasts the reason; onFinish closes the
 * dialog. The dialog field ties onStart to onFinish.
 */
package sybeto.huozhu.core.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import sybeto.huozhu.core.utils.ToastUtils;
import sybeto.huozhu.core.utils.UserHandler;

/**
 * The callback of every request: sends the login token, turns {"code","msg","data"} into T (the
 * subclass's type argument), and reports a failure or an error answer through onError.
 */
public abstract class AesCallBack<T> extends AbsCallback<T> {
    private final Context context;
    private final boolean showDialog;
    private final boolean showToast;
    private ProgressDialog dialog;

    public AesCallBack(Context context, boolean showDialog) {
        this(context, showDialog, true);
    }

    public AesCallBack(Context context, boolean showDialog, boolean showToast) {
        this.context = context;
        this.showDialog = showDialog;
        this.showToast = showToast;
    }

    /**
     * The `sign` of the rates page: the stored login token.
     */
    public static String getAppKey(Context context) {
        return UserHandler.getInstance(context).getToken();
    }

    @Override
    public void onStart(PostRequest<T> request) {
        // Every request carries the current token as the "token" parameter.
        request.params("token", UserHandler.getInstance(context).getToken());
        // The dialog needs a live Activity, so a non-Activity context or a finishing screen gets
        // none.
        if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.show();
        }
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
        if (json.get("code").getAsInt() != 200) {
            JsonElement msg = json.get("msg");
            // A missing or JSON-null msg falls back to the generic failure text.
            throw new ServerException(msg == null || msg.isJsonNull() ? "请求失败" : msg.getAsString());
        }
        Class<?> c = getClass();
        // Walks up to the direct subclass of AesCallBack, whose type argument is T. For new
        // AesCallBack<AppPayModel>(...){}, the anonymous class is already that subclass, so the
        // loop does not run, and data is parsed as AppPayModel.
        while (c.getSuperclass() != AesCallBack.class) {
            c = c.getSuperclass();
        }
        Type type = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(json.get("data"), type);
    }

    @Override
    public void onSuccess(Response<T> response) {
    }

    @Override
    public void onError(Response<T> response) {
        if (showToast) {
            Throwable e = response.getException();
            // A ServerException shows the server's message; any other failure shows the generic
            // network text.
            ToastUtils.showShort(context, e instanceof ServerException ? e.getMessage() : "网络请求失败");
        }
    }

    @Override
    public void onFinish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * An answer whose code is not 200; the message is the server's msg.
     */
    public static class ServerException extends Exception {
        public ServerException(String msg) {
            super(msg);
        }
    }
}
