package sybeto.huozhu.ep.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Page indicator of ViewPagerSlide: its content slides horizontally to the scroll offset it is given.
 */
public class ScrollableIndicator extends LinearLayout {

    public ScrollableIndicator(Context context) {
        super(context);
    }

    public ScrollableIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Animates scrollX to x; a negative x moves the content to the right.
     */
    public void smoothScrollTo(int x) {
        ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x).setDuration(200).start();
    }
}
