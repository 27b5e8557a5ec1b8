/*
 * Robolectric tests of the download path. A GoEar search fills the cache, a dialog is opened for
 * one position, and its download button queues a DownloadManager request. A shadow records the
 * last queued request and can fake the status row that the SDK reads when a download completes.
 * The tests check the request's url, title, mime type and folder, the ad or promo shown between
 * downloads, and the message the user sees after each outcome. LegacyStorageRequest lets a
 * destination sit in any folder under external storage.
 */
package com.rentedex.mp3lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.AdConfig;
import unnamed.PromoItemDao;
import unnamed.ResourceUtil;

/**
 * Both shadows replace the framework classes for every test in this class.
 */
@Config(shadows = { DownloadTest.ReportingDownloadManager.class, LegacyStorageRequest.class })
public class DownloadTest extends SdkTestBase {

    /** The host's DownloadManager, reporting what a device's would for a finished download. */
    @Implements(DownloadManager.class)
    public static class ReportingDownloadManager extends ShadowDownloadManager {
        /**
         * This is static so tests can set it without holding the shadow instance. While it is
         * null, query falls back to the stock shadow, and searchGoEar resets it to null before
         * each test.
         */
        static Object[] report;
        static DownloadManager.Request lastQueued;

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            // The request is recorded and then passed on to the stock shadow, so getRequestCount
            // still counts it.
            lastQueued = request;
            return super.enqueue(request);
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            if (report == null) {
                return super.query(query);
            }
            // One row with the three columns the SDK reads. The query's id is not looked at, so
            // every query gets this same row.
            MatrixCursor cursor = new MatrixCursor(new String[] { "status", "reason", "local_filename" });
            cursor.addRow(report);
            return cursor;
        }
    }

    private DownloadManager downloads;
    private MP3SDK sdk;

    @Before
    public void searchGoEar() throws Exception {
        ReportingDownloadManager.report = null;
        // Every data source plays as a clip of 180000 ms, three minutes, that is ready with no
        // delay. This way the preview that download() opens can prepare without setting up each
        // url.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(180000, 0));
        downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // "/MyMusic/" becomes the download folder, and the destination checks below rely on it.
        sdk = MP3SDK.getInstance(activity, MP3SDK.MP3_ENGINE_GO_EAR, "/MyMusic/");
        // idle lets the config and promo work started by getInstance finish before the search
        // runs.
        idle();
        // The single letter has to match at least four titles, because the tests download
        // positions 0 to 3.
        sdk.searchMP3Tracks(activity, "o");
    }

    private Dialog download(int position) throws Exception {
        sdk.previewOrDownloadMP3(activity, position);
        return clickDownload();
    }

    private Dialog clickDownload() {
        // Going idle first lets the dialog resolve the link before the click. The third case in
        // downloadQueuesTheResolvedStreamIntoTheFolder skips this step on purpose.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtil.getResourceId(activity, "id", "download")).performClick();
        idle();
        return dialog;
    }

    private String report(int status, int reason) {
        // The values follow the MatrixCursor column order: status, reason, local file name.
        ReportingDownloadManager.report = new Object[] { status, reason, "/sdcard/MyMusic/love_me_do.mp3" };
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        idle();
        // Failures show up as alert dialogs, while success and pause show up as toasts, so only
        // the failure cases use this return value.
        return lastAlertMessage();
    }

    private String string(String name) {
        return ResourceUtil.getResourceString(activity, "string", name);
    }

    @Test
    public void downloadQueuesTheResolvedStreamIntoTheFolder() throws Exception {
        Dialog dialog = download(0);
        // Pressing download closes the dialog.
        assertFalse(dialog.isShowing());
        ShadowDownloadManager.ShadowRequest request = shadowOf(ReportingDownloadManager.lastQueued);
        // The queued uri is the resolved file, not the track's page link.
        assertEquals("http://www.goear.com/files/101.mp3", request.getUri().toString());
        // The title comes from "Love Me Do", lowercased with its spaces turned into underscores,
        // plus ".mp3".
        assertEquals("love_me_do.mp3", request.getTitle().toString());
        assertEquals("audio/mpeg", request.getMimeType().toString());
        assertTrue(request.getDestination().getPath().endsWith("/MyMusic/love_me_do.mp3"));

        // An empty folder argument makes the download fall back to the /MP3Sdk/ folder.
        sdk.previewOrDownloadMP3(activity, 1, "");
        clickDownload();
        assertTrue(shadowOf(ReportingDownloadManager.lastQueued).getDestination().getPath().endsWith("/MP3Sdk/lovely_day.mp3"));

        // Download pressed before the dialog has resolved the link.
        sdk.previewOrDownloadMP3(activity, 2);
        // The click happens before any idle, so the link is not resolved yet and the request
        // carries the unresolved action url.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getResourceId(activity, "id", "download")).performClick();
        idle();
        assertEquals("http://www.goear.com/action/sound/get/103", shadowOf(ReportingDownloadManager.lastQueued).getUri().toString());
    }

    @Test
    public void everyThirdDownloadShowsAnAdAndTheSecondThePromo() throws Exception {
        // With the config's frequency of 3, downloads 0 and 3 open the ad wall, download 1 shows
        // the promo and download 2 shows nothing. All four downloads are still queued.
        ComponentName ad = new ComponentName(activity, "com.startapp.android.publish.AppWallActivity");
        download(0);
        assertEquals(ad, shadowOf(activity).getNextStartedActivity().getComponent());
        download(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Live radio from around the world.", lastAlertMessage());
        // A popupCount of 1 shows that showPromo stored the incremented count.
        assertEquals(1, new PromoItemDao(activity).findItemsExcluding(AdConfig.getPromoFilter(activity)).get(0).popupCount);
        download(2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        download(3);
        assertEquals(ad, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(4, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void theOutcomeOfADownloadReachesTheUser() throws Exception {
        download(0);
        report(DownloadManager.STATUS_SUCCESSFUL, 0);
        // A successful download gives a toast with the local file name, followed by the completed
        // text.
        assertEquals("/sdcard/MyMusic/love_me_do.mp3 " + string("yt_download_completed"), ShadowToast.getTextOfLatestToast());
        assertEquals(string("yt_low_memory_msg"),
                report(DownloadManager.STATUS_FAILED, DownloadManager.ERROR_INSUFFICIENT_SPACE));
        assertEquals(string("yt_conn_failed_msg"), report(DownloadManager.STATUS_FAILED, DownloadManager.ERROR_HTTP_DATA_ERROR));
        // A reason without its own message gets the generic error text with the numeric reason
        // appended.
        assertEquals(string("yt_download_error_msg") + DownloadManager.ERROR_CANNOT_RESUME,
                report(DownloadManager.STATUS_FAILED, DownloadManager.ERROR_CANNOT_RESUME));
        // A pause gives a toast rather than a dialog, so the alert message returned here is
        // ignored.
        report(DownloadManager.STATUS_PAUSED, DownloadManager.PAUSED_WAITING_FOR_NETWORK);
        assertEquals(string("yt_download_paused") + string("yt_download_error_msg") + DownloadManager.PAUSED_WAITING_FOR_NETWORK,
                ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clearNextStartedActivities();
        // Clicking the notification opens the system's list of downloads.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
