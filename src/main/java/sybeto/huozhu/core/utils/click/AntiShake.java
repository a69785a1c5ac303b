package sybeto.huozhu.core.utils.click;

import android.os.SystemClock;

import java.util.WeakHashMap;
import java.util.Map;

/**
 * Tells a repeat: the same key (equals) checked again within 1000 ms. Keys are held weakly.
 */
public class AntiShake {
    private static final Map<Object, Long> lastChecks = new WeakHashMap<>();

    /**
     * @return true for a repeat (the caller drops it); otherwise records the key and returns false
     */
    public static synchronized boolean check(Object key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastChecks.get(key);
        // A clock that went back (a new process clock) does not count as a repeat.
        if (last != null && now >= last && now - last < 1000) {
            return true;
        }
        lastChecks.put(key, now);
        return false;
    }
}
