package sybeto.huozhu;

import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import backend.Backend;
import sybeto.huozhu.core.net.Api;
import sybeto.huozhu.core.utils.SharedPreferencesUtil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the backend stand-in on Api.BaseUrl's port, waiting on the main looper, logging in. */
public final class Support {
    public static final String TOKEN = "token-demo-1";
    private static long clock;

    static {
        try {
            Backend.start(URI.create(Api.BaseUrl).getPort());
        } catch (BindException e) {
            // already serving in this JVM
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new test starts its clock again: move it past every earlier test's, so the static 1 s repeat guards don't drop its calls. */
    public static void fresh() {
        clock += 600;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(clock));
    }

    public static void login() {
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "token", TOKEN);
    }

    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets background work and posted tasks run for the given time. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        SystemClock.uptimeMillis();
    }
}
