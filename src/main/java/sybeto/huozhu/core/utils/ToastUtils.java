package sybeto.huozhu.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Callable from any thread: off the main thread the toast is posted to the main looper.
     */
    public static void showShort(Context context, final String msg) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
