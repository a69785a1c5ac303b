/*
 * Binds AppGuideActivity's pager and its two slide images from a source view, by default the
 * window's decor view. Lookups throw if a required id is missing or has the wrong type. unbind
 * nulls the fields and can run only once.
 */
package sybeto.huozhu.ep;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppGuideActivity_ViewBinding implements Unbinder {
  private AppGuideActivity target;

  @UiThread
  public AppGuideActivity_ViewBinding(AppGuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppGuideActivity_ViewBinding(AppGuideActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.slideBg = Utils.findRequiredViewAsType(source, R.id.slide_bg, "field 'slideBg'", ImageView.class);
    target.slideBar = Utils.findRequiredViewAsType(source, R.id.slide_bar, "field 'slideBar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppGuideActivity target = this.target;
    // A second unbind fails here, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.slideBg = null;
    target.slideBar = null;
  }
}
