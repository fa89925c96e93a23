/*
 * Exercises the home screen's network work against BackendStub through AppTestBase's helpers. Each
 * test opens home afresh, clicks a menu entry on the top fragment, and reads the new top fragment
 * back. backend.answerNext replaces the next response, so an empty body, an empty list or a
 * non-200 status can be hit one at a time. Progress dialogs shown are counted as requests started,
 * and alert messages are read as error reports. Tests that queue an answer for a later request
 * first wait for DEVICE_TOKEN to become "1", so the token post that opening home sends does not
 * take that answer.
 */
package com.RalneRia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.fragments.AkalLiveChannelStreamingFragment;
import com.RalneRia.fragments.AkalLiveCompanyInfoFragment;
import com.RalneRia.fragments.AkalLiveEventDetailFragment;
import com.RalneRia.fragments.AkalLiveMainHomeScreenfragment;
import com.RalneRia.prefs.PrefsKeys;
import com.RalneRia.utils.CommonParam;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device registration, the channel, YouTube and event lists, channel details, company links and
 * offline screens against the backend stand-in, and the error paths they check.
 */
public class BackendJobsTest extends AppTestBase {

    private static String latestDialogMessage() {
        // A ProgressDialog is also an AlertDialog, so while a request runs this can return its
        // message instead of an error's.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    private static long requestsShown() {
        // Counts the ProgressDialogs shown so far in the test; the tests read this number as the
        // requests the app started.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ProgressDialog).count();
    }

    private static Fragment openMenuEntry(AkalLiveHomeScreen home, int id) {
        // Clicks the entry on whatever is on top (the menu), then returns the fragment that the
        // click opened.
        click(topFragment(home), id);
        return topFragment(home);
    }

    @Test
    public void deviceTokenIsPostedOnceAndMarkedRegistered() throws Exception {
        openHome();
        // Registration has finished once the preference holds "1". The stub keeps each posted
        // value by token, and the value checked is "a".
        waitFor(() -> prefs().getString(PrefsKeys.DEVICE_TOKEN).equals("1"));
        assertEquals("a", backend.deviceTokens.get(FirebaseInstanceId.getInstance().getToken()));
        long shown = requestsShown();
        // A second launch must show no new progress dialog, so a registered device does not post
        // again.
        openHome();
        assertEquals(shown, requestsShown());
    }

    @Test
    public void failedTokenPostLeavesDeviceUnregistered() throws Exception {
        // Queued before home opens, so the token post takes the empty body.
        backend.answerNext("");
        openHome();
        // Exactly one request was shown and has finished, yet the preference stays empty, so a
        // failed post does not mark the device registered.
        waitFor(() -> requestsShown() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", prefs().getString(PrefsKeys.DEVICE_TOKEN));
    }

    @Test
    public void radioListRowOpensChannelDetailsWithItsButtonsAndShare() throws Exception {
        AkalLiveHomeScreen home = openHome();
        Fragment list = openMenuEntry(home, R.id.relativeLayoutRadio);
        assertEquals("Live Radio", text(list, R.id.tvChannelListHeader));
        List<View> rows = rows(list);
        assertEquals(2, rows.size());
        // The row view itself is cast to a TextView, which shows that the row layout's root is the
        // title view.
        assertEquals("Katha Radio", ((TextView) rows.get(1)).getText().toString());

        // The first channel has both stream URLs, so both play buttons must show. The second row
        // later shows the high-quality button as GONE.
        rows.get(0).performClick();
        Fragment details = topFragment(home);
        assertTrue(details instanceof AkalLiveChannelStreamingFragment);
        assertEquals("Morning Kirtan Radio", text(details, R.id.tvChannelsNameHeader));
        assertEquals("Live kirtan every morning.", text(details, R.id.tvTextDesc));
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.btnPlayLowQuality).getVisibility());
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.btnPlayHighQuality).getVisibility());

        click(details, R.id.imgShareApp);
        // Sharing goes through a chooser, whose EXTRA_INTENT carries the store link as text.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.RalneRia", share.getStringExtra(Intent.EXTRA_TEXT));

        // The row views taken earlier keep their click listeners, so one of them still opens its
        // channel after going back.
        home.onBackPressed();
        rows.get(1).performClick();
        assertEquals(View.GONE, topFragment(home).getView().findViewById(R.id.btnPlayHighQuality).getVisibility());
    }

    @Test
    public void emptyOrRefusedChannelListShowsNoChannelText() throws Exception {
        AkalLiveHomeScreen home = openHome();
        waitFor(() -> prefs().getString(PrefsKeys.DEVICE_TOKEN).equals("1"));
        // An empty result list must show the no-channel text and hide the channel container.
        backend.answerNext("{\"status_code\":200,\"result\":[]}");
        Fragment list = openMenuEntry(home, R.id.relativeLayoutVideo);
        View noChannel = list.getView().findViewById(R.id.tvNoChannelFound);
        waitFor(() -> noChannel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getView().findViewById(R.id.linearLayoutChannels).getVisibility());

        home.onBackPressed();
        // A 503 status whose result is a string must show the no-channel text and a dialog whose
        // message is that string.
        backend.answerNext("{\"status_code\":503,\"result\":\"Channels are being updated\"}");
        Fragment refused = openMenuEntry(home, R.id.relativeLayoutRadio);
        waitFor(() -> refused.getView().findViewById(R.id.tvNoChannelFound).getVisibility() == View.VISIBLE);
        assertEquals("Channels are being updated", latestDialogMessage());
    }

    @Test
    public void emptyBodyShowsServerError() throws Exception {
        AkalLiveHomeScreen home = openHome();
        waitFor(() -> prefs().getString(PrefsKeys.DEVICE_TOKEN).equals("1"));
        // The empty body is taken by the events request, because registration finished beforehand.
        backend.answerNext("");
        openMenuEntry(home, R.id.relativeLayoutEvents);
        // Waits until the newest alert is no longer the progress dialog, meaning the error dialog
        // has appeared.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(CommonParam.SERVER_ERROR, latestDialogMessage());
    }

    @Test
    public void youTubeAndVideoListsShowTheirChannels() throws Exception {
        AkalLiveHomeScreen home = openHome();
        Fragment youTube = openMenuEntry(home, R.id.relativeLayoutYouTube);
        assertEquals("YouTube Channels", text(youTube, R.id.tvChannelListHeader));
        // Both YouTube and live-video lists read the first row's title, each from its own request.
        assertEquals("Kirtan on YouTube", ((TextView) rows(youTube).get(0)).getText().toString());
        home.onBackPressed();
        Fragment video = openMenuEntry(home, R.id.relativeLayoutVideo);
        assertEquals("Live Video", text(video, R.id.tvChannelListHeader));
        assertEquals("Darbar Live Video", ((TextView) rows(video).get(0)).getText().toString());
    }

    @Test
    public void eventRowOpensDetailsWithAllItsFields() throws Exception {
        AkalLiveHomeScreen home = openHome();
        Fragment list = openMenuEntry(home, R.id.relativeLayoutEvents);
        assertEquals("Event Calendar", text(list, R.id.tvChannelListHeader));
        List<View> rows = rows(list);
        // Three events from the stub. The date line joins start and end with " - ", as the events
        // adapter does.
        assertEquals(3, rows.size());
        assertEquals("2027-04-13 - 2027-04-14", ((TextView) rows.get(0).findViewById(R.id.tvDate)).getText().toString());
        assertEquals("Anandpur Sahib", ((TextView) rows.get(0).findViewById(R.id.tvLocation)).getText().toString());

        rows.get(0).performClick();
        Fragment details = topFragment(home);
        assertTrue(details instanceof AkalLiveEventDetailFragment);
        // Each field must reach the detail fragment's arguments under the key the adapter used.
        assertEquals("Vaisakhi Samagam", details.getArguments().getString(CommonParam.EVENT_NAME));
        assertEquals("2027-04-13", details.getArguments().getString(CommonParam.EVENT_START_DATE));
        assertEquals("2027-04-14", details.getArguments().getString(CommonParam.EVENT_END_DATE));
        assertEquals("Two days of kirtan and langar.", details.getArguments().getString(CommonParam.EVENT_DESCRIPTION));
        assertEquals("31.2392", details.getArguments().getString(CommonParam.EVENT_LATT));
        assertEquals("76.5025", details.getArguments().getString(CommonParam.EVENT_LONG));
        // Only the beginning of the image text is checked; the full value is not compared.
        assertTrue(details.getArguments().getString(CommonParam.EVENT_IMAGE).startsWith("iVBOR"));
    }

    @Test
    public void companyLinksOpenBrowserDialerAndMail() throws Exception {
        AkalLiveHomeScreen home = openHome();
        AkalLiveCompanyInfoFragment info = (AkalLiveCompanyInfoFragment) openMenuEntry(home, R.id.imgCompanyInfo);
        // companyMailId is set only once the links have loaded, so a non-null value means the
        // request has finished.
        waitFor(() -> info.companyMailId != null);

        click(info, R.id.imgFB);
        // Each link tap starts exactly one activity, and the activities are read back in the order
        // they were started.
        Intent facebook = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/example", facebook.getDataString());
        click(info, R.id.imgWeb);
        assertEquals("https://www.example.org/", shadowOf(home).getNextStartedActivity().getDataString());
        click(info, R.id.imgMail);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@example.org", mail.getDataString());

        click(info, R.id.imgComapanyContact);
        // Without CALL_PHONE the contact tap starts nothing and shows the permission message
        // instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("You have to grant Call permission", latestDialogMessage());
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(info, R.id.imgComapanyContact);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Once the permission is granted, the tap starts a dial intent with the number as the
        // URI's scheme-specific part.
        assertEquals("+910000000000", dial.getData().getSchemeSpecificPart());

        // Before the links have loaded, contact dials nothing.
        home.onBackPressed();
        backend.answerNext("");
        AkalLiveCompanyInfoFragment unloaded = (AkalLiveCompanyInfoFragment) openMenuEntry(home, R.id.imgCompanyInfo);
        // The empty answer makes the links request fail, which shows the server error before
        // contact is tapped.
        waitFor(() -> CommonParam.SERVER_ERROR.equals(latestDialogMessage()));
        click(unloaded, R.id.imgComapanyContact);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void offlineScreensOpenWifiSettingsSendNoRequestAndGoBack() throws Exception {
        // Offline before home opens, so home itself must send the user to Wi-Fi settings.
        offline();
        AkalLiveHomeScreen home = openHome();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        AkalLiveMainHomeScreenfragment menu = (AkalLiveMainHomeScreenfragment) topFragment(home);
        // Each entry opened offline also goes to Wi-Fi settings, and its back button must return
        // to the same menu instance.
        for (int entry : new int[]{R.id.relativeLayoutRadio, R.id.relativeLayoutVideo, R.id.relativeLayoutYouTube, R.id.relativeLayoutEvents, R.id.imgCompanyInfo}) {
            click(menu, entry);
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
            click(topFragment(home), R.id.imgBackBtn);
            assertEquals(menu, topFragment(home));
        }
        // No progress dialog was ever shown and the token was never stored, so nothing was sent
        // while offline.
        assertEquals(0, requestsShown());
        assertEquals("", prefs().getString(PrefsKeys.DEVICE_TOKEN));
    }
}
