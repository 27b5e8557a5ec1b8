/*
 * Stand-in for StartApp's ad SDK (com.startapp.android.publish): the activity that shows an ad,
 * which a host declares in its manifest. It shows nothing.
 */
package com.startapp.android.publish;

import android.app.Activity;

public class AppWallActivity extends Activity {
}
