/*
 * A ViewPager that allows dragging between pages only when there are more than three pages, and
 * that turns short taps into menu clicks according to which third of the screen was touched.
 * setSlideIndicator supplies the indicator and page count that onPageSelected uses.
 * setOnMenuClickListener supplies the tap callback. Each page selection scrolls the indicator by
 * 20 dp per page, modulo size.
 */
package sybeto.huozhu.ep.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.apkfuns.logutils.LogUtils;
import com.zhy.magicviewpager.transformer.ScaleInTransformer;

import sybeto.huozhu.core.utils.ScreenUtils;
import sybeto.huozhu.ep.MainActivity;

public class ViewPagerSlide extends ViewPager {


    /**
     * Stays false until setSlideIndicator receives more than three pages; while it is false, drags
     * neither change the page nor get intercepted for paging.
     */
    private boolean enableSlide = false;
    int lastPosition = 0;
    ScrollableIndicator indicator;
    int size = 3;
    OnItemClick click;
    /**
     * Position of the last ACTION_DOWN: X in screen coordinates, Y relative to this view.
     */
    float x_left, y_left;

    public interface OnItemClick {
        void click(int position);
    }

    public ViewPagerSlide(@NonNull Context context) {
        super(context);
    }

    /**
     * Only this constructor, which is used when inflating from a layout, sets the margin, the
     * offscreen limit, the scale transformer and the page listener.
     */
    public ViewPagerSlide(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setPageMargin(20);
        setOffscreenPageLimit(4);
        setPageTransformer(true, new ScaleInTransformer());
        this.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For size 4 and position 5, num is 1, so the indicator scrolls to minus 20 dp
                // converted to pixels.
                int num = position % size;
                try {
                    indicator.smoothScrollTo(-num * ScreenUtils.dip2px(context, 20.0F));
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the indicator scroll fails for any reason, MainActivity is relaunched and
                    // the activities above it are cleared.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // When sliding is off, the event is consumed and the pager does not move.
            return enableSlide ? super.onTouchEvent(event) : true;
        } catch (Exception e) {
            e.printStackTrace();
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x_left = event.getRawX();
                y_left = event.getY();
                break;
            case MotionEvent.ACTION_UP:

                // A tap is an up event within 10 px of the down event on both axes. On a 1080 px
                // wide screen, X below 360 selects the previous item, X above 720 the next item,
                // and 360 to 720 the current item; each case applies only when Y lies inside the
                // view.
                if (Math.abs(event.getRawX() - x_left) < 10 && (Math.abs(event.getY() - y_left) < 10)) {
                    if (event.getRawX() < ScreenUtils.getScreenWidth(getContext()) / 3 && event.getRawX() > 0 && event.getY() > 0 && event.getY() < getHeight()) {
                        click.click(getCurrentItem() - 1);
                        return true;
                    } else if (event.getRawX() > ScreenUtils.getScreenWidth(getContext()) / 3 * 2 && event.getRawX() < ScreenUtils.getScreenWidth(getContext()) && event.getY() > 0 && event.getY() < getHeight()) {
                        click.click(getCurrentItem() + 1);
                        return true;
                    } else if (event.getRawX() <= ScreenUtils.getScreenWidth(getContext()) / 3 * 2 && event.getRawX() >= ScreenUtils.getScreenWidth(getContext()) / 3 && event.getY() > 0 && event.getY() < getHeight()) {
                        click.click(getCurrentItem());
                        return true;
                    }
                } else {
                    // A release after moving 10 px or more is intercepted.
                    return true;
                }
                break;
        }

        if (enableSlide) {
            return super.onInterceptTouchEvent(event);
        } else {
            LogUtils.e("onInterceptTouchEvent " + event.getAction());
            return false;
        }
    }

    /**
     * 设置侧滑indicator
     *
     * @param size
     */
    public void setSlideIndicator(int size, ScrollableIndicator indicator) {
        this.indicator = indicator;
        this.size = size;
        //true，可以滑动， false 不能动
        enableSlide = (size > 3);
        if (!enableSlide) {
            this.indicator.setVisibility(GONE);
        } else {
            this.indicator.setVisibility(VISIBLE);
        }
    }

    public void setOnMenuClickListener(OnItemClick click) {
        this.click = click;
    }
}
