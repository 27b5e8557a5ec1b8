/*
 * Stand-in for StartApp's ad SDK (com.startapp.android.publish): what an ad load reports.
 */
package com.startapp.android.publish;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
