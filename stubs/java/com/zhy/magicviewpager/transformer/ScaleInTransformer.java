// Stand-in for magic-viewpager's ScaleInTransformer (com.zhy.magicviewpager.transformer): side pages scaled down.
package com.zhy.magicviewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleInTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * offset;
        // The pivot jumps straight to an edge; magic-viewpager slides it there gradually.
        page.setPivotX(position < 0 ? page.getWidth() : position > 0 ? 0 : page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
