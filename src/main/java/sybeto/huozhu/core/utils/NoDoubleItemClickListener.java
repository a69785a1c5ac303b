package sybeto.huozhu.core.utils;

import android.os.SystemClock;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Drops an item click that comes within 1000 ms of the last one it passed on.
 */
public abstract class NoDoubleItemClickListener implements BaseQuickAdapter.OnItemClickListener {
    private long lastClick = -1;

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < 1000) {
            return;
        }
        lastClick = now;
        OnNoDoubleItemClickListener(adapter, view, position);
    }

    public abstract void OnNoDoubleItemClickListener(BaseQuickAdapter adapter, View view, int position);
}
