package sybeto.huozhu;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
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
    private static HttpServer server;

    /** A new test starts its clock again: move it past every earlier test's, so the static 1 s repeat guards don't drop its calls. */
    public static void fresh() {
        serve();
        clock += 600;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(clock));
    }

    /**
     * The backend stand-in on Api.BaseUrl's port, served by this sandbox's Backend (a test class of
     * another graphics mode runs in another sandbox, whose Backend holds other data).
     */
    private static void serve() {
        Object running = System.getProperties().get("backend.server");
        if (running != null && running == server) {
            return;
        }
        if (running != null) {
            ((HttpServer) running).stop(0);
        }
        try {
            server = Backend.start(URI.create(Api.BaseUrl).getPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.getProperties().put("backend.server", server);
    }

    public static void login() {
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "token", TOKEN);
    }

    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            step();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets background work and posted tasks run for the given time. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs what is posted to the main looper, then gives background threads 10 ms. */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
