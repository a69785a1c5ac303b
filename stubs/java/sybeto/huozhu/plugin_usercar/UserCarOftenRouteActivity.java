// Stand-in for the use-car plug-in's UserCarOftenRouteActivity screen.
package sybeto.huozhu.plugin_usercar;

import android.app.Activity;

public class UserCarOftenRouteActivity extends Activity {
}
