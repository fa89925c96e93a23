/*
 * Simulates a push arriving as a broadcast and follows its notification into the home screen,
 * which asks whether to see the details, loads the event from the backend and shows it. The push's
 * event id is stored under BACKGROUND_NOTIFICATION_DATA and stays there until the details are
 * shown or the user cancels; an id seeded straight into preferences makes the home screen ask too,
 * but then opens the regular detail fragment. Failed loads lead to a chain of questions whose
 * positive answers retry. push, answer and waitForTop keep each test in step with the asynchronous
 * dialogs and fragments.
 */
package com.RalneRia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.fragments.AkalLiveEventDetailFragment;
import com.RalneRia.fragments.AkalLiveMainHomeScreenfragment;
import com.RalneRia.fragments.AkalLiveNotificationEventDetailFragment;
import com.RalneRia.prefs.PrefsKeys;
import com.RalneRia.utils.CommonParam;
import com.RalneRia.utils.TouchImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push's notification, and an event left pending when the home screen resumes. */
public class PushNotificationTest extends AppTestBase {

    /** Delivers a push as the push service does and gives the notification that it posted. */
    private static Notification push(String eventId) {
        // The broadcast uses the push receive action limited to the app's package and carries
        // eventId, message and name; the tests expect name as the notification title and message
        // as its text.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("eventId", eventId).putExtra("message", "Kirtan starts at six").putExtra("name", "Vaisakhi Samagam"));
        // Idling the main looper lets the receiver run before the posted notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last posted notification is the newest; with none posted, get(-1) throws.
        return posted.get(posted.size() - 1);
    }

    /** Waits for the open question with this message and answers it with the given button. */
    private static void answer(String message, int button) throws Exception {
        // One-element array so the lambda can hand the found dialog out.
        AlertDialog[] question = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly;
                // String.valueOf turns a null message into "null" instead of throwing.
                if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                        && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    // If several showing dialogs match, the last one in shown order wins.
                    question[0] = (AlertDialog) dialog;
                }
            }
            return question[0] != null;
        });
        // The looper is idled after the click so the work the button posts runs before the caller
        // goes on.
        question[0].getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment may appear only after the backend answers, so this waits for the type instead
     * of reading the top fragment once.
     */
    private static Fragment waitForTop(AkalLiveHomeScreen home, Class<?> type) throws Exception {
        waitFor(() -> type.isInstance(topFragment(home)));
        return topFragment(home);
    }

    @Test
    public void pushNotificationOpensTheEventLoadedFromTheBackend() throws Exception {
        Notification notification = push("11");
        assertEquals("Vaisakhi Samagam", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Kirtan starts at six", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The event id is already stored before the home screen opens; it is cleared once the
        // details are shown.
        assertEquals("11", prefs().getString(PrefsKeys.BACKGROUND_NOTIFICATION_DATA));

        // getSavedIntent recovers the intent wrapped in the notification's PendingIntent, so the
        // home screen starts as a tap on the notification would start it.
        AkalLiveHomeScreen home = openHome(shadowOf(notification.contentIntent).getSavedIntent());
        answer(CommonParam.DO_U_WANT_TO_SEE_DETAIL, AlertDialog.BUTTON_POSITIVE);
        Fragment details = waitForTop(home, AkalLiveNotificationEventDetailFragment.class);
        assertEquals("Vaisakhi Samagam", text(details, R.id.tvEventName));
        assertEquals("2027-04-13", text(details, R.id.tvEvntStartDate));
        assertEquals("", prefs().getString(PrefsKeys.BACKGROUND_NOTIFICATION_DATA));

        home.onBackPressed();
        assertTrue(topFragment(home) instanceof AkalLiveMainHomeScreenfragment);
    }

    @Test
    public void notificationEventImageOpensFullSizeSavesAndShares() throws Exception {
        // With storage permission granted up front, the first download click in the full-size
        // dialog saves at once to the same path as in the event list tests.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AkalLiveHomeScreen home = openHome(shadowOf(push("11").contentIntent).getSavedIntent());
        answer(CommonParam.DO_U_WANT_TO_SEE_DETAIL, AlertDialog.BUTTON_POSITIVE);
        Fragment details = waitForTop(home, AkalLiveNotificationEventDetailFragment.class);
        click(details, R.id.imgEventImage);
        Dialog fullSize = ShadowDialog.getLatestDialog();
        assertTrue(fullSize.findViewById(R.id.imgEventImageFullSize) instanceof TouchImageView);
        fullSize.findViewById(R.id.imgDownloadEventImage).performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Akal Live/AkalLiveEventVaisakhi Samagam.jpg").exists());

        click(details, R.id.imgDownloadEventImage);
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.RalneRia.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertEquals(1, SHARED.listFiles().length);
    }

    @Test
    public void failedUnreadableOrUnknownEventOffersRetryAndCancelClearsIt() throws Exception {
        AkalLiveHomeScreen home = openHome(shadowOf(push("11").contentIntent).getSavedIntent());
        // An empty reply yields SERVER_ERROR and then a "Server Busy!" question whose positive
        // button retries; the HTML reply, queued only after the first error is acknowledged,
        // serves that retry and fails the same way, and the next retry uses the default reply and
        // shows the details.
        backend.answerNext("");
        answer(CommonParam.DO_U_WANT_TO_SEE_DETAIL, AlertDialog.BUTTON_POSITIVE);
        answer(CommonParam.SERVER_ERROR, AlertDialog.BUTTON_POSITIVE);
        backend.answerNext("<html>busy</html>");
        answer("Server Busy!", AlertDialog.BUTTON_POSITIVE);
        answer(CommonParam.SERVER_ERROR, AlertDialog.BUTTON_POSITIVE);
        answer("Server Busy!", AlertDialog.BUTTON_POSITIVE);
        waitForTop(home, AkalLiveNotificationEventDetailFragment.class);

        // Event 99 is unknown to the backend: "No event found" is followed by "Server Busy!", and
        // its negative button returns to the menu and clears the stored id.
        home = openHome(shadowOf(push("99").contentIntent).getSavedIntent());
        answer(CommonParam.DO_U_WANT_TO_SEE_DETAIL, AlertDialog.BUTTON_POSITIVE);
        answer("No event found", AlertDialog.BUTTON_POSITIVE);
        answer("Server Busy!", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(topFragment(home) instanceof AkalLiveMainHomeScreenfragment);
        assertEquals("", prefs().getString(PrefsKeys.BACKGROUND_NOTIFICATION_DATA));
    }

    @Test
    public void offlineAnswerOpensWifiSettingsAndAsksAgain() throws Exception {
        // The notification's intent is taken before going offline; answering yes while offline
        // opens Wi-Fi settings and the question is asked again, where no leaves the menu on top.
        Intent open = shadowOf(push("11").contentIntent).getSavedIntent();
        offline();
        AkalLiveHomeScreen home = openHome(open);
        answer(CommonParam.DO_U_WANT_TO_SEE_DETAIL, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        answer(CommonParam.DO_U_WANT_TO_SEE_DETAIL, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(topFragment(home) instanceof AkalLiveMainHomeScreenfragment);
    }

    @Test
    public void pendingEventOnResumeOpensItsDetailsOrIsCleared() throws Exception {
        // An id seeded without any push still makes the home screen ask; yes opens the regular
        // detail fragment, whose arguments carry the latitude as the string "31.6200".
        prefs().saveString(PrefsKeys.BACKGROUND_NOTIFICATION_DATA, "12");
        AkalLiveHomeScreen home = openHome();
        answer(CommonParam.DO_U_WANT_TO_SEE_DETAIL, AlertDialog.BUTTON_POSITIVE);
        Fragment details = waitForTop(home, AkalLiveEventDetailFragment.class);
        assertEquals("Gurpurab Kirtan", text(details, R.id.tvEventName));
        assertEquals("2027-11-15", text(details, R.id.tvEvntStartDate));
        assertEquals("31.6200", details.getArguments().getString(CommonParam.EVENT_LATT));
        assertEquals("", prefs().getString(PrefsKeys.BACKGROUND_NOTIFICATION_DATA));

        // A second round answered no clears the stored id without showing details.
        prefs().saveString(PrefsKeys.BACKGROUND_NOTIFICATION_DATA, "12");
        openHome();
        answer(CommonParam.DO_U_WANT_TO_SEE_DETAIL, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", prefs().getString(PrefsKeys.BACKGROUND_NOTIFICATION_DATA));
    }
}
