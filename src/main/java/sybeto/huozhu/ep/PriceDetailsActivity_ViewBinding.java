/*
 * Connects four view fields of a price-details screen to views found by ID in its layout, and
 * clears them again later. The constructor fills the fields. unbind may run only once, and after
 * it the fields are null.
 */
package sybeto.huozhu.ep;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PriceDetailsActivity_ViewBinding implements Unbinder {
  private PriceDetailsActivity target;

  @UiThread
  public PriceDetailsActivity_ViewBinding(PriceDetailsActivity target) {
    // Uses the window's decor view as the search root, so every bound view must sit somewhere in
    // the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PriceDetailsActivity_ViewBinding(PriceDetailsActivity target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing or the view has another class, and the quoted text
    // names the field in that error.
    target.priceWebView = Utils.findRequiredViewAsType(source, R.id.priceWebView, "field 'priceWebView'", WebView.class);
    target.centerImgPrice = Utils.findRequiredViewAsType(source, R.id.center_img_price, "field 'centerImgPrice'", ImageView.class);
    target.centerTxtPrice = Utils.findRequiredViewAsType(source, R.id.center_txt_price, "field 'centerTxtPrice'", TextView.class);
    target.centerImg = Utils.findRequiredViewAsType(source, R.id.center_img, "field 'centerImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PriceDetailsActivity target = this.target;
    // A second unbind fails here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.priceWebView = null;
    target.centerImgPrice = null;
    target.centerTxtPrice = null;
    target.centerImg = null;
  }
}
