// Stand-in for RxPermissions (com.tbruyelle.rxpermissions): whether permissions are granted, as an rx Observable.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import rx.Observable;

public class RxPermissions {
    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    // true when all are granted; otherwise asks for them (from an Activity) and emits false.
    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String p : permissions) {
            granted &= ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, 0);
        }
        return Observable.just(granted);
    }
}
