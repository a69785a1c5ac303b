/*
 * Drives the guide screen under Robolectric. One test logs in, confirms on the last page and
 * expects the guide_showed preference stored and MainActivity started. The other test runs without
 * login. It walks the four pager pages to check which confirm buttons are visible, measures the
 * slide bar mid-drag, and expects the login plug-in to start on confirm. Both tests reach the
 * button through confirm, which shows page 3 and searches the pager's attached children for the
 * visible button, because the pager can hold neighbouring pages as children too.
 */
package sybeto.huozhu.ep;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sybeto.huozhu.Support;
import sybeto.huozhu.core.utils.SharedPreferencesUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppGuideActivityTest {

    @Test
    public void lastPageConfirmStoresTheFlagAndOpensMainWhenLoggedIn() {
        Support.fresh();
        Support.login();
        AppGuideActivity a = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
        confirm(a).performClick();
        // The preference is read with a default of false, so true can only come from the click
        // storing it.
        assertEquals(true, SharedPreferencesUtil.getData(a, "guide_showed", false));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void fourPagesSlideBarFollowsAndConfirmOpensLoginPlugin() {
        Support.fresh();
        AppGuideActivity a = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        Map<String, Integer> confirms = new HashMap<>();
        // After each page change the pager may hold several pages as children, so every attached
        // child is read. Keying by title collapses repeats to one entry per page.
        for (int i = 0; i < 4; i++) {
            show(pager, i);
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                confirms.put(((TextView) page.findViewById(R.id.title)).getText().toString(), page.findViewById(R.id.confirm).getVisibility());
            }
        }
        // Map equality also proves that exactly these four titles were seen across the walk.
        assertEquals(Map.of("即时开票", View.INVISIBLE, "全程可控", View.INVISIBLE, "财务透明", View.INVISIBLE, "精准管理", View.VISIBLE), confirms);

        show(pager, 1);
        pager.beginFakeDrag();
        // A negative drag moves the content left, toward page 2, and half the width puts the
        // scroll midway.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        // halfway from page 1 to 2: 1.5 steps of 20dp
        assertEquals(30, ((ViewGroup.MarginLayoutParams) a.findViewById(R.id.slide_bar).getLayoutParams()).leftMargin);
        pager.endFakeDrag();

        confirm(a).performClick();
        // Here the finish is waited on rather than asserted at once as in the logged-in test.
        Support.waitFor(a::isFinishing);
        assertEquals(true, SharedPreferencesUtil.getData(a, "guide_showed", false));
        assertEquals("sybeto.huozhu.plugin_login", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Jumps without animation, then runs pending main-looper tasks so the target page is attached
     * and laid out before its children are read.
     */
    private static void show(ViewPager pager, int page) {
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The loop ends only by returning, so it expects one child attached after showing page 3 to
     * hold a visible confirm button.
     */
    private static View confirm(AppGuideActivity a) {
        ViewPager pager = a.findViewById(R.id.viewPager);
        show(pager, 3);
        for (int c = 0; ; c++) {
            View button = pager.getChildAt(c).findViewById(R.id.confirm);
            if (button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
    }
}
