/*
 * Stand-in for StartApp's ad SDK (com.startapp.android.publish): an interstitial whose load is
 * ready at once, and whose showing opens the SDK's ad activity. Nothing is fetched.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.content.Intent;

public class StartAppAd extends Ad {
    private final Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void loadAd(AdEventListener listener) {
        listener.onReceiveAd(this);
    }

    public void showAd() {
        context.startActivity(new Intent(context, AppWallActivity.class));
    }
}
