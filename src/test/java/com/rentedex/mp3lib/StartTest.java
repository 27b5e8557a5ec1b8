/*
 * Robolectric tests of MP3SDK.getInstance: switching engines, what the remote config changes,
 * starting offline, unknown engine ids and a missing ad activity. SearchHub's private static
 * fields are read through reflection to see the current engine and whether an instance was built.
 */
package com.rentedex.mp3lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;

import com.rentedex.mp3lib.exceptions.UnKnownSearchEngine;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

import unnamed.AdConfig;
import unnamed.PromoItem;
import unnamed.PromoItemDao;
import unnamed.ResourceUtil;
import unnamed.StartAppHelper;

public class StartTest extends SdkTestBase {

    private static String currentEngine() throws Exception {
        // currentEngine is a private static field, so it is read with a null receiver after
        // setAccessible.
        Field field = Class.forName("unnamed.SearchHub").getDeclaredField("currentEngine");
        field.setAccessible(true);
        return ((unnamed.Mp3Engine) field.get(null)).getName();
    }

    @Test
    public void getInstanceMakesTheNamedEngineCurrentAndKeepsTheFolder() throws Exception {
        MP3SDK sdk = MP3SDK.getInstance(activity, MP3SDK.MP3_ENGINE_SOUND_BOWL, "/MyMusic/");
        // The SOUND_BOWL id gives the engine named "SoundBoul".
        assertEquals("SoundBoul", currentEngine());
        assertEquals("/MyMusic/", sdk.getDownloadFolderPath());
        String[] names = { "Mp3Skull", "HulkShare", "SoundBoul", "GoEar" };
        int[] engines = { MP3SDK.MP3_ENGINE_MP3_SKULL, MP3SDK.MP3_ENGINE_HULK_SHARE, MP3SDK.MP3_ENGINE_SOUND_BOWL,
                MP3SDK.MP3_ENGINE_GO_EAR };
        // Each call replaces the current engine, following the order of the two parallel arrays.
        for (int i = 0; i < engines.length; i++) {
            MP3SDK.getInstance(activity, engines[i]);
            assertEquals(names[i], currentEngine());
        }
    }

    @Test
    public void theRemoteConfigSetsFrequencyAuthAndStoresThePromo() throws Exception {
        MP3SDK.getInstance(activity, MP3SDK.MP3_ENGINE_GO_EAR);
        // idle lets the config fetch and the promo image download finish.
        idle();
        // The config's value of 3 replaces the 2 that SdkTestBase set.
        assertEquals(3, StartAppHelper.startAppFrequency);
        assertTrue(AdConfig.isAuthorized());
        // The filter is the host's package name, so promos that point at the host app are left
        // out, while "Radio Player" stays.
        List<PromoItem> promos = new PromoItemDao(activity).findItemsExcluding(AdConfig.getPromoFilter(activity));
        assertEquals(1, promos.size());
        assertEquals("Radio Player", promos.get(0).title);
        assertEquals("http://localhost:8391/mp3sdk/promo.png", promos.get(0).img);
        // A non-empty file shows that the image was saved under the name toFileName gives.
        assertTrue(new File(ResourceUtil.getPromoImageDir(activity), ResourceUtil.toFileName("Radio Player")).length() > 0);
    }

    @Test
    public void offlineShowsTheConnectionErrorAndBuildsNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the SDK treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MP3SDK.getInstance(activity, MP3SDK.MP3_ENGINE_GO_EAR);
        assertEquals(activity.getString(ResourceUtil.getResourceId(activity, "string", "yt_connection_error_msg")),
                lastAlertMessage());
        Field instance = Class.forName("unnamed.SearchHub").getDeclaredField("instance");
        instance.setAccessible(true);
        // An offline start shows the connection error and leaves SearchHub's instance null.
        assertNull(instance.get(null));
    }

    @Test
    public void anUnknownEngineIsRefused() throws Exception {
        try {
            // 7 matches none of MP3SDK's engine constants.
            MP3SDK.getInstance(activity, 7);
            fail();
        } catch (UnKnownSearchEngine expected) {
        }
    }

    @Test
    public void aMissingAdActivityFailsTheStart() throws Exception {
        // Unregisters the ad wall activity, so the check that looks for it fails.
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity,
                "com.startapp.android.publish.AppWallActivity"));
        MP3SDK.getInstance(activity, MP3SDK.MP3_ENGINE_GO_EAR);
        assertEquals(activity.getString(ResourceUtil.getResourceId(activity, "string", "yt_startapp_activity_err")),
                lastAlertMessage());
        // canInitialize reports false for the same missing activity.
        assertFalse(StartAppHelper.canInitialize(activity));
    }
}
