// Stand-in for the OkGo HTTP library (com.lzy.okgo): hands requests on to OkHttp.
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

public class OkGo {
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
