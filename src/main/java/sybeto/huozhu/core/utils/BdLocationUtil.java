/*
 * Gets a single location fix per call. Each call makes its own LocationClient, stops it on the
 * first callback, and hands only that first fix to the listener on the main thread.
 */
package sybeto.huozhu.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

/**
 * One location fix from Baidu's LocationClient, handed to the listener on the main thread.
 */
public class BdLocationUtil {
    private static final BdLocationUtil instance = new BdLocationUtil();

    public static BdLocationUtil getInstance() {
        return instance;
    }

    public interface MyLocationListener {
        void myLocation(BDLocation location);
    }

    public void requestLocation(Context context, final MyLocationListener listener) {
        // The application context keeps the client from holding on to an activity.
        final LocationClient client = new LocationClient(context.getApplicationContext());
        client.registerLocationListener(new BDAbstractLocationListener() {
            private boolean done;

            @Override
            public void onReceiveLocation(final BDLocation location) {
                // Stopped on every callback, including late ones, so the client does not keep
                // updating.
                client.stop();
                if (done) {
                    return;
                }
                // The done flag limits delivery to one fix per request.
                done = true;
                Runnable deliver = new Runnable() {
                    @Override
                    public void run() {
                        listener.myLocation(location);
                    }
                };
                // Delivered directly when already on the main thread; otherwise posted to it.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    deliver.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(deliver);
                }
            }
        });
        client.start();
    }
}
