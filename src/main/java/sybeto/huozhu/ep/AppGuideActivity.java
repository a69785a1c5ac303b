/*
 * Runs a full-screen four-page onboarding pager, where each page shows an image, a title and a
 * description taken from a GuideMode entry. initView fills the shared list and then hands it to
 * the adapter, which reads it by position. A slide bar image tracks the swipe through its left
 * margin. Only the last page shows a confirm button. Pressing it saves the "guide_showed" flag,
 * then opens MainActivity if the user is logged in, or else loads the login plugin and starts its
 * launch intent.
 */
package sybeto.huozhu.ep;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.didi.virtualapk.internal.LoadedPlugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sybeto.huozhu.core.BaseActivity;
import sybeto.huozhu.core.BasePresenter;
import sybeto.huozhu.core.utils.ScreenUtils;
import sybeto.huozhu.core.utils.SharedPreferencesUtil;
import sybeto.huozhu.core.utils.UserHandler;

/**
 * initActivityBefore runs from the base class ahead of initView, so the window flag is set before
 * the pager is filled.
 */
public class AppGuideActivity extends BaseActivity {
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.slide_bg)
    ImageView slideBg;
    @BindView(R.id.slide_bar)
    ImageView slideBar;
    /**
     * Single source of page data for the adapter. It is only appended to, so each call of initView
     * adds four more entries.
     */
    List<GuideMode> list = new ArrayList<>();

    @Override
    protected void initActivityBefore() {
        super.initActivityBefore();

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // OR-ing keeps the window's existing flags and only adds full screen.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(params);
    }

    @Override
    public void initView() {
        // Insertion order is page order. The fourth entry, at index 3, is the last page and is the
        // only one that gets the confirm button.
        list.add(new GuideMode("即时开票", "快捷开票   合规方便   安全放心", R.drawable.host_img_1));
        list.add(new GuideMode("全程可控", "全程跟踪   轨迹可现   节点可控", R.drawable.host_img_2));
        list.add(new GuideMode("财务透明", "消费可查   账目清晰   避免混乱", R.drawable.host_img_3));
        list.add(new GuideMode("精准管理", "轻松管理   调度便捷   办公高效", R.drawable.host_img_4));

        // The adapter is set after the list is filled, so getCount reports 4 on its first read.
        viewPager.setAdapter(new MyImageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the first visible page and positionOffset the fraction in [0, 1)
                // scrolled past it. Each page step moves the bar 20dp. For example, halfway from
                // page 1 to 2 gives (1 + 0.5) * 20dp = 30dp of left margin, converted to px.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) slideBar.getLayoutParams();
                // At rest (both offsets 0) the bar lands exactly on the page.
                int width = ScreenUtils.dip2px(context, 20);
                // The cast truncates toward zero, so the margin moves in whole pixels.
                layoutParams.leftMargin = (int) ((position + positionOffset) * width);
                slideBar.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getResId() {
        return R.layout.activity_host_app_guide;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    private class MyImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent, so it is attached by hand with container.addView below
            // before being returned.
            View view = View.inflate(context, R.layout.host_item_guide, null);
            ImageView imageView = view.findViewById(R.id.img);
            TextView title = view.findViewById(R.id.title);
            TextView desc = view.findViewById(R.id.desc);

            imageView.setImageResource(list.get(position).getImg());
            title.setText(list.get(position).getTitle());
            desc.setText(list.get(position).getDesc());

            View confirmView = view.findViewById(R.id.confirm);

            // The last page is recognised by position, so adding or removing entries moves the
            // button along with them.
            if (position == list.size() - 1) {
                confirmView.setVisibility(View.VISIBLE);
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is written before either branch, so it is stored whether the
                        // user goes on to the main screen or to login.
                        SharedPreferencesUtil.saveData(context, "guide_showed", true);
                        if (UserHandler.getInstance(context).isLogin()) {
                            startActivity(new Intent(context, MainActivity.class));
                            // Finishing removes the guide from the back stack, so Back does not
                            // return to it.
                            AppGuideActivity.this.finish();
                        } else {
                            loadPlugin("plugin_login", new LoadPlugin() {
                                @Override
                                public void plugin(LoadedPlugin plugin) {
                                    startActivity(plugin.getLaunchIntent());
                                    // Runs inside the plugin callback, so the guide stays open
                                    // until the login plugin has loaded.
                                    finish();
                                }
                            });
                        }
                    }
                });
            } else {
                // INVISIBLE still takes up layout space, unlike GONE, so the other pages keep the
                // same layout as the last one.
                confirmView.setVisibility(View.INVISIBLE);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view that instantiateItem returned, so the cast is exact.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The adapter uses each page's view as its key object, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * Holds one page's text and drawable resource id. Only the getters are used by the adapter.
     */
    private class GuideMode implements Serializable {
        private String title;
        private String desc;
        private int img;

        public GuideMode(String title, String desc, int img) {
            this.title = title;
            this.desc = desc;
            this.img = img;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getImg() {
            return img;
        }

        public void setImg(int img) {
            this.img = img;
        }
    }
}
