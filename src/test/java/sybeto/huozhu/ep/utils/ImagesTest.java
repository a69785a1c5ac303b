package sybeto.huozhu.ep.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.didi.virtualapk.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Consumer;

import sybeto.huozhu.Support;
import sybeto.huozhu.ep.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
    static final int IMG = R.drawable.ic_menu_me, BLUE = 0xff3f51b5; // a solid square
    Activity a;

    // loads into a 48 px view; returns the corner pixel drawn (the centre must be the image)
    int corner(Consumer<ImageView> load) {
        ImageView v = new ImageView(a);
        a.setContentView(v, new ViewGroup.LayoutParams(48, 48));
        load.accept(v);
        Support.waitFor(() -> v.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap b = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        assertEquals(BLUE, b.getPixel(24, 24));
        return b.getPixel(0, 0);
    }

    @Test
    public void glideHelperShowsUrlResourceAndFileImages() throws Exception {
        Support.fresh();
        a = Robolectric.buildActivity(Activity.class).setup().get();
        File f = new File(a.getCacheDir(), "img.png");
        Files.copy(a.getResources().openRawResource(IMG), f.toPath());
        String url = Uri.fromFile(f).toString();
        assertEquals(0, corner(v -> GlideHelper.displayCricleImage(a, url, v)));
        assertEquals(0, corner(v -> GlideHelper.displayCricleImage(a, IMG, v)));
        assertEquals(BLUE, corner(v -> GlideHelper.displayImage(a, url, v)));
        assertEquals(BLUE, corner(v -> GlideHelper.displayImage(a, IMG, v)));
        assertEquals(BLUE, corner(v -> GlideHelper.displayImage(a, f, v)));
        ImageView v = new ImageView(a);
        GlideHelper.displayCricleImage(null, url, v);
        GlideHelper.displayImage(a, f, null);
        assertNull(v.getDrawable());
    }

    @Test
    public void drawableIdComesFromTheLoadedPushPlugin() throws Exception {
        Support.fresh();
        a = Robolectric.buildActivity(Activity.class).setup().get();
        // PluginManager keeps its plug-ins between tests: an empty one for the not-loaded case
        Field instance = PluginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object loaded = instance.get(null);
        instance.set(null, null);
        try {
            assertEquals(0, ResourceUtils.getDrawableResource(a, "push_icon"));
        } finally {
            instance.set(null, loaded);
        }
        PluginManager.getInstance(a).loadPlugin(new File("target/assets/plugin_push.apk"));
        int id = ResourceUtils.getDrawableResource(a, "push_icon");
        assertEquals("push_icon", PluginManager.getInstance(a).getLoadedPlugin("sybeto.huozhu.plugin_push")
                .getPluginContext().getResources().getResourceEntryName(id));
        assertEquals(0, ResourceUtils.getDrawableResource(a, "no_icon"));
    }
}
