/*
 * Checks the launch path and the home menu. The launcher intent resolves to the splash screen,
 * which starts the permission screen with a status extra of "500" after at least two seconds, and
 * only while it is in the foreground. The permission screen asks for storage, phone call and fine
 * location together unless all are already granted, and opens the home screen whatever the answer,
 * then finishes. On the home screen each menu entry opens its section, back returns to the menu,
 * and back on the menu asks before leaving to the device's home.
 */
package com.RalneRia;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.activities.Splashscreen;
import com.RalneRia.fragments.AkalLiveChannelsListFragment;
import com.RalneRia.fragments.AkalLiveCompanyInfoFragment;
import com.RalneRia.fragments.AkalLiveEventListFragment;
import com.RalneRia.fragments.AkalLiveMainHomeScreenfragment;
import com.RalneRia.fragments.AkalLiveYouTubeFragment;
import com.RalneRia.permissions.AllowPermission;
import com.RalneRia.utils.CommonParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, permissions and the home menu. */
public class LaunchAndHomeTest extends AppTestBase {
    /**
     * Order matters: assertArrayEquals compares against the requested array element by element,
     * and the results passed to onRequestPermissionsResult line up with it by index.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void launcherSplashOpensAllowPermissionAfterTwoSeconds() throws Exception {
        // Taking the launch intent from the package manager proves the manifest declares
        // Splashscreen as the launcher.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(Splashscreen.class.getName(), launcher.getComponent().getClassName());
        // The start time is taken before setup, so the measured delay includes setup; 2000 ms is
        // checked only as a lower bound.
        long start = System.currentTimeMillis();
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class, launcher).setup().get();
        // A one-element array lets the lambda store the intent, since a captured local must be
        // effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept at the moment the
        // condition turns true rather than fetched a second time.
        waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        Intent next = started[0];
        assertEquals(AllowPermission.class.getName(), next.getComponent().getClassName());
        assertEquals("500", next.getStringExtra(CommonParam.STATUS));
    }

    @Test
    public void splashSentToTheBackgroundLaunchesNothingUntilItIsBack() throws Exception {
        ActivityController<Splashscreen> controller = Robolectric.buildActivity(Splashscreen.class).setup();
        // The splash is stopped before its delay ends; sleeping 2500 ms real time and then idling
        // the main looper runs anything posted, and still nothing is started.
        controller.pause().stop();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Once restarted and resumed, the held-back launch happens.
        controller.restart().resume();
        waitFor(() -> shadowOf(controller.get()).getNextStartedActivity() != null);
    }

    @Test
    public void permissionsAskedThenHomeOpensWhetherGrantedOrDenied() {
        // The whole flow runs twice on a fresh activity, once with every permission granted and
        // once with every one denied, and both must reach the home screen.
        for (int result : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            AllowPermission allow = Robolectric.buildActivity(AllowPermission.class).setup().get();
            assertArrayEquals(PERMISSIONS, shadowOf(allow).getLastRequestedPermission().requestedPermissions);
            // This entry is consumed so that the next started activity read is the app's own.
            shadowOf(allow).getNextStartedActivity(); // the framework's permission dialog
            // Results go straight to the callback with request code 103 and the same value for all
            // three permissions.
            allow.onRequestPermissionsResult(103, PERMISSIONS, new int[]{result, result, result});
            Intent home = shadowOf(allow).getNextStartedActivity();
            assertEquals(AkalLiveHomeScreen.class.getName(), home.getComponent().getClassName());
            // The default of true makes a missing extra fail, so the extra must be present and
            // false; likewise getStringExtra gives null when absent, so "" proves the extra was
            // set empty.
            assertFalse(home.getBooleanExtra("IS_FROM_NOTIFICATION", true));
            assertEquals("", home.getStringExtra("INTENT_NOTIFICATION_DATA"));
            // Exactly one app activity is started, and the permission screen finishes after it.
            assertNull(shadowOf(allow).getNextStartedActivity());
            assertTrue(allow.isFinishing());
        }
    }

    @Test
    public void grantedPermissionsOpenHomeWithoutAsking() {
        // With all three already granted no request is recorded and the home screen opens at once.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        AllowPermission allow = Robolectric.buildActivity(AllowPermission.class).setup().get();
        assertNull(shadowOf(allow).getLastRequestedPermission());
        assertEquals(AkalLiveHomeScreen.class.getName(), shadowOf(allow).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeMenuEntriesOpenTheirScreensAndBackAsksBeforeLeaving() throws Exception {
        AkalLiveHomeScreen home = openHome();
        AkalLiveMainHomeScreenfragment menu = (AkalLiveMainHomeScreenfragment) topFragment(home);
        // Each row pairs a clickable view id with the fragment class expected on top; radio and
        // video both open the channel list fragment.
        Object[][] entries = {
                {R.id.relativeLayoutRadio, AkalLiveChannelsListFragment.class},
                {R.id.relativeLayoutVideo, AkalLiveChannelsListFragment.class},
                {R.id.relativeLayoutYouTube, AkalLiveYouTubeFragment.class},
                {R.id.relativeLayoutEvents, AkalLiveEventListFragment.class},
                {R.id.imgCompanyInfo, AkalLiveCompanyInfoFragment.class}};
        for (Object[] entry : entries) {
            click(menu, (Integer) entry[0]);
            assertEquals(entry[1], topFragment(home).getClass());
            home.onBackPressed();
            assertEquals(AkalLiveMainHomeScreenfragment.class, topFragment(home).getClass());
        }
        // Back on the menu itself shows the "Are you sure" question; after its positive button the
        // looper is idled so the posted work runs, which starts a home-category intent and
        // finishes the activity.
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
    }
}
