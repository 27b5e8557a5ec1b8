/*
 * Stand-in for StartApp's ad SDK (com.startapp.android.publish): init keeps the ids it is given
 * where the host code looks for them.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    /**
     * returnAds is ignored; StartApp's init switches return ads with it.
     */
    public static void init(Context context, String devId, String appId, boolean returnAds) {
        context.getSharedPreferences("com.startapp.android.publish", 0).edit()
                .putString("shared_prefs_devId", devId).putString("shared_prefs_appId", appId).apply();
    }
}
