/*
 * Runs the SDK end to end in one test: it starts the loopback sites server, makes AsyncTasks run
 * inline and gives MediaPlayer sources a length, then searches from a real Activity, previews the
 * first result, clicks the dialog's download button and prints what DownloadManager has queued.
 * The main looper is idled after each step so that posted work and the dialog exist before they
 * are read.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.rentedex.mp3lib.LegacyStorageRequest;
import com.rentedex.mp3lib.MP3SDK;
import com.rentedex.mp3lib.model.Tracks;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sites.SitesServer;

/**
 * The library's example: a host Activity that searches, previews the first track and downloads it,
 * run under Robolectric against the stand-ins in stubs/. Engine and query come from -Dengine and
 * -Dquery (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyStorageRequest.class)
public class Example {

    /** An app's Activity using the SDK. */
    public static class HostActivity extends Activity {
        MP3SDK sdk;

        List<Tracks> search(String engine, String query) throws Exception {
            // The engine name becomes its position in this list, so GoEar gives 3; a name not in
            // the list gives -1, which is passed on unchanged.
            sdk = MP3SDK.getInstance(this, Arrays.asList("Mp3Skull", "HulkShare", "SoundBoul", "GoEar").indexOf(engine),
                    "/MyMusic/");
            System.out.println("Suggestions: " + sdk.getSearchSuggestion(this, query));
            return sdk.searchMP3Tracks(this, query);
        }
    }

    @Test
    public void run() throws Exception {
        SitesServer sites = SitesServer.start();
        // AsyncTask work then runs on the calling thread, so it has finished when the call that
        // started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every data source reports 180000 ms of length and no preparation delay, so a preview
        // prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        List<Tracks> tracks = activity.search(System.getProperty("engine", "GoEar"), System.getProperty("query", "love"));
        // Runs whatever the search posted to the main thread before the results are printed.
        shadowOf(Looper.getMainLooper()).idle();
        if (tracks == null || tracks.isEmpty()) {
            System.out.println("No tracks were found.");
        } else {
            for (Tracks track : tracks) {
                System.out.println("Track: " + track.getName());
            }
            // Index 0 is the first track of the search above.
            activity.sdk.previewOrDownloadMP3(activity, 0);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Ids are looked up by name at run time; getIdentifier gives 0 for a name it does not
            // find.
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(
                    activity.getResources().getIdentifier("mp3title", "id", activity.getPackageName()))).getText());
            dialog.findViewById(activity.getResources().getIdentifier("download", "id", activity.getPackageName()))
                    .performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // An empty query selects every download that has been enqueued.
            Cursor queued = ((DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
            while (queued.moveToNext()) {
                System.out.println("Queued download: " + queued.getString(queued.getColumnIndex("title")) + " from "
                        + queued.getString(queued.getColumnIndex("uri")));
            }
        }
        sites.stop();
    }
}
