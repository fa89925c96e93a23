/*
 * Shared Robolectric base for the app's tests. One BackendStub per test class is started on the
 * port of the akallive.domain system property and stopped after the class. After each test, any
 * radio player is stopped and the event image folder is removed, so no state carries into the next
 * test. The helpers drive the main looper explicitly: openHome, topFragment and click idle it, and
 * waitFor polls while advancing it, because requests finish on other threads. The media and
 * connectivity helpers set Robolectric shadows so that streams play or fail, or the device looks
 * offline.
 */
package com.RalneRia;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.fragments.AkalLiveRadioChannelFragment;
import com.RalneRia.prefs.PrefsManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import moblieapis.BackendStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, which listens where the build's
 * akallive.domain points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Where the event screens' header download saves, a path that the app gives outright. */
    protected static final File SHARED = new File("/sdcard/AkalLiveEvent");
    /**
     * Recorded when JUnit creates the instance for a test, so the teardown removes /sdcard only
     * when that test created it.
     */
    private final boolean sdcardExisted = new File("/sdcard").exists();
    protected static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Only the port of the property's URI is used to start the stub.
        backend = new BackendStub(URI.create(System.getProperty("akallive.domain")).getPort());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void stopRadioAndRemoveSharedImages() {
        // The player is a static field, so without this it would outlive the test; stopping also
        // clears the saved URL and stops the service.
        if (AkalLiveRadioChannelFragment.radioPlayer != null) {
            AkalLiveRadioChannelFragment.stopRadioAtBackGround(app());
        }
        File[] files = SHARED.listFiles();
        // listFiles gives null when the folder is absent; an empty array stands in for it so the
        // loop runs zero times.
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        // A directory can be deleted only once it is empty, so its files go first.
        SHARED.delete();
        if (!sdcardExisted) {
            new File("/sdcard").delete();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static PrefsManager prefs() {
        return new PrefsManager(app());
    }

    /** Lets the device play any stream: Robolectric's media player takes the device's place. */
    protected static void streamsPlay() {
        // Every data source gets the same media info: a 60000 ms duration and a 200 ms preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 200));
    }

    protected static void streamFails(String url) {
        // setDataSource on this URL then throws the IOException, so the radio fragment's catch
        // path runs.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new java.io.IOException("no stream"));
    }

    protected static void offline() {
        // With no active network info, ConnectionDetector reports offline.
        shadowOf((ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Runs the main looper, its clock beside the real one, until the condition holds: requests come
     * back on other threads.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of real time. Each round moves the looper's clock 20 ms and then sleeps 20
        // ms, so both clocks advance together.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The home screen as AllowPermission opens it, with the menu shown. */
    protected static AkalLiveHomeScreen openHome() throws Exception {
        // Opens home with the flag saying it was not started from a notification, and with empty
        // notification data.
        return openHome(new Intent(app(), AkalLiveHomeScreen.class).putExtra("IS_FROM_NOTIFICATION", false).putExtra("INTENT_NOTIFICATION_DATA", ""));
    }

    protected static AkalLiveHomeScreen openHome(Intent intent) throws Exception {
        // setup runs the activity through create, start and resume; the idle that follows runs any
        // work those steps posted.
        ActivityController<AkalLiveHomeScreen> controller = Robolectric.buildActivity(AkalLiveHomeScreen.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static Fragment topFragment(AkalLiveHomeScreen home) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first commits pending fragment transactions, so the fragment found is the one
        // last added to the container.
        return home.getSupportFragmentManager().findFragmentById(R.id.HomescreenContainer);
    }

    protected static void click(Fragment fragment, int id) {
        // performClick runs the listener synchronously; the idle afterwards lets any fragment
        // transaction it committed take effect.
        fragment.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Waits for the fragment's list to fill and gives its rows' views. */
    protected static List<View> rows(Fragment fragment) throws Exception {
        ListView list = fragment.getView().findViewById(R.id.lvChannelList);
        // Waits until the fragment has set any adapter on the list.
        waitFor(() -> list.getAdapter() != null);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a fresh view from getView with no recycled view, so every row exists
            // whether or not the ListView has laid them out.
            rows.add(list.getAdapter().getView(i, null, (ViewGroup) list));
        }
        return rows;
    }
}
