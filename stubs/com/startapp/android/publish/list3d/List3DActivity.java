/*
 * Stand-in for StartApp's ad SDK (com.startapp.android.publish): its list activity, which a host
 * declares in its manifest. It shows nothing.
 */
package com.startapp.android.publish.list3d;

import android.app.Activity;

public class List3DActivity extends Activity {
}
