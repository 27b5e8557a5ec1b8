/*
 * Records in the shared StartAppHelper.adReady flag whether the latest ad load succeeded, which
 * trackAction reads before showing an ad.
 */
package unnamed;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

public final class AdReadyListener implements AdEventListener
{
    public final void onFailedToReceiveAd(final Ad ad) {
        StartAppHelper.adReady = false;
    }
    
    public final void onReceiveAd(final Ad ad) {
        StartAppHelper.adReady = true;
    }
}
