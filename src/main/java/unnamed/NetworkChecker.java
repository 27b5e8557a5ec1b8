/*
 * Wraps the connectivity service in a public final field that SearchHub uses for its network
 * check.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Holds the connectivity service that SearchHub asks for the active network.
 */
public final class NetworkChecker {
    public final ConnectivityManager connectivityManager;

    /**
     * Of the three arguments, only the connectivity manager is kept.
     */
    public NetworkChecker(Context context, ConnectivityManager connectivityManager, Activity activity) {
        this.connectivityManager = connectivityManager;
    }
}
