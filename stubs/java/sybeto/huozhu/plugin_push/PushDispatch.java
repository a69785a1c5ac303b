// Stand-in for the push plug-in's PushDispatch: opens the screen a push names, nothing without a push.
package sybeto.huozhu.plugin_push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import sybeto.huozhu.core.AppIntent;

public class PushDispatch implements AppIntent {
    private final Context context;

    public PushDispatch(Context context) {
        this.context = context;
    }

    @Override
    public void startAppActivity(Intent intent) {
        String from = intent.getStringExtra("from");
        Log.i("PushDispatch", "from " + from);
        String push = intent.getStringExtra("push");
        if (push == null || push.isEmpty()) {
            return;
        }
        Intent screen = new Intent().setClassName(context, push);
        screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(screen);
    }
}
