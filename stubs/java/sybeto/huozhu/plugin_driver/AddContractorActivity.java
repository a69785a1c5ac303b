// Stand-in for the driver plug-in's AddContractorActivity screen.
package sybeto.huozhu.plugin_driver;

import android.app.Activity;

public class AddContractorActivity extends Activity {
}
