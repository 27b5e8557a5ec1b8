/*
 * Robolectric tests of the preview dialog. A search fills the cache, previewOrDownloadMP3 opens a
 * dialog for a position, and the captured MediaPlayer shows which url plays and in what state.
 * Each url gets its media registered before the preview so that the shadow player can prepare it.
 * The cases cover GoEar's redirect, closing before the link resolves, MP3Skull's encoded file
 * names and a player error.
 */
package com.rentedex.mp3lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import unnamed.ResourceUtil;

public class PreviewTest extends SdkTestBase {
    /**
     * Each new player replaces this field, so after a second preview it holds that preview's
     * player.
     */
    private MediaPlayer player;

    /** Captures the SDK's player, which treats calls in a wrong state as a device's does. */
    @Before
    public void capturePlayer() {
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            player = mediaPlayer;
            shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
        });
    }

    /** Lets the player play url, as a device would. */
    static MediaInfo playable(String url) {
        // A duration of 180000 ms and no preparation delay.
        MediaInfo info = new MediaInfo(180000, 0);
        // The key is the exact url that the SDK passes to setDataSource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        return info;
    }

    private Dialog preview(MP3SDK sdk, int position) throws Exception {
        sdk.previewOrDownloadMP3(activity, position);
        // idle lets the link resolve and the player prepare and start.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getResourceId(activity, "id", id));
    }

    @Test
    public void aGoEarPreviewPlaysTheRedirectTargetAndPausesResumesAndCloses() throws Exception {
        // Both urls are registered because this test previews two positions.
        playable("http://www.goear.com/files/101.mp3");
        playable("http://www.goear.com/files/102.mp3");
        MP3SDK sdk = MP3SDK.getInstance(activity, MP3SDK.MP3_ENGINE_GO_EAR);
        sdk.searchMP3Tracks(activity, "love");
        Dialog dialog = preview(sdk, 0);
        assertEquals("Love Me Do", ((TextView) view(dialog, "mp3title")).getText().toString());
        // The player's source is the files/101.mp3 url that the page redirects to, not the track's
        // own link.
        assertEquals(DataSource.toDataSource("http://www.goear.com/files/101.mp3"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        view(dialog, "Play_Pause").performClick();
        assertFalse(player.isPlaying());
        view(dialog, "Play_Pause").performClick();
        assertTrue(player.isPlaying());
        // The third click pauses again before cancel closes the dialog.
        view(dialog, "Play_Pause").performClick();
        view(dialog, "cancel").performClick();
        assertFalse(dialog.isShowing());

        // A preview opened after cancel still works, on a new player.
        Dialog second = preview(sdk, 1);
        assertEquals("Lovely Day", ((TextView) view(second, "mp3title")).getText().toString());
        assertEquals(DataSource.toDataSource("http://www.goear.com/files/102.mp3"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void closingTheDialogBeforeTheLinkResolvesPlaysNothing() throws Exception {
        playable("http://www.goear.com/files/101.mp3");
        MP3SDK sdk = MP3SDK.getInstance(activity, MP3SDK.MP3_ENGINE_GO_EAR);
        sdk.searchMP3Tracks(activity, "love");
        sdk.previewOrDownloadMP3(activity, 0);
        // cancel is clicked before any idle, so the later idle finishes resolving the link while
        // nothing is allowed to play.
        view(ShadowDialog.getLatestDialog(), "cancel").performClick();
        idle();
        assertFalse(player.isPlaying());
    }

    @Test
    public void anMp3SkullPreviewPlaysTheEncodedFileName() throws Exception {
        // %20 and %26 show that spaces and '&' reach the player percent-encoded.
        String url = "http://mp3skull.com/files/Simon%20%26%20Garfunkel%20-%20The%20Sound%20of%20Silence.mp3";
        playable(url);
        MP3SDK sdk = MP3SDK.getInstance(activity, MP3SDK.MP3_ENGINE_MP3_SKULL);
        sdk.searchMP3Tracks(activity, "silence");
        preview(sdk, 0);
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void aStreamThePlayerRejectsShowsTheErrorView() throws Exception {
        // The error is scheduled 10 ms into playback.
        playable("http://dl.soundowl.com/106.mp3").scheduleErrorAtOffset(10, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        MP3SDK sdk = MP3SDK.getInstance(activity, MP3SDK.MP3_ENGINE_SOUND_BOWL);
        sdk.searchMP3Tracks(activity, "feeling good");
        Dialog dialog = preview(sdk, 0);
        // A plain idle would not run the delayed error, so the clock is moved 100 ms ahead, past
        // the 10 ms mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, view(dialog, "previewErrorText").getVisibility());
        // The error view replaces the player layout, and cancelError closes the dialog.
        assertEquals(View.GONE, view(dialog, "playerLayout").getVisibility());
        view(dialog, "cancelError").performClick();
        assertFalse(dialog.isShowing());
    }
}
