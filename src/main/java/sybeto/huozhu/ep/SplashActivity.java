/*
 * Runs the launch screen: it makes the user accept a privacy policy fetched from the server, then
 * sets up plugins, plays an animated splash with a short sound, and finally routes to the guide,
 * main, login or push screen. getPermission is the entry point on both create and restart. Its
 * policy branch returns early and calls getPermission again once the user accepts. The shared
 * handler and runnable tie the end of the GIF to startMain, and the plugin callback clears any
 * pending runnable before showPic schedules it again.
 */
package sybeto.huozhu.ep;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.didi.virtualapk.internal.LoadedPlugin;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import sybeto.huozhu.core.AppIntent;
import sybeto.huozhu.core.BaseActivity;
import sybeto.huozhu.core.BasePresenter;
import sybeto.huozhu.core.net.AesCallBack;
import sybeto.huozhu.core.net.Api;
import sybeto.huozhu.core.net.PluginUtils;
import sybeto.huozhu.core.utils.ScreenUtils;
import sybeto.huozhu.core.utils.SharedPreferencesUtil;
import sybeto.huozhu.core.utils.ToastUtils;
import sybeto.huozhu.core.utils.UserHandler;
import sybeto.huozhu.ep.base.MyApplication;

public class SplashActivity extends BaseActivity {
    /**
     * Main-thread handler that holds back startMain until the splash GIF has played through once.
     */
    Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startMain();
        }
    };
    @BindView(R.id.show)
    ImageView show;
    Dialog dialog;
    Dialog dialogPolicy;
    private AudioManager am = null;
    /**
     * The pool allows two streams at once on the music stream; initSoundPool loads the splash
     * sample into it and onDestroy frees it.
     */
    private SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    /**
     * Key 0 holds the sample ID returned by SoundPool.load, and the load-complete listener plays
     * that entry.
     */
    private Map<Integer, Integer> map = new HashMap<Integer, Integer>();
    float audioMaxVolumn;
    float audioCurrentVolumn;
    /**
     * Volume for both channels, set to 0.1 in initSoundPool.
     */
    float volumnRatio;
    private int sound;


    @Override
    public int getResId() {
        return R.layout.activity_splash;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public void initView() {
        getPermission();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the whole check when the user returns to this screen, for example from the
        // settings screen that showUnConnected opens. Once the policy flag is saved, this sets up
        // the plugins again and replays the splash.
        getPermission();
    }

    private void getPermission() {
        // the privacy policy must be accepted before the plugins are loaded
        Boolean shows = (Boolean) SharedPreferencesUtil.getData(context,"index_guide_showed",false);
        // The flag defaults to false, so a first run, or a run after preferences were cleared,
        // always takes the policy branch.
        if (!shows) {
            OkGo.<Content>post(Api.BaseUrl + "privacyPolicy")
                    .execute(new AesCallBack<Content>(context, false) {
                        @Override
                        public void onSuccess(Response<Content> response) {
                            super.onSuccess(response);
                            // Closes a policy dialog left from an earlier request so only one is
                            // on screen, for example when onRestart fires while one is still open.
                            if (dialogPolicy != null && dialogPolicy.isShowing()) {
                                dialogPolicy.dismiss();
                            }
                            // Not cancelable, so the back key and outside touches cannot skip the
                            // choice; only the two buttons close it.
                            dialogPolicy = new Dialog(context);
                            dialogPolicy.setCancelable(false);
                            View layout = View.inflate(context, R.layout.host_sercet_policy, null);
                            dialogPolicy.setContentView(layout);
                            dialogPolicy.show();
                            // Attributes are changed after show() so they apply to the window that
                            // now exists; the width leaves the margin that ScreenUtils.dip2px
                            // gives for 50.
                            WindowManager.LayoutParams params = dialogPolicy.getWindow().getAttributes();
                            params.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 50);
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            dialogPolicy.getWindow().setAttributes(params);
                            dialogPolicy.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//透明
                            WebView webView = dialogPolicy.findViewById(R.id.policyWebView);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
                            // Half the screen height, cut to an int, e.g. 1920 gives 960.
                            layoutParams.height = (int) (ScreenUtils.getScreenHeight(context) * 0.5);
                            webView.setLayoutParams(layoutParams);
                            WebSettings webSettings = webView.getSettings();
                            webSettings.setUseWideViewPort(true);//关键点
                            webSettings.setLoadWithOverviewMode(true);
                            webSettings.setLoadsImagesAutomatically(true);
                            webSettings.setDefaultTextEncodingName("utf-8");
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不用缓存
                            // Wraps the server's HTML fragment in a page whose viewport meta fits
                            // it to the device width and turns off zoom.
                            webView.loadDataWithBaseURL(null, "<html><header><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"/><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></header><body>" + response.body().content + "</body></html>", "text/html", "utf-8", null);
                            dialogPolicy.findViewById(R.id.confirm_policy).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The flag is saved before getPermission runs again, so the
                                    // second call skips this branch and goes on to set up the
                                    // plugins.
                                    SharedPreferencesUtil.saveData(context,"index_guide_showed",true);
                                    dialogPolicy.dismiss();
                                    getPermission();
                                }
                            });
                            dialogPolicy.findViewById(R.id.cancel_policy).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogPolicy.dismiss();
                                    // Declining closes the splash without saving the flag, so the
                                    // policy appears again on the next launch.
                                    finish();
                                }
                            });
                        }
                    });
            // Plugin setup waits until the policy is accepted; the confirm button calls this
            // method again.
            return;
        }


        PluginUtils.get().initPlugin(context, new PluginUtils.loadAssetsPlugin() {
            @Override
            public void loadSuccess() {
                // The success work runs on the UI thread because it touches views, the handler and
                // activity launches.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MyApplication) getApplication()).initLater();
                        // Drops a startMain still queued from an earlier pass, so after showPic
                        // below only one navigation is pending.
                        handler.removeCallbacks(runnable);
                        //检查网络连接
                        if (!isInternetConnection(context)) {
                            // With no connection the push plugin is skipped, but showPic still
                            // runs and later leads to startMain.
                            ToastUtils.showShort(context, "网络链接不可用");
                        } else {
                            PluginUtils.get().loadPlugin(context, "plugin_push", new PluginUtils.LoadPlugin() {
                                @Override
                                public void plugin(LoadedPlugin plugin) {
                                    try {
                                        // Loads the push entry class through the plugin's own
                                        // class loader, builds it with this Context and hands it
                                        // an intent marked as coming from the splash. Any failure
                                        // in this reflection or launch falls back to MainActivity.
                                        AppIntent appIntent = (AppIntent) plugin.getClassLoader().loadClass("sybeto.huozhu.plugin_push.PushDispatch").getDeclaredConstructor(Context.class).newInstance(context);
                                        Intent intent = new Intent();
                                        intent.putExtra("from", "splash");
                                        appIntent.startAppActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Intent intent = new Intent(context,MainActivity.class);
                                        // CLEAR_TOP removes any activities above an existing
                                        // MainActivity in its task instead of stacking another
                                        // one.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                    }
                                }

                                @Override
                                public void onProgressStart() {

                                }

                                @Override
                                public void onProgressEnd() {

                                }
                            });
                        }
                        // Runs whether or not the network check passed, so the animation and its
                        // delayed startMain always follow a successful plugin load.
                        showPic();
                    }
                });
            }

            @Override
            public void loadFail() {
                ToastUtils.showShort(context, "加载失败");
                // A failed plugin load ends the splash with no further routing.
                finish();
            }
        });
    }

    //判断网络连接是否正常
    public static boolean isInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    //弹出网络提示
    private void showUnConnected() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("网络链接不可用");
        builder.setCancelable(false);
        builder.setPositiveButton("去打开网络", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = builder.create();
        dialog.show();

    }

    private void startMain() {
        // This flag is separate from the policy flag: false on a first launch sends the user to
        // the guide screen instead.
        Boolean play = (Boolean) SharedPreferencesUtil.getData(context, "guide_showed", false);
        if (play) {
            // A zero delay posted on the image view runs the check after the current message
            // instead of right away.
            show.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Logged-in users go straight to MainActivity; other users need the network to
                    // load the login plugin.
                    if (UserHandler.getInstance(context).isLogin()) {
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if (!isInternetConnection(context)) {
                            showUnConnected();
                            return;
                        }
                        // Opens the login plugin's own launch activity once
                        // BaseActivity.loadPlugin supplies the loaded plugin.
                        loadPlugin("plugin_login", new BaseActivity.LoadPlugin() {
                            @Override
                            public void plugin(LoadedPlugin plugin) {
                                startActivity(plugin.getLaunchIntent());
                                finish();
                            }
                        });

                    }
                }
            }, 0);
        } else {
            startActivity(new Intent(context, AppGuideActivity.class));
            finish();
        }
    }


    private void showPic() {
        // The listener needs the splash resource to decode as a GIF; the target plays it once,
        // with a loop count of 1, in the image view.
        Glide.with(this).load(R.drawable.splash).listener(new RequestListener<Integer, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide run its default error handling.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isReady) {
                GifDrawable gifDrawable = (GifDrawable) resource;
                GifDecoder decoder = gifDrawable.getDecoder();
                int size = 0;
                // Adds up every frame's delay to get the length of one loop in milliseconds, e.g.
                // 20 frames of 100 ms give 2000, so startMain fires when the single play ends.
                for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                    size += decoder.getDelay(i);
                }
                palySound();
                handler.postDelayed(runnable, size);
                // Returning false lets Glide still set the drawable on the target.
                return false;
            }
        }).into(new GlideDrawableImageViewTarget(show, 1));
    }

    private void palySound() {
        // The sample is loaded first and played from the load-complete listener, because SoundPool
        // cannot play a sample before it has loaded.
        initSoundPool();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays once at priority 1, with no loop and normal rate, at 0.1 volume per
                // channel; the returned stream ID is 0 if playback did not start.
                sound = soundPool.play(map.get(0), volumnRatio, volumnRatio, 1, 0, 1.0f);
                Log.i("sound", "onLoadComplete: ---->>" + sound);
            }
        });
    }

    private void initSoundPool() {
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A fixed ratio of 1 to 10 gives volumnRatio 0.1 whatever the device volume is set to.
        audioMaxVolumn = 10;
        audioCurrentVolumn = 1;
        volumnRatio = audioCurrentVolumn / audioMaxVolumn;
        // Each call loads the sample again and replaces the ID under key 0.
        map.put(0, soundPool.load(this, R.raw.splash_sound, 1));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the show field, which showPic and startMain both use.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sample and its streams; the pool cannot be used after this.
        soundPool.release();
        // A splash left while the GIF plays routes nowhere.
        handler.removeCallbacks(runnable);
    }

    /**
     * Response body for the policy request; its content field holds the HTML fragment placed in
     * the WebView page.
     */
    private class Content implements Serializable {

        String content;
    }
}
