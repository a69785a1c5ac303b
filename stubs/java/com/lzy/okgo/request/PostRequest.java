// Stand-in for OkGo's PostRequest (com.lzy.okgo.request): a form POST through OkHttp, answers on the main looper.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostRequest<T> {
    private static final OkHttpClient CLIENT = new OkHttpClient(); // one client for all requests
    private final String url;
    private final HttpParams params = new HttpParams();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> params(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public PostRequest<T> params(HttpParams p) {
        if (p != null) params.urlParamsMap.putAll(p.urlParamsMap);
        return this;
    }

    public void execute(final AbsCallback<T> callback) {
        callback.onStart(this);
        final Handler main = new Handler(Looper.getMainLooper());
        Call call;
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.urlParamsMap.entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
            call = CLIENT.newCall(new Request.Builder().url(url).post(form.build()).build());
        } catch (final RuntimeException e) { // e.g. a malformed url
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(Response.<T>error(e));
                    callback.onFinish();
                }
            });
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(Response.<T>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> r;
                try {
                    // Every HTTP status reaches convertResponse here, while OkGo reports 404 and
                    // 5xx answers through onError without converting them.
                    r = Response.success(callback.convertResponse(response));
                } catch (Throwable t) {
                    r = Response.error(t);
                } finally {
                    response.close();
                }
                deliver(r);
            }

            private void deliver(final Response<T> r) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.isSuccessful()) callback.onSuccess(r);
                        else callback.onError(r);
                        callback.onFinish();
                    }
                });
            }
        });
    }
}
