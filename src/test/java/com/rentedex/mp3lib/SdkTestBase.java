/*
 * Shared setup for the SDK's Robolectric tests. One SitesServer runs for each test class. Before
 * each test, reflection resets the SDK's static singletons and ad counters, auth is set back to
 * "Y", AsyncTask work runs inline, and a new Activity is built. idle and lastAlertMessage let
 * tests drain posted work and read the newest alert.
 */
package com.rentedex.mp3lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sites.SitesServer;
import unnamed.AdConfig;

/**
 * Runs each test in a fresh host Activity against the sites stand-in, with the SDK's
 * process-wide state cleared, as in a newly started app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static SitesServer sites;
    protected Activity activity;

    @BeforeClass
    public static void startSites() throws Exception {
        // Started once per class and shared by all of that class's tests, which is why a test that
        // changes it must restore it.
        sites = SitesServer.start();
    }

    @AfterClass
    public static void stopSites() {
        sites.stop();
    }

    @Before
    public void newApp() throws Exception {
        // The fields are set through reflection, so renaming any of them makes every test fail
        // with NoSuchFieldException.
        clear("unnamed.SearchHub", "instance", null);
        clear("unnamed.StartAppHelper", "instance", null);
        clear("unnamed.StartAppHelper", "showCount", 0);
        // The counter starts at 0 and the frequency at 2. A loaded config can change the
        // frequency, and StartTest sees it become 3.
        clear("unnamed.StartAppHelper", "startAppFrequency", 2);
        clear("com.rentedex.mp3lib.utils.PreviewDownloadMP3", "instance", null);
        clear("unnamed.Mp3Downloader", "instance", null);
        AdConfig.setAuth("Y");
        // AsyncTask bodies run on the calling thread, but callbacks posted to the main looper
        // still wait until idle is called.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void clear(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        // This runs only the tasks that are due now. Delayed tasks need idleFor, as PreviewTest
        // uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert dialog shown last. */
    protected static String lastAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
