// Stand-in for the use-car plug-in's ShowDirectTypeDialog: starts the plug-in screen the intent's "from" names.
package sybeto.huozhu.plugin_usercar.view;

import android.content.Context;
import android.content.Intent;

import sybeto.huozhu.core.AppIntent;

public class ShowDirectTypeDialog implements AppIntent {
    private final Context context;

    public ShowDirectTypeDialog(Context context, Context pluginContext) {
        this.context = context;
    }

    @Override
    public void startAppActivity(Intent intent) {
        String from = intent.getStringExtra("from");
        Intent screen = new Intent();
        screen.setClassName("sybeto.huozhu." + from, "sybeto.huozhu." + from + ".MainActivity");
        screen.putExtra("from", from);
        context.startActivity(screen);
    }
}
