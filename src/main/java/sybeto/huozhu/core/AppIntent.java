package sybeto.huozhu.core;

import android.content.Intent;

/**
 * A class of a plug-in that starts its own screens; the host hands it an intent with extras.
 */
public interface AppIntent {
    void startAppActivity(Intent intent);
}
