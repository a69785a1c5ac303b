/*
 * Shows an enterprise's rate page for a city in a WebView and puts the city in the title text. The
 * city's adcode comes either from the intent extras or, if either extra is empty, from a Baidu
 * location fix once fine-location permission is granted. Tapping the title opens a city picker,
 * and a picked city reloads the page. Every page load builds the same entRates URL, with the
 * adcode, the stored ent_id and the app key as sign. initView also loads the push plugin and
 * starts its dispatch class with a "priceDetail" origin.
 */
package sybeto.huozhu.ep;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.baidu.location.BDLocation;
import com.didi.virtualapk.internal.LoadedPlugin;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import sybeto.huozhu.core.AppIntent;
import sybeto.huozhu.core.BaseActivity;
import sybeto.huozhu.core.BasePresenter;
import sybeto.huozhu.core.lib.citypicker.CityPicker;
import sybeto.huozhu.core.lib.citypicker.adapter.OnPickListener;
import sybeto.huozhu.core.lib.citypicker.model.City;
import sybeto.huozhu.core.lib.citypicker.model.LocatedCity;
import sybeto.huozhu.core.net.AesCallBack;
import sybeto.huozhu.core.net.Api;
import sybeto.huozhu.core.net.PluginUtils;
import sybeto.huozhu.core.utils.BdLocationUtil;
import sybeto.huozhu.core.utils.NoDoubleClickListener;
import sybeto.huozhu.core.utils.SharedPreferencesUtil;
import sybeto.huozhu.core.utils.StringUtils;

/**
 * 价格详情页面
 */
public class PriceDetailsActivity extends BaseActivity {
    @BindView(R.id.center_img)
    ImageView centerImg;
    @BindView(R.id.center_img_price)
    ImageView centerImgPrice;
    @BindView(R.id.center_txt_price)
    TextView centerTxtPrice;
    @BindView(R.id.priceWebView)
    WebView priceWebView;

    /**
     * lat, lng, cityName and adCode are overwritten by each location callback, both on first load
     * and from the picker's locate action.
     */
    private double lat;
    private double lng;
    private String cityName;
    /**
     * The located city handed to the picker. It is set asynchronously by the location callback in
     * chooseCity.
     */
    LocatedCity city;
    private String adCode;

    /**
     * Intent extra keys. Both must be non-empty to skip the location lookup.
     */
    public static final String ADCODE = "adcode";
    public static final String CITYNAME ="name";

    @Override
    protected void initActivityBefore() {
        super.initActivityBefore();
        // setTheme only affects views inflated after it, so it belongs in this pre-init hook.
        setTheme(R.style.DefaultCityPickerTheme);
    }

    @Override
    public void initView() {
        centerImg.setVisibility(View.GONE);
        // The title text doubles as the city-picker trigger. NoDoubleClickListener filters
        // repeated taps.
        centerTxtPrice.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                chooseCity();
            }
        });

        //配置WebView控件
        priceWebView.getSettings().setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        priceWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        priceWebView.getSettings().setJavaScriptEnabled(true);

        // Each page load drives the base activity's progress indicator, through start and finish
        // callbacks.
        priceWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onProgressStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onProgressEnd();
            }
        });

        // If either extra is empty, the activity locates the device. Only when both are present
        // does it use the extras directly.
        if(TextUtils.isEmpty(getIntent().getStringExtra(CITYNAME))||TextUtils.isEmpty(getIntent().getStringExtra(ADCODE))){
            RxPermissions.getInstance(PriceDetailsActivity.this).request("android.permission.ACCESS_FINE_LOCATION").subscribe(new rx.functions.Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if (granted) {
                        BdLocationUtil.getInstance().requestLocation(context, new BdLocationUtil.MyLocationListener() {
                            @Override
                            public void myLocation(BDLocation bdLocation) {
                                // A fix without a city (getCity null) still loads the rates
                                // page, under a title with no city.
                                cityName = bdLocation.getCity();
                                adCode = bdLocation.getAdCode();
                                lat = bdLocation.getLatitude();
                                lng = bdLocation.getLongitude();

                                try {
                                    // Falls back to the given default when no enterprise id has
                                    // been stored.
                                    String id = (String) SharedPreferencesUtil.getData(context, "ent_id", "");
                                    String appKey = AesCallBack.getAppKey(context);
                                    // Form: BaseUrl +
                                    // "entRates?adcode=<code>&ent_id=<id>&sign=<appKey>". The
                                    // debug log below prints the same URL without the sign part.
                                    final String url = Api.BaseUrl + "entRates?adcode=" + adCode + "&ent_id=" + id + "&sign=" + appKey;
                                    Log.d("URL IS", "-->" + Api.BaseUrl + "entRates?adcode=" + adCode + "&ent_id=" + id);
                                    centerTxtPrice.setText("收费标准-" + (cityName == null ? "" : cityName.replace("市", "")));
                                    priceWebView.loadUrl(url);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        });
                    } else {
                        // With permission denied, only a toast is shown, and no page is loaded.
                        Toast.makeText(context, "您没有授权该权限，请在设置中打开授权", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            String id = (String) SharedPreferencesUtil.getData(context, "ent_id", "");
            String appKey = AesCallBack.getAppKey(context);
            final String url = Api.BaseUrl + "entRates?adcode=" + getIntent().getStringExtra(ADCODE) + "&ent_id=" + id + "&sign=" + appKey;
            Log.d("URL IS", "-->" + Api.BaseUrl + "entRates?adcode=" + getIntent().getStringExtra(ADCODE) + "&ent_id=" + id);
            // Both extras were checked as non-empty above, so replace is not called on null.
            // replace drops every occurrence of "市", not only a trailing one.
            centerTxtPrice.setText("收费标准-" + getIntent().getStringExtra(CITYNAME).replace("市", ""));
            priceWebView.loadUrl(url);

        }
        // Runs on every initView, independent of which branch loaded the page.
        PluginUtils.get().loadPlugin(context, "plugin_push", new PluginUtils.LoadPlugin() {
            @Override
            public void plugin(LoadedPlugin loadedPlugin) {
                try {
                    //加载推送分发类
                    Class<?> dispatchClass = loadedPlugin.getClassLoader().loadClass("sybeto.huozhu.plugin_push.PushDispatch");
                    Constructor<?> constructor = dispatchClass.getDeclaredConstructor(Context.class);
                    AppIntent appIntent = (AppIntent) constructor.newInstance(context);
                    Intent intent = new Intent();
                    intent.putExtra("from","priceDetail");

                    appIntent.startAppActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgressEnd() {

            }

            @Override
            public void onProgressStart() {

            }
        });
    }

    @Override
    public int getResId() {
        return R.layout.activity_price_details;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    //----选择城市-----
    private void chooseCity() {
        BdLocationUtil.getInstance().requestLocation(context, new BdLocationUtil.MyLocationListener() {
            @Override
            public void myLocation(BDLocation bdLocation) {
                String cityNames = bdLocation.getCity();
                // The suffix is stripped only from a non-empty name, so a null city name is passed
                // on as is.
                if (!StringUtils.isEmpty(cityNames)) {
                    cityNames = cityNames.replace("市", "");
                }
                city = new LocatedCity(cityNames, bdLocation.getAdCode(),
                        bdLocation.getLatitude(), bdLocation.getLongitude());
            }
        });

        // new Handler() binds to the calling thread's looper, which is the UI thread here, so the
        // picker is shown on it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty list is passed, so the picker receives no hot cities.
                List<City> hotCities = new ArrayList<City>();
                CityPicker.getInstance().setFragmentManager(getSupportFragmentManager())
                        .enableAnimation(true)
                        .setAnimationStyle(R.style.DefaultCityPickerTheme)
                        .setLocatedCity(city)
                        .setShowPriceCity(true)
                        .setHotCities(hotCities)
                        .setOnPickListener(new OnPickListener() {
                            @Override
                            public void onPick(int position, City city) {
                                // Position -1 only resets the center image's rotation and does not
                                // reload the page.
                                if (position == -1) {
                                    getCenter_img().setRotation(0);
                                } else {
                                    String name = city.getCity_name();
                                    String adCode = city.getAdcode();
                                    String id = (String) SharedPreferencesUtil.getData(context, "ent_id", "");
                                    String appKey = AesCallBack.getAppKey(context);
                                    final String url = Api.BaseUrl + "entRates?adcode=" + adCode + "&ent_id=" + id + "&sign=" + appKey;
                                    Log.d("URL IS", "-->" + Api.BaseUrl + "entRates?adcode=" + adCode + "&ent_id=" + id);
                                    // name comes straight from the picked City and is not
                                    // null-checked before replace.
                                    centerTxtPrice.setText("收费标准-" + name.replace("市", ""));
                                    priceWebView.loadUrl(url);
                                }
                            }

                            @Override
                            public void onLocate() {
                                //开始定位
                                BdLocationUtil.getInstance().requestLocation(context, new BdLocationUtil.MyLocationListener() {

                                    @Override
                                    public void myLocation(BDLocation bdLocation) {

                                        cityName = bdLocation.getCity();
                                        adCode = bdLocation.getAdCode();
                                        lat = bdLocation.getLatitude();
                                        lng = bdLocation.getLongitude();
                                        LocatedCity city = new LocatedCity(cityName, adCode, lat, lng);
                                        CityPicker.getInstance().locateComplete(city, CityPicker.SUCCESS);
                                    }
                                });
                            }
                        })
                        .show();
            }
        }, 200);
    }
}
