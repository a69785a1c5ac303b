/*
 * Loads images into an ImageView through Glide from a URL string, a resource id or a local File,
 * optionally cropped to a circle by GlideCircleTransform. Every method returns without doing
 * anything when the context or the view is null. Only the File overload skips the cross-fade
 * animation. Resource ids go through resourceIdToUri so Glide can load them as ordinary URIs.
 */
package sybeto.huozhu.ep.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class GlideHelper {
    public static final String ANDROID_RESOURCE = "android.resource://";
    public static final String FOREWARD_SLASH = "/";

    /**
     * The null guard matches the other loaders; the circle transform is then applied before the
     * result fades into the view.
     */
    public static void displayCricleImage(Context context, String url,
                                          ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context).load(url)
                .transform(new GlideCircleTransform(context))
                .crossFade()
                .into(imageView);
    }

    public static void displayImage(Context context, String url,
                                    ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context).load(url).crossFade().into(imageView);

    }

    /**
     * 显示 圆形头像 （带动画）
     *
     * @param context
     * @param resId
     * @param imageView
     */
    public static void displayCricleImage(Context context, int resId,
                                          ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context).load(resourceIdToUri(context, resId)).crossFade()
                .transform(new GlideCircleTransform(context))
                .into(imageView);
    }

    /**
     * 显示 头像 （带动画）
     *
     * @param context
     * @param resId
     * @param imageView
     */
    public static void displayImage(Context context, int resId,
                                    ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context).load(resourceIdToUri(context, resId)).crossFade()
                .into(imageView);

    }
    public static void displayImage(Context context, File file, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context).load(file).into(imageView);

    }

    public static Uri resourceIdToUri(Context context, int resourceId) {
        return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + FOREWARD_SLASH + resourceId);
    }
}
