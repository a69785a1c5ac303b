/*
 * Gives each screen a shared frame. onCreate builds the base layout with the subclass layout
 * inside it, binds views, and then asks the subclass for its presenter and its view setup, in that
 * order. Each activity holds its own progress dialog and broadcast receiver, and onDestroy
 * releases both. Touch events always reach the views first, and the edge swipe is only watched on
 * top of them.
 */
package sybeto.huozhu.core;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.didi.virtualapk.internal.LoadedPlugin;

import butterknife.ButterKnife;
import sybeto.huozhu.core.net.PluginUtils;
import sybeto.huozhu.core.utils.ScreenUtils;

/**
 * Screen base: a title bar (hidden until getLeft_img or getRight_img is asked for) over the
 * layout of getResId(), ButterKnife binding, plug-in loading with a progress dialog, a receiver
 * for given actions and swipe-from-the-left-edge to close.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set first thing in onCreate, so initActivityBefore and later hooks can already use it.
     */
    protected Context context;
    protected BasePresenter presenter;
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiver;
    private boolean swipeBackEnable = true;
    /**
     * -1 means no edge swipe is in progress. Otherwise it holds the raw x of an ACTION_DOWN that
     * began inside the edge strip.
     */
    private float swipeDownX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // Before super.onCreate, so that a theme set here is the one the window is made with.
        initActivityBefore();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);
        // The subclass layout is attached inside base_content, so the title bar and the screen's
        // own views form one tree before ButterKnife.bind looks them up.
        getLayoutInflater().inflate(getResId(), findViewById(R.id.base_content), true);
        ButterKnife.bind(this);
        // initPresenter runs after binding, and initView runs last, so initView can use both the
        // bound views and the presenter.
        presenter = initPresenter();
        initView();
    }

    protected void initActivityBefore() {
    }

    public abstract int getResId();

    public abstract BasePresenter initPresenter();

    public abstract void initView();

    private ImageView titleImage(int id) {
        // Asking for a left or right image is the only thing here that reveals the title bar.
        findViewById(R.id.base_title_bar).setVisibility(View.VISIBLE);
        return findViewById(id);
    }

    /**
     * @param closeOnClick true: a click on the image closes the screen
     */
    public ImageView getLeft_img(boolean closeOnClick) {
        ImageView img = titleImage(R.id.left_img);
        if (closeOnClick) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        return img;
    }

    public ImageView getRight_img() {
        return titleImage(R.id.right_img);
    }

    public ImageView getCenter_img() {
        // Leaves the bar's visibility as it is, so this image only shows once getLeft_img or
        // getRight_img has revealed the bar.
        return findViewById(R.id.center_img);
    }

    public void setStatusBarWhite() {
        getWindow().setStatusBarColor(Color.WHITE);
        // The light-status-bar flag (dark icons) is only set on API 23 and up. Below that, only
        // the colour changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    /**
     * A touch that starts within 24dp of the left edge and is lifted a third of the screen further
     * right closes the screen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs first, so the views receive every event, and its result is returned
        // unchanged, so the swipe never consumes a touch.
        boolean handled = super.dispatchTouchEvent(ev);
        if (swipeBackEnable) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Example at density 3 on a 1080 px wide screen: the strip is (int)(24*3+0.5) = 72
                // px. A down at x=50 is kept; a down at x=100 stores -1 and is ignored.
                swipeDownX = ev.getRawX() < ScreenUtils.dip2px(this, 24) ? ev.getRawX() : -1;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeDownX >= 0) {
                // The threshold is 1080/3 = 360 px. With a down at 50, an up at 420 moves 370 px
                // and finishes the screen, while an up at 400 moves 350 px and does not.
                if (ev.getRawX() - swipeDownX > ScreenUtils.getScreenWidth(this) / 3f) {
                    finish();
                }
                // Cleared after every tracked up, so each new gesture needs its own edge down.
                swipeDownX = -1;
            }
        }
        return handled;
    }

    public interface LoadPlugin {
        void plugin(LoadedPlugin plugin);
    }

    /**
     * Loads the plug-in (its local copy, or a newer one from the server) and hands it to cb on the
     * UI thread.
     */
    public void loadPlugin(String name, final LoadPlugin cb) {
        PluginUtils.get().getPluginLocal(this, name, new PluginUtils.LoadPlugin() {
            @Override
            public void plugin(final LoadedPlugin loadedPlugin) {
                // A null plug-in ends here: cb is never called and the caller gets no other
                // signal.
                if (loadedPlugin == null) {
                    return;
                }
                // Moved to the UI thread so that cb can touch views, whichever thread the plug-in
                // answer arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.plugin(loadedPlugin);
                    }
                });
            }

            @Override
            public void onProgressStart() {
                BaseActivity.this.onProgressStart();
            }

            @Override
            public void onProgressEnd() {
                BaseActivity.this.onProgressEnd();
            }
        });
    }

    public void startPluginActivity(String name) {
        loadPlugin(name, new LoadPlugin() {
            @Override
            public void plugin(LoadedPlugin plugin) {
                startActivity(plugin.getLaunchIntent());
            }
        });
    }

    public void onProgressStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing screen gets no dialog, since showing one on a closing window would
                // fail.
                if (isFinishing()) {
                    return;
                }
                // One dialog is created lazily and reused on later calls. A touch outside it does
                // not close it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setMessage("加载中...");
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.show();
            }
        });
    }

    public void onProgressEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calling this before any onProgressStart does nothing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * One receiver for the given actions (a new call replaces it); it calls handleReceiver.
     */
    public void registerReceiver(String[] actions) {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        IntentFilter filter = new IntentFilter();
        // An empty array registers a filter that matches no action, so handleReceiver is never
        // called.
        for (String action : actions) {
            filter.addAction(action);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleReceiver(context, intent);
            }
        };
        // On API 33 and up, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
        // Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Ignores broadcasts by default; subclasses override it to react to the actions they
     * registered.
     */
    protected void handleReceiver(Context context, Intent intent) {
    }

    @Override
    protected void onDestroy() {
        // Cleared after unregistering, so no later path unregisters the same receiver twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // Dismissed before super.onDestroy, while the activity's window still exists.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
