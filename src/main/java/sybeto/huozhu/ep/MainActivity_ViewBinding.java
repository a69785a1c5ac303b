/*
 * Binds MainActivity's drawer, map, text fields and menu views from a source view, and routes
 * clicks on ten views to the activity's onViewClicked with the clicked view as its argument. Each
 * clickable view is also kept in a field of this binding. Because of that, unbind can detach every
 * listener after it clears the activity's fields. Construction must run on the UI thread after the
 * layout exists. unbind may be called once.
 */
package sybeto.huozhu.ep;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * These ten fields keep the clickable views only so that unbind can remove their listeners. Some
   * of them, such as the settings and use-car views, are not stored on the activity at all.
   */
  private View view2131493031;

  private View view2131493032;

  private View view2131492978;

  private View view2131493001;

  private View view2131493002;

  private View view2131493004;

  private View view2131493005;

  private View view2131493006;

  private View view2131493009;

  private View view2131493003;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not the given class. The
    // quoted text names the field in that error.
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    // This view is both stored on the activity and given a click handler, so it is looked up once
    // and then cast separately.
    view = Utils.findRequiredView(source, R.id.iv_contactor, "field 'iv_contactor' and method 'onViewClicked'");
    target.iv_contactor = Utils.castView(view, R.id.iv_contactor, "field 'iv_contactor'", ImageView.class);
    view2131493031 = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick. Every handler
    // here forwards to the same onViewClicked, which has to tell views apart by the view it
    // receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.hostEnterPriseName = Utils.findRequiredViewAsType(source, R.id.host_cisdom_name, "field 'hostEnterPriseName'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.main_wallet, "field 'mainWallet' and method 'onViewClicked'");
    target.mainWallet = Utils.castView(view, R.id.main_wallet, "field 'mainWallet'", TextView.class);
    view2131493032 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_order, "field 'mainOrder' and method 'onViewClicked'");
    target.mainOrder = Utils.castView(view, R.id.main_order, "field 'mainOrder'", LinearLayout.class);
    view2131492978 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_invoice, "field 'mainInvoice' and method 'onViewClicked'");
    target.mainInvoice = Utils.castView(view, R.id.main_invoice, "field 'mainInvoice'", LinearLayout.class);
    view2131493001 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_driver, "field 'mainDriver' and method 'onViewClicked'");
    target.mainDriver = Utils.castView(view, R.id.main_driver, "field 'mainDriver'", LinearLayout.class);
    view2131493002 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mapView = Utils.findRequiredViewAsType(source, R.id.main_mapView, "field 'mapView'", MapView.class);
    target.tvCenterTitle = Utils.findRequiredViewAsType(source, R.id.tv_center_title, "field 'tvCenterTitle'", TextView.class);
    target.mainMoney = Utils.findRequiredViewAsType(source, R.id.main_money, "field 'mainMoney'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    // This view is bound for its click only. No activity field receives it, so the reference held
    // here is the only one the binding keeps.
    view = Utils.findRequiredView(source, R.id.main_usecar, "method 'onViewClicked'");
    view2131493004 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setting, "method 'onViewClicked'");
    view2131493005 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'onViewClicked'");
    view2131493006 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_contactor, "method 'onViewClicked'");
    view2131493009 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_user_menu_top, "method 'onViewClicked'");
    view2131493003 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws, because the target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its hold on the views after the layout is torn down.
    target.drawer = null;
    target.iv_contactor = null;
    target.hostEnterPriseName = null;
    target.mainWallet = null;
    target.mainOrder = null;
    target.mainInvoice = null;
    target.mainDriver = null;
    target.mapView = null;
    target.tvCenterTitle = null;
    target.mainMoney = null;
    target.tvAddress = null;

    // Removing each listener breaks the view's hold on the target through the captured reference.
    // These fields are assigned unconditionally in the constructor, so none of them can be null
    // here on the first unbind.
    view2131493031.setOnClickListener(null);
    view2131493031 = null;
    view2131493032.setOnClickListener(null);
    view2131493032 = null;
    view2131492978.setOnClickListener(null);
    view2131492978 = null;
    view2131493001.setOnClickListener(null);
    view2131493001 = null;
    view2131493002.setOnClickListener(null);
    view2131493002 = null;
    view2131493004.setOnClickListener(null);
    view2131493004 = null;
    view2131493005.setOnClickListener(null);
    view2131493005 = null;
    view2131493006.setOnClickListener(null);
    view2131493006 = null;
    view2131493009.setOnClickListener(null);
    view2131493009 = null;
    view2131493003.setOnClickListener(null);
    view2131493003 = null;
  }
}
