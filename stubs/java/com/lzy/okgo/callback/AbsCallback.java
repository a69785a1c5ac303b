// Stand-in for OkGo's AbsCallback (com.lzy.okgo.callback): the callback base AesCallBack extends.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

public abstract class AbsCallback<T> {
    public abstract T convertResponse(okhttp3.Response r) throws Throwable;

    public void onStart(PostRequest<T> request) {
    }

    public abstract void onSuccess(Response<T> r);

    public void onError(Response<T> r) {
    }

    public void onFinish() {
    }
}
