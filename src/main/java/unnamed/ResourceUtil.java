/*
 * Static helpers with no state, used across the SDK. Resource lookups resolve names at runtime
 * against the host app's package, so the host must ship every resource that is named. Pages are
 * fetched through Jsoup: fetch lets an IOException through, while downloadString turns any failure
 * into "". Promo images are saved under files/promo with a name built from the title, and
 * showPromo later finds them by building the same name, so both sides must go through toFileName.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.jsoup.Jsoup;

/**
 * Helpers shared by the SDK: resources, settings, downloads, suggestion parsing and promos.
 */
public final class ResourceUtil {

    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource has that name and type, and getResourceString
        // then fails with Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getResourceString(Context context, String type, String name) {
        return context.getString(getResourceId(context, type, name));
    }

    public static String getDatabaseName(Context context) {
        // Every host app gets the same file name, so all of the SDK's tables live in one database
        // per app.
        return "mp3sdk.db";
    }

    public static int getDatabaseVersion(Context context) {
        // DatabaseHelper.onUpgrade does nothing, so raising this number keeps the existing tables
        // as they are.
        return 1;
    }

    public static void saveValue(Context context, int key, String value) {
        // The int key is stored as its decimal text, so key 3 is saved under "3" in the mp3sdk
        // preferences file. apply writes the change in the background.
        context.getSharedPreferences("mp3sdk", Context.MODE_PRIVATE).edit().putString(String.valueOf(key), value).apply();
    }

    public static void trackEvent(Context context, int event, String name) {
        Logger.log(ResourceUtil.class, "event " + event + ": " + name);
    }

    public static void showMessage(Context context, int duration, String message) {
        // duration goes straight to Toast, so it must be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(context, message, duration).show();
    }

    public static boolean isEmpty(String s) {
        // Only null or "" count as empty here. " " is not empty, although isBlank treats it as
        // blank because it trims first.
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String fetch(String url) throws IOException {
        // ignoreContentType lets Jsoup return JSON and plain-text bodies, which it would otherwise
        // reject for not being HTML.
        return Jsoup.connect(url).ignoreContentType(true).execute().body();
    }

    /**
     * The page at url, or "" when it can't be had.
     */
    public static String downloadString(String url) {
        // Any Exception is caught, so a caller can't tell a failed fetch from an empty page.
        try {
            return fetch(url);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Google's suggest answer, JSON or wrapped in a callback: [query, [[suggestion, ...], ...], ...].
     */
    public static List<String> parseSuggestions(String response) throws Exception {
        // The text from the first '[' to the last ']' is cut out, so a callback wrapper is
        // dropped. For example, cb(["lov",[["Love Me Do",0],["Lovely Day",0]]]) gives index 1, and
        // the first string of each entry gives ["Love Me Do","Lovely Day"]. A response with no '['
        // fails inside substring.
        JSONArray entries = new JSONArray(response.substring(response.indexOf('['), response.lastIndexOf(']') + 1))
                .getJSONArray(1);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < entries.length(); i++) {
            list.add(entries.getJSONArray(i).getString(0));
        }
        return list;
    }

    /**
     * HulkShare's autocomplete answer: a line per suggestion, extra fields after a '|'.
     */
    public static List<String> parseHulkSuggestions(String response) {
        List<String> list = new ArrayList<String>();
        // For "Love Me Do|12\n\nLovely Day" the result is ["Love Me Do","Lovely Day"]. A blank
        // line splits to [""], so index 0 always exists, and the isBlank check then drops it.
        for (String line : response.split("\n")) {
            String suggestion = line.split("\\|")[0].trim();
            if (!isBlank(suggestion)) {
                list.add(suggestion);
            }
        }
        return list;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details, because only whether the lookup succeeds
            // matters here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static File getPromoImageDir(Context context) {
        File dir = new File(context.getFilesDir(), "promo");
        // The folder is created on every call, so callers can write into the returned folder
        // straight away.
        dir.mkdirs();
        return dir;
    }

    public static String toFileName(String title) {
        // Each run of non-word characters becomes one underscore, so "Radio Player" becomes
        // "Radio_Player.img".
        return title.replaceAll("\\W+", "_") + ".img";
    }

    public static void downloadPromoImage(Context context, String title, String imageUrl) throws IOException {
        InputStream in = new URL(imageUrl).openStream();
        try {
            // REPLACE_EXISTING overwrites an image saved earlier for the same title. The finally
            // block closes the stream even when the copy fails.
            Files.copy(in, new File(getPromoImageDir(context), toFileName(title)).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
    }

    /**
     * Shows the promo with its saved image, and counts the showing. Its button opens the promo url.
     */
    public static void showPromo(final Activity activity, final PromoItem item) {
        // The image is found by the same toFileName rule that downloadPromoImage used to save it.
        File image = new File(getPromoImageDir(activity), toFileName(item.title));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(item.title)
                .setMessage(item.description).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
                    }
                });
        // When no image was saved, the dialog is shown without an icon.
        if (image.exists()) {
            builder.setIcon(Drawable.createFromPath(image.getPath()));
        }
        builder.show();
        // This runs as soon as the dialog is shown, whatever button is pressed later. The stored
        // count becomes the item's in-memory popupCount plus one, which is why DownloadTest reads
        // 1 after the first showing.
        new PromoItemDao(activity).updatePopupCount(item.url, item.popupCount + 1);
    }
}
