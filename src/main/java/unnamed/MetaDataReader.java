/*
 * Reads one string value from the host app's manifest meta-data through the package manager.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class MetaDataReader {

    /**
     * The application's meta-data value for key, or null when the manifest has none.
     */
    public static String readMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        // The lookup is for the app's own package. A NameNotFoundException is passed on to the
        // caller and is not caught here.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        return info.metaData == null ? null : info.metaData.getString(key);
    }
}
