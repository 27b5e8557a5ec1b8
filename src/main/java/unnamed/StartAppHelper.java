/*
 * Sets up the ad SDK once and mixes ads and an in-app promo into user actions. getInstance builds
 * the single instance, whose constructor runs canInitialize checks (provider classes present,
 * stored SDK ids not conflicting, required activities declared, manifest keys matching) before
 * initializing the SDK and loading a first ad. AdReadyListener updates the shared adReady flag as
 * loads finish, and trackAction uses it with the static showCount to decide when to show an ad and
 * when to reload. When a check fails, a dialog explains it and startAppAd stays null, so
 * trackAction never attempts ads.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class StartAppHelper {

	/**
	 * Set by AdReadyListener callbacks and cleared by trackAction right after an ad is shown.
	 */
	public static boolean adReady = false;
	private static String appId = "YOUR_STARTAPP_APP_ID";
	/**
	 * Selects the class hasAdClass probes for; any value other than the two other recognized names
	 * checks for the SDK's List3DActivity.
	 */
	private static String adProvider = "startapp";
	private static String devId = "YOUR_STARTAPP_DEV_ID";
	private static StartAppHelper instance;
	private StartAppAd startAppAd;
	/**
	 * trackAction attempts an ad whenever showCount, before its increment, is a multiple of this
	 * value.
	 */
	public static int startAppFrequency = 2;
	/**
	 * Static and only ever incremented, so it counts every trackAction call for the life of the
	 * process.
	 */
	private static int showCount = 0;

	private StartAppHelper(final Activity activity) {
		if (!StartAppHelper.canInitialize(activity)) {
			return;
		}
		try {
			
			// Exceptions from SDK setup are only printed, which can leave startAppAd null or
			// without a loaded ad.
			StartAppSDK.init(activity, devId, appId, true);
	        this.startAppAd = new StartAppAd(activity);
	        this.startAppAd.loadAd(new AdReadyListener());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the activity from the first call is used; later calls return the same instance whatever
	 * activity they pass.
	 */
	public static StartAppHelper getInstance(final Activity activity) {
		if (StartAppHelper.instance == null) {
			StartAppHelper.instance = new StartAppHelper(activity);
		}
		return StartAppHelper.instance;
	}
	
	/**
	 * Loading the class by name shows whether the provider's library is on the classpath; any
	 * exception yields false.
	 */
	private static boolean hasAdClass() {
		String adClassName;
		if (adProvider.equalsIgnoreCase("revmob")) {
			adClassName = "com.revmob.ads.fullscreen.FullscreenActivity";
		}
		else if (adProvider.equalsIgnoreCase("mobilecore")) {
			adClassName = "com.ironsource.mobilcore.MobileCoreReport";
		}
		else {
			adClassName = "com.startapp.android.publish.list3d.List3DActivity";
		}
		try {
	        Class.forName(adClassName);
	        return true;
	    } catch (Exception e) {
	    }
		return false;
	}
	
	private static boolean hasAppWallActivity(final Context applicationContext) {
		boolean declared = false;
		final PackageManager packageManager = applicationContext.getPackageManager();
		try {
			// The activity must be declared in the manifest; a missing class also yields false.
			if (packageManager.queryIntentActivities(new Intent(applicationContext, Class.forName("com.startapp.android.publish.AppWallActivity")), PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
				declared = true;
			}
		}
		catch (Exception ex) {}
		return declared;
	}
	
	public static boolean canInitialize(final Activity activity) {
		if (!hasAdClass()) {
			DialogHelper.showDialog(ResourceUtil.getResourceId(activity, "string", "yt_initialize_failed_title"), ResourceUtil.getResourceId(activity, "string", "yt_startapp_jar_err"), activity);
			return false;
		}
		// A stored id that is non-empty and differs from devId or appId blocks initialization; an
		// empty stored value passes.
		final SharedPreferences sharedPreferences = activity.getSharedPreferences("com.startapp.android.publish", Context.MODE_PRIVATE);
		final String storedDevId = sharedPreferences.getString("shared_prefs_devId", "");
		if (storedDevId.length() > 0 && storedDevId.compareTo(StartAppHelper.devId) != 0) {
			DialogHelper.showDialog(ResourceUtil.getResourceId(activity, "string", "yt_initialize_failed_title"), ResourceUtil.getResourceId(activity, "string", "yt_startapp_conflict_err"), activity);
			return false;
		}
		final String storedAppId = sharedPreferences.getString("shared_prefs_appId", "");
		if (storedAppId.length() > 0 && storedAppId.compareTo(StartAppHelper.appId) != 0) {
			DialogHelper.showDialog(ResourceUtil.getResourceId(activity, "string", "yt_initialize_failed_title"), ResourceUtil.getResourceId(activity, "string", "yt_startapp_conflict_err"), activity);
			return false;
		}
		// Both AppWallActivity and List3DActivity must resolve through the package manager.
		if (!hasAppWallActivity(activity) || !hasList3DActivity(activity)) {
			DialogHelper.showDialog(ResourceUtil.getResourceId(activity, "string", "yt_initialize_failed_title"), ResourceUtil.getResourceId(activity, "string", "yt_startapp_activity_err"), activity);
			return false;
		}
		if (hasKeyConflict(activity)) {
			DialogHelper.showDialog(ResourceUtil.getResourceId(activity, "string", "yt_initialize_failed_title"), ResourceUtil.getResourceId(activity, "string", "yt_startapp_conflict_err"), activity);
			return false;
		}
		return true;
	}
	
	private static boolean hasList3DActivity(final Context applicationContext) {
		boolean declared = false;
		final PackageManager packageManager = applicationContext.getPackageManager();
		try {
			if (packageManager.queryIntentActivities(new Intent(applicationContext, Class.forName("com.startapp.android.publish.list3d.List3DActivity")), PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
				declared = true;
			}
		}
		catch (Exception ex) {}
		return declared;
	}
	
	// The "key_app_2" meta-data, when present, must be "devId,appId"
	private static boolean hasKeyConflict(final Activity activity) {
		try {
			String keys = MetaDataReader.readMetaData(activity, "key_app_2");
			boolean conflict = false;
			if (!ResourceUtil.isEmpty(keys)) {
				if (!(StartAppHelper.devId + "," + StartAppHelper.appId).equalsIgnoreCase(keys)) {
					conflict = true;
				}
			}
			return conflict;
		}
		catch (Exception ex) {
			Logger.log(StartAppHelper.class, "Failed to load meta-data, NameNotFound: " + ex.getMessage());
		}
		return false;
	}
	
	/**
	 * With startAppFrequency 2, showCount 0, 2, 4… trigger an ad attempt, unless SDK setup left no
	 * ad. If none is ready, a new load starts instead.
	 */
	public final void trackAction(final Activity activity, final String name) {
		ResourceUtil.trackEvent(activity, 2, name);
		// the count is checked before it is incremented
		if (StartAppHelper.showCount++ % StartAppHelper.startAppFrequency == 0 && this.startAppAd != null) {
			ResourceUtil.trackEvent(activity, 5, name);
			// A shown ad is used up: the flag is cleared and a new load starts, so the next
			// attempt depends on AdReadyListener reporting success.
			if (StartAppHelper.adReady) {
				this.startAppAd.showAd();
				StartAppHelper.adReady = false;
				this.startAppAd.loadAd(new AdReadyListener());
			}
			else {
				// No ad is ready, so this attempt shows nothing and only requests another load.
				this.startAppAd.loadAd(new AdReadyListener());
			}
		}
		// showCount is already incremented here, so the promo check runs only on the second
		// trackAction call ever: calls one and two leave it at 1 and 2. This check does not depend
		// on startAppAd.
		if (StartAppHelper.showCount == 2) {
			final PromoItem nextPromo = new PromoItemDao(activity).findNextPromo(AdConfig.getPromoFilter(activity));
			if (nextPromo != null) {
				ResourceUtil.trackEvent(activity, 3, name);
				ResourceUtil.showPromo(activity, nextPromo);
			}
		}
	}
}
