package sybeto.huozhu.ep.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sybeto.huozhu.Support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerSlideTest {
    List<Integer> clicks = new ArrayList<>();
    ViewPagerSlide pager;
    ScrollableIndicator indicator;

    // a full-screen pager (320 px wide, 1 px/dp) of clickable pages
    void make(int pages, int size) {
        Support.fresh();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new ViewPagerSlide(a, Robolectric.buildAttributeSet().build());
        indicator = new ScrollableIndicator(a);
        a.setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return pages;
            }

            public boolean isViewFromObject(View v, Object o) {
                return v == o;
            }

            public Object instantiateItem(ViewGroup c, int i) {
                View v = new View(a);
                v.setClickable(true);
                c.addView(v);
                return v;
            }

            public void destroyItem(ViewGroup c, int i, Object o) {
                c.removeView((View) o);
            }
        });
        pager.setSlideIndicator(size, indicator);
        pager.setOnMenuClickListener(clicks::add);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // down at the first x, moves, up at the last; y 100
    void touch(float... xs) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 100, 0));
        }
        idle();
    }

    @Test
    public void tapsOnTheThirdsReportTheItemsAndAMoveIsNoTap() {
        make(5, 5);
        pager.setCurrentItem(2, false);
        touch(50, 50);
        touch(160, 160);
        touch(300, 300);
        touch(100, 110);
        assertEquals(Arrays.asList(1, 2, 3), clicks);
    }

    @Test
    public void swipesPageAboveThreePagesAndTheIndicatorFollows() {
        make(8, 5);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        pager.setCurrentItem(7, false);
        idle();
        assertEquals(-40, indicator.getScrollX());
        touch(50, 100, 150, 200, 250, 250);
        assertEquals(6, pager.getCurrentItem());
        assertEquals(-20, indicator.getScrollX());
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void threePagesOrFewerConsumeSwipes() {
        make(3, 3);
        assertEquals(View.GONE, indicator.getVisibility());
        touch(250, 200, 150, 100, 50, 50);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(clicks.isEmpty());
    }
}
