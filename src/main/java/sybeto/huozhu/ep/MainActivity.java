/*
 * Runs the home screen: a map centred on the device location with the reverse-geocoded address
 * under it, a balance or quota panel, a side drawer menu, and shortcuts that load plugins and open
 * their screens. checkPermission checks connectivity and sets the shared isCanLoad flag, and every
 * load path and click handler checks that flag first. When online, getData fetches user info and
 * then enterprise status, caches the fields in shared preferences and hands both models to
 * callBack. callBack.loadFinish builds the drawer and centre panel, then posts
 * EventPushConnectedModel, which this activity also receives to upload the push registration ID.
 * The unread-message dot is recomputed by getUnreadMsg on push events and on resume; if the device
 * is offline, a connectivity receiver makes handleReceiver rerun the loads once the network is
 * back.
 */
package sybeto.huozhu.ep;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.apkfuns.logutils.LogUtils;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.didi.virtualapk.internal.LoadedPlugin;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sybeto.huozhu.core.AppIntent;
import sybeto.huozhu.core.BaseActivity;
import sybeto.huozhu.core.BasePresenter;
import sybeto.huozhu.core.model.EventBus_receive;
import sybeto.huozhu.core.net.AesCallBack;
import sybeto.huozhu.core.net.PluginUtils;
import sybeto.huozhu.core.utils.AppUtils;
import sybeto.huozhu.core.utils.BdLocationUtil;
import sybeto.huozhu.core.utils.NoDoubleClickListener;
import sybeto.huozhu.core.utils.NoDoubleItemClickListener;
import sybeto.huozhu.core.utils.SharedPreferencesUtil;
import sybeto.huozhu.core.utils.StringUtils;
import sybeto.huozhu.core.utils.ToastUtils;
import sybeto.huozhu.core.utils.UserHandler;
import sybeto.huozhu.core.utils.click.AntiShake;
import sybeto.huozhu.core.view.UpdateDialog;
import sybeto.huozhu.ep.model.EnterpriseModel;
import sybeto.huozhu.ep.model.EventPushConnectedModel;
import sybeto.huozhu.ep.model.MenuModel;
import sybeto.huozhu.ep.model.MessageModel;
import sybeto.huozhu.ep.model.NoticeModel;
import sybeto.huozhu.ep.model.UserInfoModel;
import sybeto.huozhu.ep.utils.GlideHelper;
import sybeto.huozhu.ep.utils.Utils;

public class MainActivity extends BaseActivity {

    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.host_cisdom_name)
    AppCompatTextView hostEnterPriseName;

    /**
     * Offline warning built by checkPermission; a newer one replaces it, and handleReceiver
     * dismisses it when connectivity returns.
     */
    private Dialog dialog;
    @BindView(R.id.iv_contactor)
    ImageView iv_contactor;
    @BindView(R.id.main_mapView)
    MapView mapView;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_center_title)
    TextView tvCenterTitle;
    @BindView(R.id.main_money)
    TextView mainMoney;
    @BindView(R.id.main_wallet)
    TextView mainWallet;
    @BindView(R.id.main_invoice)
    LinearLayout mainInvoice;
    @BindView(R.id.main_driver)
    LinearLayout mainDriver;
    @BindView(R.id.main_order)
    LinearLayout mainOrder;

    /**
     * Assigned only in initDrawerLayout, so it stays null until the first successful load has
     * built the drawer; onResume reuses it to refresh the avatar.
     */
    ImageView head_img;
    /**
     * Time of the back press that last showed the exit toast. It starts at 0, so the first press
     * always yields a difference of at least 2000 ms and only shows the toast.
     */
    private long exitTime;

    /**
     * Drawer menu adapter; initDrawerLayout creates a new one each time it runs.
     */
    BaseQuickAdapter adapter;

    @Override
    protected void onDestroy() {
        // Matches the register call in initView, so pushed events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        // mCoder is only created after the first finished map move, so it can still be null here.
        if (mCoder != null)
            mCoder.destroy();
        super.onDestroy();
    }

    /**
     * Push events with types "10", "12", "13", "6" or "7" only refresh the unread dot; type "11"
     * also refreshes the enterprise status and icon. Events that are null or have an empty type
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBus_receive bus_receive) {
        if (bus_receive != null && !StringUtils.isEmpty(bus_receive.getPushtype())) {
            switch (bus_receive.getPushtype()) {
                case "10":
                case "12":
                case "13":
                case "6":
                case "7":
                    getUnreadMsg();
                    break;
            }
            switch (bus_receive.getPushtype()) {
                case "11":
                    getUnreadMsg();
                    getEnterpriseStatus();
                    break;
            }
        }
    }

    /**
     * Fired by callBack.loadFinish after the home data loads. For a logged-in user it sends the
     * push registration ID to the server; onError is empty, so a failed upload is not retried
     * until the next such event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventPushConnectedModel eventPushConnectedModel) {

        if (UserHandler.getInstance(context).isLogin()) {
            String RegistrationID = JPushInterface.getRegistrationID(context);
            OkGo.<List<String>>post(MainApi.URL_SAVE_RID)
                    .params("registration_id", RegistrationID)
                    .execute(new AesCallBack<List<String>>(context, false, false) {
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<List<String>> response) {
                            super.onSuccess(response);
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<List<String>> response) {

                        }
                    });
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        setSwipeBackEnable(false);
        EventBus.getDefault().register(this);
        getLeft_img(false).setImageResource(R.drawable.host_main_me);
        getLeft_img(false).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-checks connectivity on each tap, which refreshes isCanLoad and shows the
                // offline dialog if needed, so the drawer only opens when online.
                checkPermission();
                if (isCanLoad) {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });

        getRight_img().setImageResource(R.drawable.host_main_message);

        getRight_img().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission();
                if (isCanLoad) {
                    startPluginActivity("plugin_message");
                }
            }
        });
        initMapView();
        setStatusBarWhite();

        // Same gate as the taps; handleReceiver later repeats this sequence, minus initLocation,
        // when the network comes back.
        checkPermission();
        if (isCanLoad) {
            getData(callBack);
            checkVersion();
            getUnreadMsg();
            initPushPlugin();
            showLocationDialog();
            initLocation();
        }
    }

    /**
     * Last status value from getEnterpriseStatus; -1 until the first response arrives.
     */
    int departmentStatus = -1;
    /**
     * Indexed directly by the enterprise status value, so statuses 0 to 4 map to these five icons
     * in order; 3 and 4 share the same in-progress icon.
     */
    int[] statusDrawable = {R.drawable.host_auth_no, R.drawable.host_auth_success, R.drawable.host_auth_fail,
            R.drawable.host_auth_ing, R.drawable.host_auth_ing};
    /**
     * Parallel to statusDrawable: the label at each index matches the icon at the same index.
     */
    String[] status = {"未认证", "已认证", "认证失败", "认证中", "认证中"};

    /**
     * 连续添加判断
     *
     * @param isAdmin  是否管理员
     * @param hasGro   是否有优惠券
     * @param notAgent 是否有代理中心
     * @return 侧边菜单列表
     */
    private List<MenuModel> getMenuList(boolean isAdmin, boolean hasGro, boolean notAgent) {
        // Each MenuModel carries an id as its last argument, and the drawer click handler switches
        // on that id, not on list position, so optional items can be left out without breaking
        // clicks. Example: a non-admin without coupons gets me, wallet, contractor, driver, price,
        // route (6 items); an admin with coupons and notAgent true gets all 11.
        List<MenuModel> list = new ArrayList<>();
        MenuModel me = new MenuModel(R.drawable.ic_menu_me, false, "个人信息", 0);
        MenuModel gro = new MenuModel(R.drawable.ic_menu_coupons, false, "我的优惠券", 1);
        MenuModel wallet = new MenuModel(R.drawable.ic_menu_wallet, false, "我的钱包", 2);
        MenuModel driver = new MenuModel(R.drawable.ic_menu_my_driver, false, "我的司机", 3);
        MenuModel contrator = new MenuModel(R.drawable.host_main_menu_driver_group, false, "我的承运人", 7);
        MenuModel admin = new MenuModel(R.drawable.ic_menu_change_admin, false, "管理员转让", 5);
        MenuModel notadmin = new MenuModel(R.drawable.ic_menu_agent, false, "代理中心", 6);
        MenuModel Route = new MenuModel(R.drawable.host_main_menu_route, false, "我的路线", 8);
        MenuModel price = new MenuModel(R.drawable.host_main_menu_standar, false, "收费标准", 4);
        MenuModel manage = new MenuModel(R.drawable.host_main_menu_manager, false, "组织管理", 9);
        MenuModel certification = new MenuModel(R.drawable.host_main_menu_auth, false, "企业认证", 10);
        list.add(me);
        if (hasGro)
            list.add(gro);
        list.add(wallet);
        list.add(contrator);
        list.add(driver);
        list.add(price);
        if (isAdmin) {
            list.add(admin);
            // The agent-centre item needs both admin rights and notAgent; the caller passes
            // notAgent as enterprise type "2".
            if (notAgent)
                list.add(notadmin);
        }
        list.add(Route);

        // Admins get organisation management and certification at the end, after the route item.
        if (isAdmin) {
            list.add(manage);
            list.add(certification);
        }
        return list;
    }

    /**
     * Asks for fine location at runtime. Once it is granted, BdLocationUtil delivers a fix and the
     * map animates to it at zoom 16 with no tilt; a denial only shows a toast. The my-location
     * button calls this again.
     */
    private void initLocation() {
        RxPermissions.getInstance(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)/*请求定位权限*/
                .subscribe(granted -> {
                    if (granted) {
                        BdLocationUtil.getInstance().requestLocation(context, new BdLocationUtil.MyLocationListener() {
                            @Override
                            public void myLocation(BDLocation bdLocation) {
                                if (bdLocation == null)
                                    return;

                                LatLng latlng;
                                // Both coordinates equal to Double.MIN_VALUE is taken to mean no
                                // real fix, and a fixed coordinate is used instead so the map
                                // still moves somewhere.
                                if (bdLocation.getLatitude() == Double.MIN_VALUE && bdLocation.getLongitude() == Double.MIN_VALUE) {
                                    latlng = new LatLng(39.926867706119495, 116.40351805097255);
                                } else {
                                    latlng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                                }

                                MapStatus.Builder builder = new MapStatus.Builder();
                                builder.zoom(16);//地图放大比例
                                builder.target(latlng);
                                builder.overlook(0);//地图倾斜角度
                                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());

                                // The animation ends in onMapStatusChangeFinish, which
                                // reverse-geocodes the new centre and fills tvAddress.
                                mapView.getMap().animateMapStatus(mapStatusUpdate);//移动地图
                            }
                        });
                    } else {
                        ToastUtils.showShort(context, "未能获取到定位权限，请到应用设置中打开位置权限");
                    }
                });
    }

    /**
     * Locks the map to a flat view with no compass or zoom buttons and applies the white custom
     * style. Every finished move of the map reverse-geocodes its centre into the address label.
     */
    private void initMapView() {
        UiSettings settings = mapView.getMap().getUiSettings();
        settings.setOverlookingGesturesEnabled(false);
        settings.setCompassEnabled(false);
        mapView.showZoomControls(false);
        mapView.showScaleControl(true);
        // The style file has to be set before custom styling is switched on, or the enabled style
        // has nothing to apply.
        Utils.setMapCustomFile(mapView, context, "custom_map_config_white.json");
        mapView.setMapCustomStyleEnable(true);
        mapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // Clears the address as soon as a move starts, so the label never shows the
                // address of the old position.
                tvAddress.setText("");
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // One GeoCoder is created lazily and reused for every later move; onDestroy
                // releases it.
                if (mCoder == null) {
                    mCoder = GeoCoder.newInstance();
                }
                mCoder.setOnGetGeoCodeResultListener(listener);
                // Looks up the new map centre with a search radius of 1000; the result comes back
                // through listener.
                mCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target).radius(1000));

            }

        });
        findViewById(R.id.iv_my_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When AntiShake.check returns true the tap is dropped, so rapid repeat taps do
                // not stack location requests.
                if (AntiShake.check(view)) return;
                initLocation();
            }
        });
    }

    GeoCoder mCoder;

    private final OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        public void onGetGeoCodeResult(GeoCodeResult result) {
            LogUtils.e("onGetGeoCodeResult " + result.status);
        }

        // Only reverse results update the screen. An address is shown only for an error-free
        // result with countryCode 0; every other case leaves the label empty, as it was cleared
        // when the move started.
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            LogUtils.e("onGetReverseGeoCodeResult " + result.status);
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {//没有找到检索结果
                ToastUtils.showShort(context, "没有找到检索结果");
                return;
            }
            // Any non-zero country code is rejected with a toast, and the label stays empty.
            if (result.getAddressDetail().countryCode != 0) {
                ToastUtils.showShort(context, "暂不支该城市区域");
                return;
            }
            try {
                LogUtils.e("countryCode " + new Gson().toJson(result.getAddressDetail()));

                // The fallback is district, street and street number joined with no separator,
                // e.g. "A", "B", "3" gives "AB3".
                String address = String.format("%s", result.getAddressDetail().district +
                        result.getAddressDetail().street +
                        result.getAddressDetail().streetNumber);
                try {
                    // If a point of interest is present, its name replaces the street text, e.g.
                    // "X" instead of "AB3". An empty or null list throws here, the exception is
                    // caught, and the street text is kept.
                    address = result.getPoiList().get(0).getName();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tvAddress.setText(address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Link between getData and the UI: loadFinish receives both loaded models, and loadFail
     * receives the name of the failed step ("UserInfo" or "ENTERPRISE"). That name is not shown to
     * the user.
     */
    private interface CallBack {
        void loadFinish(UserInfoModel userModel, EnterpriseModel enterpriseModel);

        void loadFail(String content);
    }

    private CallBack callBack = new CallBack() {
        @Override
        public void loadFinish(UserInfoModel userModel, EnterpriseModel enterpriseModel) {
            // The drawer and centre panel need both models, and the event is posted only after
            // both exist, so the registration upload only happens after a full successful load.
            initDrawerLayout(userModel, enterpriseModel);
            initCenterView(userModel, enterpriseModel);
            EventBus.getDefault().post(new EventPushConnectedModel());
        }

        @Override
        public void loadFail(String content) {
            // Every failure shows a new dialog; its OK button calls getData with the same
            // callback, so retries repeat until a load succeeds.
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("加载失败 请重试")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getData(callBack);
                        }
                    }).create()
                    .show();
        }
    };

    /**
     * Loads the push plugin and creates its PushDispatch class through the plugin's class loader,
     * passing the host context to its constructor. It then calls startAppActivity with from=main.
     * A missing class, a constructor mismatch or a failed cast to AppIntent is printed and
     * otherwise ignored.
     */
    private void initPushPlugin() {
        PluginUtils.get().loadPlugin(context, "plugin_push", new PluginUtils.LoadPlugin() {
            @Override
            public void plugin(LoadedPlugin plugin) {
                try {
                    LogUtils.e("plugin--->" + plugin.getPackageName());
                    AppIntent intent = (AppIntent) plugin.getClassLoader()
                            .loadClass("sybeto.huozhu.plugin_push.PushDispatch")
                            .getDeclaredConstructor(Context.class)
                            .newInstance(context);
                    Intent i = new Intent();
                    i.putExtra("from", "main");
                    intent.startAppActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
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

    /**
     * Chains two requests: enterprise status is only requested after user info succeeds, and
     * loadFinish gets both bodies. Each response is cached in shared preferences; enterprise_name
     * is written from user info first and then overwritten by the enterprise response. A failure
     * at either step calls loadFail.
     */
    private void getData(CallBack callBack) {
        OkGo.<UserInfoModel>post(MainApi.URL_GET_USERINFO)
                .execute(new AesCallBack<UserInfoModel>(context, false) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<UserInfoModel> responseUserInfo) {
                        super.onSuccess(responseUserInfo);
                        SharedPreferencesUtil.saveData(context, "role", responseUserInfo.body().getRole());
                        SharedPreferencesUtil.saveData(context, "name", responseUserInfo.body().getName());
                        SharedPreferencesUtil.saveData(context, "mobile", responseUserInfo.body().getMobile());
                        SharedPreferencesUtil.saveData(context, "head_img", responseUserInfo.body().getHead_img());
                        SharedPreferencesUtil.saveData(context, "mobile", responseUserInfo.body().getMobile());
                        SharedPreferencesUtil.saveData(context, "job_number", responseUserInfo.body().getJob_number());
                        SharedPreferencesUtil.saveData(context, "department_name", responseUserInfo.body().getDepartment_name());
                        SharedPreferencesUtil.saveData(context, "enterprise_name", responseUserInfo.body().getEnterprise_name());

                        OkGo.<EnterpriseModel>post(MainApi.URL_ENTERPRISE_STATUS)
                                .execute(new AesCallBack<EnterpriseModel>(context, false) {
                                    @Override
                                    public void onSuccess(com.lzy.okgo.model.Response<EnterpriseModel> response) {
                                        super.onSuccess(response);
                                        SharedPreferencesUtil.saveData(context, "license_num", response.body().getLicense_num());
                                        SharedPreferencesUtil.saveData(context, "enterprise_name", response.body().getEnterprise_name());
                                        SharedPreferencesUtil.saveData(context, "type", response.body().getType());
                                        SharedPreferencesUtil.saveData(context, "del_num", response.body().getDel_num());
                                        SharedPreferencesUtil.saveData(context, "corporation", response.body().getCorporation());
                                        SharedPreferencesUtil.saveData(context, "license", response.body().getLicense());
                                        SharedPreferencesUtil.saveData(context, "refuse_reason", response.body().getRefuse_reason());
                                        SharedPreferencesUtil.saveData(context, "status", response.body().getStatus());
                                        callBack.loadFinish(responseUserInfo.body(), response.body());
                                    }

                                    @Override
                                    public void onError(com.lzy.okgo.model.Response<EnterpriseModel> response) {
                                        super.onError(response);
                                        callBack.loadFail("ENTERPRISE");
                                    }
                                });
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<UserInfoModel> response) {
                        super.onError(response);
                        callBack.loadFail("UserInfo");
                    }
                });
    }

    /**
     * Role "2" gets the quota title, the driver shortcut and no status icon; every other role gets
     * the balance title, the invoice and wallet shortcuts, and a status icon that opens
     * certification. The amount text is "￥" followed by the surplus quota.
     */
    private void initCenterView(UserInfoModel userModel, EnterpriseModel enterpriseModel) {
        mainMoney.setText("￥" + userModel.getSurplus_quota());
        if ("2".equals(userModel.getRole())) {
            tvCenterTitle.setText("我的额度");
            mainInvoice.setVisibility(View.GONE);
            mainDriver.setVisibility(View.VISIBLE);
            mainWallet.setVisibility(View.GONE);
            hostEnterPriseName.setCompoundDrawables(null, null, null, null);

        } else {
            tvCenterTitle.setText("可用余额");
            mainInvoice.setVisibility(View.VISIBLE);
            mainDriver.setVisibility(View.GONE);
            mainWallet.setVisibility(View.VISIBLE);
            // The status value indexes statusDrawable directly, e.g. status 2 shows
            // host_auth_fail. setBounds is required because setCompoundDrawables draws with the
            // drawable's own bounds, which are empty until set.
            Drawable drawable = getResources().getDrawable(statusDrawable[enterpriseModel.getStatus()]);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            hostEnterPriseName.setCompoundDrawables(null, null, drawable, null);
            // Tapping the enterprise name opens the certification plugin's launch activity;
            // NoDoubleClickListener filters repeat taps.
            hostEnterPriseName.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    loadPlugin("plugin_certification", new LoadPlugin() {
                        @Override
                        public void plugin(LoadedPlugin plugin) {
                            startActivity(plugin.getLaunchIntent());
                        }
                    });
                }
            });
        }
        hostEnterPriseName.setText(enterpriseModel.getEnterprise_name());
    }

    /**
     * Refreshes the cached enterprise fields, the name and the status icon without rebuilding the
     * drawer. The icon appears only when the cached role is "1", or when no role is cached, since
     * "1" is the default; initCenterView instead hides it only for role "2".
     */
    private void getEnterpriseStatus() {
        OkGo.<EnterpriseModel>post(MainApi.URL_ENTERPRISE_STATUS)
                .execute(new AesCallBack<EnterpriseModel>(context, false) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<EnterpriseModel> response) {
                        super.onSuccess(response);
                        SharedPreferencesUtil.saveData(context, "license_num", response.body().getLicense_num());
                        SharedPreferencesUtil.saveData(context, "enterprise_name", response.body().getEnterprise_name());
                        SharedPreferencesUtil.saveData(context, "type", response.body().getType());
                        SharedPreferencesUtil.saveData(context, "status", response.body().getStatus());
                        SharedPreferencesUtil.saveData(context, "del_num", response.body().getDel_num());
                        departmentStatus = response.body().getStatus();
                        hostEnterPriseName.setText(response.body().getEnterprise_name());
                        if ("1".equals(SharedPreferencesUtil.getData(context, "role", "1"))) {
                            Drawable drawable = getResources().getDrawable(statusDrawable[response.body().getStatus()]);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            hostEnterPriseName.setCompoundDrawables(null, null, drawable, null);
                        } else {
                            hostEnterPriseName.setCompoundDrawables(null, null, null, null);
                        }
                    }
                });
    }

    /**
     * Creates an UpdateDialog whose listener passes the download URL and force flag to
     * UpdateDialog.downloadApk; the isNew and cancel callbacks do nothing.
     */
    private void checkVersion() {
        new UpdateDialog(context, new UpdateDialog.UpdateListener() {
            @Override
            public void isNew() {

            }

            @Override
            public void update(String url, boolean isForce) {
                UpdateDialog.downloadApk(context, url, isForce);
            }

            @Override
            public void cancel() {
            }
        });

    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        // Only connectivity broadcasts are handled. When a connection is present, the offline
        // dialog is dismissed and the initView load sequence runs again, without initLocation.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (SplashActivity.isInternetConnection(context)) {
                if (dialog != null)
                    dialog.dismiss();
                checkPermission();
                if (isCanLoad) {
                    getData(callBack);
                    checkVersion();
                    getUnreadMsg();
                    initPushPlugin();
                    showLocationDialog();
                }
            }
        }
    }


    /**
     * Written only by checkPermission: true when the last check found a connection. initView,
     * handleReceiver, onResume, the title images and onViewClicked all check it before loading or
     * opening anything.
     */
    boolean isCanLoad = false;

    /**
     * Despite its name, it only checks network connectivity. When offline it registers for
     * connectivity broadcasts, clears isCanLoad and shows a non-cancelable dialog whose buttons
     * open system settings or close the dialog.
     */
    private void checkPermission() {
        if (!SplashActivity.isInternetConnection(context)) {
            registerReceiver(new String[]{ConnectivityManager.CONNECTIVITY_ACTION});
            isCanLoad = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("网络链接不可用");
            builder.setCancelable(false);
            builder.setPositiveButton("去打开网络", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_SETTINGS));//进入系统设置界面
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Any earlier offline dialog is closed before a new one is shown, so repeated checks
            // leave only one on screen.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = builder.create();
            dialog.show();
        } else {
            isCanLoad = true;
        }

    }

    Dialog locationDialog;

    /**
     * If system location services are off, shows a non-cancelable prompt that can open the
     * location settings; an earlier prompt is closed first so only one is shown.
     */
    private void showLocationDialog() {
        if (!AppUtils.isLocationEnabled(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("请开启系统定位服务,获得精准服务信息");
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            if (locationDialog != null) {
                locationDialog.dismiss();
                locationDialog = null;
            }
            locationDialog = builder.create();
            locationDialog.show();
        }
    }

    /**
     * Running unread total shared by the two nested callbacks in getUnreadMsg; it is reset to 0 at
     * the start of each call.
     */
    int cnt = 0;

    /**
     * Adds the server's unread message count to the number of notices (type 2, page 1, up to 999)
     * not listed in the comma-separated MsgReadIds preference. Example: count 2, notices a, b and
     * c, stored "a,c" gives 2 + 3 - 2 = 3, so the dot is shown; a result of 0 or less hides it.
     */
    private void getUnreadMsg() {
        cnt = 0;
        OkGo.<MessageModel>post(MainApi.URL_IS_MESSAGE)
                .execute(new AesCallBack<MessageModel>(context, false) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<MessageModel> response) {
                        cnt += response.body().getCount();
                        HttpParams params = new HttpParams();
                        params.put("type", 2);
                        params.put("pageSize", "999");
                        params.put("page", 1);
                        OkGo.<NoticeModel>post(MainApi.messageList)
                                .params(params)
                                .execute(new AesCallBack<NoticeModel>(context, false) {
                                    @Override
                                    public void onSuccess(com.lzy.okgo.model.Response<NoticeModel> response) {
                                        super.onSuccess(response);
                                        String ids = (String) SharedPreferencesUtil.getData(context, "MsgReadIds", "");
                                        // Every notice is first counted as unread, and the loop
                                        // below takes off the ones already read.
                                        cnt += response.body().getList().size();
                                        // 已读过的通知不计入未读数
                                        for (int i = 0; i < response.body().getList().size(); i++) {
                                            // The inner loop stops at the first matching stored
                                            // id, so each notice is subtracted at most once even
                                            // if its id is stored twice.
                                            for (int j = 0; j < ids.split(",").length; j++) {
                                                if (ids.split(",")[j].equals(response.body().getList().get(i).getMid())) {
                                                    --cnt;
                                                    break;
                                                }
                                            }
                                        }

                                        if (cnt > 0) {
                                            findViewById(R.id.message_dot).setVisibility(View.VISIBLE);
                                        } else {
                                            findViewById(R.id.message_dot).setVisibility(View.GONE);
                                        }

                                    }
                                });


                    }
                });

    }

    List<MenuModel> menuModels = new ArrayList<>();

    /**
     * Builds the drawer header (role label, masked phone, avatar), the toggle button and the menu
     * list from the loaded models. Role "1" is labelled admin and any other role employee; the
     * avatar is loaded only when a URL is present.
     */
    private void initDrawerLayout(UserInfoModel userinfo, EnterpriseModel enterpriseModel) {
        TextView role, phone;
        role = findViewById(R.id.role);
        phone = findViewById(R.id.main_user_phone);
        head_img = findViewById(R.id.main_head_img);
        final ImageView iv = findViewById(R.id.main_menu_swipe);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }

            }

        });
        role.setText("1".equals(userinfo.getRole()) ? "管理员" : "员工");
        phone.setText(StringUtils.getSafeMobile(userinfo.getMobile()));
        if (!StringUtils.isEmpty(userinfo.getHead_img())) {
            GlideHelper.displayCricleImage(context, userinfo.getHead_img(), head_img);
        }

        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Rotates the toggle arrow with the drawer position: 0 when closed, 180 degrees
                // when fully open, e.g. 90 at offset 0.5.
                iv.setRotation(180 * slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Emptied before addAll, so a reload after a retry or reconnect does not duplicate the
        // menu items.
        menuModels.clear();

        RecyclerView recyclerView = findViewById(R.id.menu_recycler);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Admin items depend on role "1", the coupon item on is_coupon "1", and the agent-centre
        // item on enterprise type "2".
        menuModels.addAll(getMenuList("1".equals(userinfo.getRole()), "1".equals(userinfo.getIs_coupon()), "2".equals(enterpriseModel.getType())));
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<MenuModel, BaseViewHolder>(R.layout.item_menu, menuModels) {
            @Override
            protected void convert(BaseViewHolder helper, MenuModel item) {
                // INVISIBLE keeps the dot's space, so the text stays aligned whether or not the
                // dot shows.
                helper.getView(R.id.read).setVisibility(item.isDot() ? View.VISIBLE : View.INVISIBLE);
                helper.setText(R.id.txt, item.getTxt());
                try {
                    // If the icon cannot be loaded, the error is caught and the row still shows
                    // its text.
                    helper.setImageDrawable(R.id.pic, getApplicationContext().getResources().getDrawable(item.getRes()));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


        });
        // Closes the drawer, then dispatches on the item's MenuModel id. Most ids load a plugin
        // and then open either its launch intent or an explicit class in that plugin; 4 opens a
        // host activity, and 9 and 10 go through startPluginActivity.
        adapter.setOnItemClickListener(new NoDoubleItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void OnNoDoubleItemClickListener(BaseQuickAdapter adapter, View view, int position) {
                drawer.closeDrawer(Gravity.START);
                switch (((MenuModel) adapter.getItem(position)).getId()) {
                    case 0://个人信息
                        loadPlugin("plugin_me", new LoadPlugin() {
                            @Override
                            public void plugin(LoadedPlugin plugin) {
                                startActivity(plugin.getLaunchIntent());
                            }
                        });
                        break;
                    case 1:
                        loadPlugin("plugin_mywallet", new LoadPlugin() {
                            @Override
                            public void plugin(LoadedPlugin plugin) {
                                Intent i = new Intent();
                                // Coupons live in the wallet plugin, so that plugin is loaded and
                                // its coupon activity is named explicitly rather than using the
                                // plugin's launch intent.
                                i.setClassName("sybeto.huozhu.plugin_mywallet", "sybeto.huozhu.plugin_mywallet.coupons.MyCouponActivity");
                                startActivity(i);
                            }
                        });
                        break;

                    case 2:
                        loadPlugin("plugin_mywallet", new LoadPlugin() {
                            @Override
                            public void plugin(LoadedPlugin plugin) {
                                startActivity(plugin.getLaunchIntent());
                            }
                        });
                        break;
                    case 3:
                        loadPlugin("plugin_driver", new LoadPlugin() {
                            @Override
                            public void plugin(LoadedPlugin plugin) {
                                startActivity(plugin.getLaunchIntent());
                            }
                        });
                        break;
                    case 4://收费标准
                        startActivity(new Intent(context, PriceDetailsActivity.class));
                        break;
                    case 5:
                        loadPlugin("plugin_organizational", new LoadPlugin() {
                            @Override
                            public void plugin(LoadedPlugin plugin) {
                                Intent i = new Intent();
                                i.setClassName("sybeto.huozhu.plugin_organizational", "sybeto.huozhu.plugin_organizational.AdminTransferActivity");
                                startActivity(i);

                            }
                        });
                        break;
                    case 6://代理中心
                        loadPlugin("plugin_usercar", new LoadPlugin() {
                            @Override
                            public void plugin(LoadedPlugin plugin) {
                                try {
                                    // Agent centre uses the same dialog class as the invoice and
                                    // use-car shortcuts; only the from extra differs (plugin_agent
                                    // here).
                                    AppIntent intent = (AppIntent) plugin.getClassLoader()
                                            .loadClass("sybeto.huozhu.plugin_usercar.view.ShowDirectTypeDialog")
                                            .getDeclaredConstructor(Context.class, Context.class)
                                            .newInstance(context, plugin.getPluginContext());

                                    Intent i = new Intent();
                                    i.putExtra("from", "plugin_agent");
                                    intent.startAppActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 7:
                        loadPlugin("plugin_driver", new LoadPlugin() {
                            @Override
                            public void plugin(LoadedPlugin plugin) {
                                Intent intent = null;
                                try {
                                    // The activity class is resolved through the plugin's own
                                    // class loader, because the host class loader cannot see
                                    // plugin classes.
                                    intent = new Intent(context, plugin.getClassLoader().loadClass("sybeto.huozhu.plugin_driver.AddContractorActivity"));
                                    startActivity(intent);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        });

                        break;
                    case 8:
                        loadPlugin("plugin_usercar", new LoadPlugin() {
                            @Override
                            public void plugin(LoadedPlugin plugin) {
                                Intent i = null;
                                try {
                                    // Only ClassNotFoundException is caught here, while the
                                    // contractor case above catches any Exception.
                                    i = new Intent(context, plugin.getClassLoader().loadClass("sybeto.huozhu.plugin_usercar.UserCarOftenRouteActivity"));
                                    startActivity(i);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        break;
                    case 9:
                        startPluginActivity("plugin_organizational");
                        break;
                    case 10:
                        startPluginActivity("plugin_certification");
                        break;
                }
            }

        });
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press; only with the drawer closed does back count
        // toward exiting.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            doubleclickexit();
        }
    }

    /**
     * Exits only when two back presses come less than 2000 ms apart. Example: a press at 10000 ms
     * shows the toast and stores 10000; a press at 11500 ms (1500 ms later) finishes and calls
     * System.exit(0); a press at 12500 ms would only show the toast again and store the new time.
     */
    private void doubleclickexit() {
        if ((System.currentTimeMillis() - exitTime) >= 2000L) {
            Toast.makeText(this, "再按一次退出程序!", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }


    /**
     * Every shortcut re-checks connectivity first and does nothing while offline. The contact,
     * use-car and invoice shortcuts load a plugin first; the others call startPluginActivity
     * directly.
     */
    @OnClick({R.id.main_invoice, R.id.main_driver, R.id.main_order, R.id.main_usecar, R.id.main_wallet, R.id.tv_contactor, R.id.iv_contactor, R.id.tv_setting, R.id.iv_setting, R.id.main_user_menu_top})
    public void onViewClicked(View view) {
        checkPermission();
        if (!isCanLoad)
            return;
        switch (view.getId()) {

            case R.id.main_user_menu_top:
                loadPlugin("plugin_me", new LoadPlugin() {
                    @Override
                    public void plugin(LoadedPlugin plugin) {
                        startActivity(plugin.getLaunchIntent());
                    }
                });
                break;
            case R.id.iv_contactor:
            case R.id.tv_contactor:
                loadPlugin("plugin_certification", new LoadPlugin() {
                    @Override
                    public void plugin(LoadedPlugin plugin) {
                        Intent i = new Intent();
                        i.setClassName("sybeto.huozhu.plugin_certification", "sybeto.huozhu.plugin_certification.service.ContactCenterActivity");
                        startActivity(i);

                    }
                });
                break;
            case R.id.tv_setting:
            case R.id.iv_setting:
                startPluginActivity("plugin_setting");
                break;
            case R.id.main_order:
                startPluginActivity("plugin_orderlist");
                break;
            case R.id.main_usecar:
                loadPlugin("plugin_usercar", new LoadPlugin() {
                    @Override
                    public void plugin(LoadedPlugin plugin) {
                        // Use-car opens the shared dialog with from=plugin_usercar, through
                        // ShowEnterpriseType.
                        ShowEnterpriseType(plugin);
                    }
                });

                break;
            case R.id.main_wallet:
                startPluginActivity("plugin_wallet");
                break;
            case R.id.main_driver:
                startPluginActivity("plugin_driver");
                break;
            case R.id.main_invoice:
                loadPlugin("plugin_usercar", new LoadPlugin() {
                    @Override
                    public void plugin(LoadedPlugin plugin) {
                        try {
                            AppIntent intent = (AppIntent) plugin.getClassLoader()
                                    .loadClass("sybeto.huozhu.plugin_usercar.view.ShowDirectTypeDialog")
                                    .getDeclaredConstructor(Context.class, Context.class)
                                    .newInstance(context, plugin.getPluginContext());

                            Intent i = new Intent();
                            // Invoicing reuses the use-car plugin's dialog class, with only the
                            // from extra changed to plugin_invoice.
                            i.putExtra("from", "plugin_invoice");
                            intent.startAppActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                break;
        }
    }

    /**
     * Creates the plugin's dialog class through runOnUiThread, so it runs on the main thread even
     * if the plugin-load callback does not; on the main thread it runs at once. Reflection
     * failures are printed and ignored.
     */
    private void ShowEnterpriseType(LoadedPlugin plugin) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppIntent intent = (AppIntent) plugin.getClassLoader()
                            .loadClass("sybeto.huozhu.plugin_usercar.view.ShowDirectTypeDialog")
                            .getDeclaredConstructor(Context.class, Context.class)
                            .newInstance(context, plugin.getPluginContext());

                    Intent i = new Intent();
                    i.putExtra("from", "plugin_usercar");
                    intent.startAppActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a check has found a connection. It refreshes the dot and the enterprise
        // status, shows the cached avatar at once, then reloads user info to update the amount and
        // the cached fields.
        if (isCanLoad) {
            getUnreadMsg();
            getEnterpriseStatus();
            if (!StringUtils.isEmpty((String) SharedPreferencesUtil.getData(context, "head_img", "")))
                GlideHelper.displayCricleImage(context, (String) SharedPreferencesUtil.getData(context, "head_img", ""), head_img);
            // The response updates only the amount text and the cache; the avatar set above comes
            // from the previous cached value, and the new one is used on the next resume.
            OkGo.<UserInfoModel>post(MainApi.URL_GET_USERINFO)
                    .execute(new AesCallBack<UserInfoModel>(context, false) {
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<UserInfoModel> response) {
                            super.onSuccess(response);
                            mainMoney.setText("￥" + response.body().getSurplus_quota());
                            SharedPreferencesUtil.saveData(context, "role", response.body().getRole());
                            SharedPreferencesUtil.saveData(context, "name", response.body().getName());
                            SharedPreferencesUtil.saveData(context, "mobile", response.body().getMobile());
                            SharedPreferencesUtil.saveData(context, "head_img", response.body().getHead_img());
                            SharedPreferencesUtil.saveData(context, "mobile", response.body().getMobile());
                            SharedPreferencesUtil.saveData(context, "job_number", response.body().getJob_number());
                            SharedPreferencesUtil.saveData(context, "department_name", response.body().getDepartment_name());
                            SharedPreferencesUtil.saveData(context, "enterprise_name", response.body().getEnterprise_name());

                        }


                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wires the @BindView fields and the @OnClick handler; before this call they are null and
        // do nothing.
        ButterKnife.bind(this);

    }

    @Override
    public int getResId() {
        return R.layout.drawer_layout;
    }

    @Override
    public BasePresenter initPresenter() {
        // No presenter is supplied; the activity makes its own network requests.
        return null;
    }
}
