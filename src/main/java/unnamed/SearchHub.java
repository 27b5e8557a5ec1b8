/*
 * Keeps one shared search hub for looking up tracks through one of four numbered search engines.
 * Most of its state is static: the single instance, the current engine, a cache of engines by
 * number, the database helper and the dialog theme. initialize checks the network, builds the
 * instance once and picks the engine. Building the instance also starts a background download of a
 * remote config. fetchTracks searches only while AdConfig reports authorization; otherwise it
 * shows a stored promo and an error dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.rentedex.mp3lib.exceptions.Mp3LibParsingException;
import com.rentedex.mp3lib.exceptions.UnKnownSearchEngine;
import com.rentedex.mp3lib.model.Tracks;
import com.rentedex.mp3lib.utils.PreviewDownloadMP3;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class SearchHub {
    /**
     * Read by querySuggestions and fetchTracks, so both need a successful initialize first; until
     * then it is null.
     */
    private static Mp3Engine currentEngine = null;
    private static SearchHub     instance      = null;
    private static DatabaseHelper     dbHelper   = null;
    private static int dialogTheme;
    private String downloadFolder = null;
    /**
     * Engines cached by their number, so repeated initialize calls with the same number reuse one
     * engine object.
     */
    private static SparseArray<Mp3Engine> engines = new SparseArray<Mp3Engine>();

    /**
     * Runs only from the first initialize call that gets past the network check. The config task
     * runs asynchronously, so initialize returns before the remote config has been applied.
     */
    private SearchHub(Activity activity, String downloadFolder, int dialogTheme) {
        this.downloadFolder  = downloadFolder;
        SearchHub.dialogTheme = dialogTheme;
        StartAppHelper.getInstance(activity);
        dbHelper = new DatabaseHelper(activity, ResourceUtil.getDatabaseName(activity), ResourceUtil.getDatabaseVersion(activity));
        new TrackCache(activity).init();
        new ConfigLoadTask(activity).execute();
    }

    public static List<String>querySuggestions(String query) {
        return currentEngine.suggest(query);
    }
    /**
     * Returns null on no network or when StartAppHelper.canInitialize is false, and throws for an
     * engine number outside 0 to 3; callers must handle all three.
     */
    public static SearchHub initialize (Activity activity, int engine, String downloadFolder,
                                     int dialogTheme) throws UnKnownSearchEngine {
        // Only the connectivity manager from the NetworkChecker is used here, to read the active
        // network.
        NetworkInfo activeNetworkInfo = new NetworkChecker(activity,
                (ConnectivityManager) activity
                        .getSystemService(Context.CONNECTIVITY_SERVICE),
                activity).connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, and it counts as disconnected.
        boolean isNetworkConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (!isNetworkConnected) {
            DialogHelper.showDialogInternal(ResourceUtil.getResourceString(activity, "string", "yt_connection_error_title"),
                    ResourceUtil.getResourceString(activity, "string", "yt_connection_error_msg"), activity);
            // Nothing is built and the current engine is not changed.
            return null;
        }
        // Only the first successful call builds the instance. downloadFolder and dialogTheme passed
        // on later calls are ignored.
        if (instance == null) {
            instance = new SearchHub(activity, downloadFolder, dialogTheme);
        }
        StartAppHelper.getInstance(activity);
        // By this point the instance may already exist and its config task may be running;
        // returning null here also leaves the engine unchanged.
        if (!StartAppHelper.canInitialize(activity)) {
            return null;
        }
        // Held so the default branch can restore it.
        Mp3Engine previous = currentEngine;
        currentEngine = engines.get(engine);
        if (currentEngine == null) {
            // Example: the first initialize(a, 2, ...) finds nothing at key 2, creates the engine,
            // caches it and saves its name. A second call with 2 takes the else branch and saves
            // nothing.
            switch (engine) {
            case 0:
                currentEngine = new Mp3SkullEngine();
                break;
            case 1:
                currentEngine = new HulkShareEngine();
                break;
            case 2:
                currentEngine = new SoundBoulEngine();
                break;
            case 3:
                currentEngine = new GoEarEngine();
                break;
            default:
                // The lookup just set currentEngine to null; the engine chosen before stays current.
                currentEngine = previous;
                throw new UnKnownSearchEngine(" Engine : " + engine);
            }
            engines.put(engine, currentEngine);
            // The engine name is saved under key 0 only when a new engine is created, not on a
            // cache hit.
            ResourceUtil.saveValue(activity, 0, currentEngine.getName());
        } else {
            currentEngine = engines.get(engine);
        }
        return instance;
    }

    /**
     * Static, so it works without the instance and takes the folder from each caller.
     */
    public static void showPreviewDialog(Activity activity, int trackIndex, String downloadFolder) throws IOException {
        PreviewDownloadMP3.getInstance(activity).showPreviewDownloadDailog(activity, trackIndex, downloadFolder);
    }

    /**
     * An inner class, started only by the constructor. It fetches the remote JSON off the main
     * thread and then checks authorization on the main thread.
     */
    final class ConfigLoadTask extends AsyncTask<String, Void, Void> {
        private Activity activity;
        public ConfigLoadTask(Activity activity){
            this.activity = activity;
        }
        private Void loadConfig() {
            String content = ResourceUtil.downloadString(AdConfig.getConfigUrl(activity));
            // When ResourceUtil.isEmpty reports the download empty, nothing is parsed and AdConfig
            // keeps its current state.
            boolean isValid = !ResourceUtil.isEmpty(content);
            if(isValid) {
                try {
                    PromoItemDao promoItemDao = new PromoItemDao(activity);
                    JSONObject json = new JSONObject(content);
                    if (json.has("config")) {
                        JSONObject config = json.getJSONObject("config");
                        int frequency;
                        String authorization;
                        // A missing "auth" key sets authorization to "Y".
                        if (config.has("auth")) {
                            authorization = config.getString("auth");
                        } else {
                            authorization = "Y";
                        }
                        AdConfig.setAuth(authorization);
                        // Example: {"config":{"numAdsMod":3}} sets auth "Y" and frequency 3;
                        // without "numAdsMod" the current frequency is kept.
                        if (config.has("numAdsMod")) {
                            frequency = config.getInt("numAdsMod");
                        } else {
                            frequency = StartAppHelper.startAppFrequency;
                        }
                        StartAppHelper.startAppFrequency = frequency;
                    }

                    // Each missing promo field becomes an empty string rather than null.
                    if (json.has("promo")) {
                        JSONObject promo = json.getJSONObject("promo");
                        PromoItem promoItem = new PromoItem();
                        String url;
                        if (promo.has("u")) {
                            url = promo.getString("u");
                        } else {
                            url = "";
                        }
                        promoItem.url = url;

                        String title;
                        if (promo.has("t")) {
                            title = promo.getString("t");
                        } else {
                            title = "";
                        }
                        promoItem.title = title;
                        String imgUrl;
                        if (promo.has("img")) {
                            imgUrl = promo.getString("img");
                        } else {
                            imgUrl = "";
                        }
                        promoItem.img = imgUrl;

                        String desc;
                        if (promo.has("desc")) {
                            desc = promo.getString("desc");
                        } else {
                            desc = "";
                        }
                        promoItem.description = desc;

                        //check for valid promo
                        if (!ResourceUtil.isPackageInstalled(activity, promoItem.url.split("id=")[1])) {
                            List<PromoItem> items = new ArrayList<PromoItem>();
                            items.add(promoItem);
                            // Which of the two DAO writes runs depends on what fillFromUrl
                            // returns; replaceAll gets a one-item list.
                            if (promoItemDao.fillFromUrl(promoItem, promoItem.url)) {
                                promoItemDao.updateItem(promoItem);
                            } else {
                                promoItemDao.replaceAll(items);
                            }
                            if (!ResourceUtil.isEmpty(promoItem.img)) {
                                //check for already downloaded promo images
                                boolean isPromoImageExists = new File(ResourceUtil.getPromoImageDir(activity),
                                        ResourceUtil.toFileName(promoItem.title)).exists();
                                if (!isPromoImageExists)
                                    ResourceUtil.downloadPromoImage(activity, promoItem.title, promoItem.img);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }


        @Override
        protected Void doInBackground(String... strings) {
            return loadConfig();
        }
        @Override
        protected void onPostExecute(Void result) {
            // Runs after the load whether or not it succeeded, so an earlier unauthorized state
            // also shows the promo and the dialog.
            if (!AdConfig.isAuthorized()) {
                PromoItemDao promoItemDao = new PromoItemDao(activity);
                // Only the first item of the filtered list is shown.
                List<PromoItem> promoItemList = promoItemDao.findItemsExcluding(AdConfig.getPromoFilter(activity));
                if (promoItemList != null && !promoItemList.isEmpty()) {
                    ResourceUtil.showPromo(activity, promoItemList.get(0));
                }
                DialogHelper.showDialogInternal(ResourceUtil.getResourceString(activity, "string", "yt_server_auth_failed_title"),
                        ResourceUtil.getResourceString(activity, "string", "yt_server_auth_failed_msg"), activity);
            }
        }
    }

    /**
     * Appends to toList without clearing it, copying id, name and the three icon URLs of each
     * track.
     */
    private static void convertToTracks(List<Mp3Track> fromList,
                                        List<Tracks> toList) {
        Tracks track;
        for (Mp3Track mp3Track : fromList) {
            track = new Tracks();
            track.setId(mp3Track.id);
            track.setName(mp3Track.name);
            track.setsIconUrl(mp3Track.smallIconUrl);
            track.setmIconUrl(mp3Track.mediumIconUrl);
            track.setlIconUrl(mp3Track.largeIconUrl);
            toList.add(track);
        }
    }

    /**
     * Needs the constructor to have run; dbHelper is null before that.
     */
    public static SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }
    public static int getDialogTheme() {
        // Set by the constructor, so it reflects the theme from the first successful initialize.
        return dialogTheme;
    }
    public final String getDownloadFolder() {
        return downloadFolder;
    }
    /**
     * Returns an empty list when the engine finds nothing, but null when not authorized. Callers
     * can tell a failed authorization from an empty result.
     */
    public final List<Tracks> fetchTracks(Activity parentActivity, String trackName)
            throws IOException, SocketTimeoutException, Mp3LibParsingException {
        List<Tracks> mp3Tracks;
        boolean configValid = AdConfig.isAuthorized();
        if(configValid) {
            List<Mp3Track> searchedMP3Tracks = currentEngine.search(trackName);
            TrackCache trackCache = new TrackCache(parentActivity);
            // Only non-empty results are cached, so an empty search leaves earlier cached tracks
            // alone.
            if (searchedMP3Tracks != null && !searchedMP3Tracks.isEmpty()){
                trackCache.save(searchedMP3Tracks);
            }
            mp3Tracks = new ArrayList<Tracks>();
            if (searchedMP3Tracks != null && !searchedMP3Tracks.isEmpty())
                convertToTracks(searchedMP3Tracks,mp3Tracks);
            return mp3Tracks;
        }else {
            // Same promo and dialog path as ConfigLoadTask.onPostExecute, run here on each
            // unauthorized search.
            PromoItemDao promoItemDao = new PromoItemDao(parentActivity);
            List<PromoItem> promoItemList = promoItemDao.
                    findItemsExcluding(AdConfig.getPromoFilter(parentActivity));
            if(promoItemList != null && !promoItemList.isEmpty())
                ResourceUtil.showPromo(parentActivity, promoItemList.get(0));
            DialogHelper.showDialogInternal(ResourceUtil.getResourceString(parentActivity, "string",
                    "yt_server_auth_failed_title"), ResourceUtil.getResourceString(parentActivity, "string",
                    "yt_server_auth_failed_msg"), parentActivity);
            return null;
        }
    }

    public final void showPreview(final Activity activity, int trackIndex) throws IOException {
        // Uses the folder kept from construction, unlike showPreviewDialog, which takes its own.
        PreviewDownloadMP3.getInstance(activity).showPreviewDownloadDailog(activity, trackIndex, downloadFolder);
    }

}
