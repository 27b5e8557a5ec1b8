/*
 * Robolectric tests of search across all four engines against the same catalogue. They cover
 * suggestions for a prefix, the tracks found for a query and their caching, fields that only some
 * engines fill, and the refused path. In that path the promo and an auth dialog are shown and
 * search returns null.
 */
package com.rentedex.mp3lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.rentedex.mp3lib.model.Tracks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AdConfig;
import unnamed.GoEarEngine;
import unnamed.ResourceUtil;
import unnamed.TrackCache;

public class SearchTest extends SdkTestBase {
    /**
     * Each test loops over all four ids in one app state, so getInstance switches the current
     * engine while the test runs.
     */
    private static final int[] ENGINES = { MP3SDK.MP3_ENGINE_MP3_SKULL, MP3SDK.MP3_ENGINE_HULK_SHARE,
            MP3SDK.MP3_ENGINE_SOUND_BOWL, MP3SDK.MP3_ENGINE_GO_EAR };

    @Test
    public void everyEngineSuggestsTheTitlesStartingWithThePrefix() throws Exception {
        for (int engine : ENGINES) {
            MP3SDK sdk = MP3SDK.getInstance(activity, engine);
            // Each engine's suggestion answer has its own format, but all of them must give the
            // same three titles in the same order.
            assertEquals("engine " + engine, Arrays.asList("Love Me Do", "Lovely Day", "Love of My Life"),
                    sdk.getSearchSuggestion(activity, "lov"));
        }
    }

    @Test
    public void everyEngineFindsAndCachesTheMatchingTracks() throws Exception {
        for (int engine : ENGINES) {
            MP3SDK sdk = MP3SDK.getInstance(activity, engine);
            List<String> names = new ArrayList<String>();
            for (Tracks track : sdk.searchMP3Tracks(activity, "love")) {
                names.add(track.getName());
            }
            assertEquals("engine " + engine, Arrays.asList("Love Me Do", "Lovely Day", "Love of My Life"), names);
            // Each engine's search replaces the cache, so position 1 always holds the second
            // result of the search just made.
            assertEquals("Lovely Day", new TrackCache(activity).getTrack(1).name);
            // A query with no match gives an empty list, not null.
            assertTrue(sdk.searchMP3Tracks(activity, "no such song").isEmpty());
        }
    }

    @Test
    public void hulkShareTracksCarryTheirIconSizes() throws Exception {
        Tracks track = MP3SDK.getInstance(activity, MP3SDK.MP3_ENGINE_HULK_SHARE)
                .searchMP3Tracks(activity, "sound of silence").get(0);
        assertEquals(105, track.getId());
        assertEquals("http://www.hulkshare.com/art/hs105_648.jpg", track.getlIconUrl());
        assertEquals("http://www.hulkshare.com/art/hs105_120.jpg", track.getmIconUrl());
        assertEquals("http://www.hulkshare.com/art/hs105_78.jpg", track.getsIconUrl());
    }

    @Test
    public void goEarTracksCarryTheirSinger() throws Exception {
        // The engine is used directly here, with no SDK instance and no context.
        assertEquals("The Beatles", new GoEarEngine().search("love me do").get(0).singer);
    }

    @Test
    public void aRefusingConfigShowsThePromoAndTheAuthDialogAndFindsNothing() throws Exception {
        // This replace only works if the config contains "auth": "Y" with exactly this spacing.
        sites.config = sites.config.replace("\"auth\": \"Y\"", "\"auth\": \"N\"");
        try {
            MP3SDK sdk = MP3SDK.getInstance(activity, MP3SDK.MP3_ENGINE_GO_EAR);
            // idle lets the config load and set auth to "N".
            idle();
            assertFalse(AdConfig.isAuthorized());
            // The dialogs are counted first, so the two new ones can be checked as promo first and
            // auth message last.
            int shown = ShadowDialog.getShownDialogs().size();
            // A refused search returns null, not an empty list.
            assertNull(sdk.searchMP3Tracks(activity, "love"));
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            assertEquals(shown + 2, dialogs.size());
            assertEquals("Live radio from around the world.",
                    shadowOf((AlertDialog) dialogs.get(shown)).getMessage().toString());
            assertEquals(ResourceUtil.getResourceString(activity, "string", "yt_server_auth_failed_msg"),
                    lastAlertMessage());
        } finally {
            // The value is restored in finally because every test in the class shares the same
            // sites server.
            sites.config = sites.config.replace("\"auth\": \"N\"", "\"auth\": \"Y\"");
        }
    }
}
