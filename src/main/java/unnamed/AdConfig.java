/*
 * Process-wide ad and promo settings kept in static state. The config url comes from the host's
 * yt_config_url string resource, and the auth flag, once it is set, decides isAuthorized for every
 * caller.
 */
package unnamed;

import android.content.Context;

/**
 * What the remote config decided. Until a config says otherwise the SDK is authorized.
 */
public final class AdConfig {
    /**
     * This field is static, so it outlives any activity. SdkTestBase resets it to "Y" before each
     * test.
     */
    private static String auth = "Y";

    public static String getConfigUrl(Context context) {
        return ResourceUtil.getResourceString(context, "string", "yt_config_url");
    }

    public static void setAuth(String authorization) {
        auth = authorization;
    }

    public static boolean isAuthorized() {
        // Any value other than exactly "Y", null included, counts as refused.
        return "Y".equals(auth);
    }

    /**
     * Promos whose url names the host app's own package are left out.
     */
    public static String getPromoFilter(Context context) {
        return context.getPackageName();
    }
}
