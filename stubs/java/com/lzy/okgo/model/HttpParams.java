// Stand-in for OkGo's HttpParams (com.lzy.okgo.model): form fields in insertion order.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams {
    public final LinkedHashMap<String, Object> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, Object value) {
        urlParamsMap.put(key, value);
    }
}
