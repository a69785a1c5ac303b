package sybeto.huozhu.core.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a click that comes within 1000 ms of the last one it passed on.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    private long lastClick = -1;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < 1000) {
            return;
        }
        lastClick = now;
        onNoDoubleClick(v);
    }

    public abstract void onNoDoubleClick(View v);
}
