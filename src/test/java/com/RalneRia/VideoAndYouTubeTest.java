/*
 * Checks the app's video paths against the local backend. A live-video link from the backend
 * decrypts only with CommonParam.VIDEO_CRYPTOPASSWORD. A video channel plays its decrypted link,
 * pauses while a call rings, resumes after it, shows an alert on a player error, and is not
 * restarted after its screen is destroyed. A YouTube link opens AkalLiveActivityForYoutube and
 * loads in its web view, and a YouTube row opens a web page fragment that its back button closes.
 * Each activity that a screen starts is read from the shadow application and built by the test
 * itself.
 */
package com.RalneRia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.RalneRia.activities.AkalLiveActivityForYoutube;
import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.activities.AkalLiveStreamVideosActivity;
import com.RalneRia.activities.VideoCrypto;
import com.RalneRia.fragments.AkalLiveFragmentForYoutube;
import com.RalneRia.fragments.AkalLiveYouTubeFragment;
import com.RalneRia.network.AkalLiveNetworkManager;
import com.RalneRia.utils.CommonParam;
import com.RalneRia.utils.MyParsingClass;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live video and YouTube, and the decryption of the backend's video links. */
public class VideoAndYouTubeTest extends AppTestBase {

    /** Opens the video list's row from home and taps its Play; gives the activity that it starts. */
    private static Intent playVideoChannel(int row) throws Exception {
        // Goes home, opens the video list, picks the row and taps the low-quality Play. The result
        // is the next activity intent recorded, or null if Play started none.
        AkalLiveHomeScreen home = openHome();
        click(topFragment(home), R.id.relativeLayoutVideo);
        rows(topFragment(home)).get(row).performClick();
        click(topFragment(home), R.id.btnPlayLowQuality);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void videoLinkEncryptedByTheBackendDecryptsWholeAndOnlyWithItsPassword() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("action", CommonParam.LIVE_VIDEO);
        // A real POST to the local backend, whose live-video answer carries each channel's url and
        // high_url encrypted.
        String body = new MyParsingClass().makeHttpRequest(AkalLiveNetworkManager.URLTYPE.LIVE_VIDEO_RADIO_CHANNELS.getUrl(), "POST", params);
        JsonObject channel = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("result").get(0).getAsJsonObject();
        String encrypted = channel.get("high_url").getAsString();
        // The first channel's high_url decrypts in full to its HD link. The same text under
        // another password must give an empty string rather than an exception.
        assertEquals("https://stream.example.org/video/darbar-hd.m3u8", VideoCrypto.Decryption(CommonParam.VIDEO_CRYPTOPASSWORD, encrypted));
        assertEquals("", VideoCrypto.Decryption("another password", encrypted));
    }

    @Test
    public void videoChannelPlaysItsDecryptedLinkAndPausesForACall() throws Exception {
        Intent play = playVideoChannel(0);
        assertEquals(AkalLiveStreamVideosActivity.class.getName(), play.getComponent().getClassName());

        // Built from the Play intent so the activity gets the chosen channel's data.
        ActivityController<AkalLiveStreamVideosActivity> controller = Robolectric.buildActivity(AkalLiveStreamVideosActivity.class, play).setup();
        AkalLiveStreamVideosActivity activity = controller.get();
        VideoView videoView = activity.findViewById(R.id.VideoView01);
        ShadowVideoView video = shadowOf(videoView);
        // Row 0 plays its low-quality url, darbar.m3u8, not the high_url darbar-hd.m3u8 that was
        // decrypted above.
        assertEquals("https://stream.example.org/video/darbar.m3u8", video.getVideoURIString());
        // The listener is set after setup returns, so the test waits for it and then acts as the
        // device reporting the stream ready.
        waitFor(() -> video.getOnPreparedListener() != null);
        video.getOnPreparedListener().onPrepared(null);
        assertTrue(videoView.isPlaying());

        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing must pause the video and idle must resume it, through the telephony state that
        // the activity watches.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(videoView.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(videoView.isPlaying());

        // A player error must bring up an alert with the message below.
        video.getOnErrorListener().onError(null, 1, 0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry this video is currently not streaming", shadowOf(alert).getMessage().toString());

        // A call that ends after the screen is gone starts nothing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The ring before destroy pauses the video, so isPlaying staying false after idle shows
        // the destroyed screen restarted nothing.
        controller.pause().stop().destroy();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(videoView.isPlaying());
    }

    @Test
    public void youTubeLinkOpensTheYouTubeScreenWhoseWebViewLoadsIt() throws Exception {
        Intent play = playVideoChannel(2);
        // setup alone makes the video screen start the YouTube screen, and its controller is not
        // kept.
        Robolectric.buildActivity(AkalLiveStreamVideosActivity.class, play).setup();
        Intent youTube = shadowOf(app()).getNextStartedActivity();
        assertEquals(AkalLiveActivityForYoutube.class.getName(), youTube.getComponent().getClassName());
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The phone rings before the YouTube screen exists, and the call ends only after that
        // screen is destroyed.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        ActivityController<AkalLiveActivityForYoutube> controller = Robolectric.buildActivity(AkalLiveActivityForYoutube.class, youTube).setup();
        WebView webView = controller.get().findViewById(R.id.wvYoutube);
        assertEquals("https://www.youtube.com/watch?v=samagam-example", shadowOf(webView).getLastLoadedUrl());

        controller.pause().stop().destroy();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The web view must not be resumed by the call ending after its screen is gone.
        assertFalse(shadowOf(webView).wasOnResumeCalled());
    }

    @Test
    public void youTubeRowOpensItsChannelInAWebViewAndBackReturnsToTheList() throws Exception {
        AkalLiveHomeScreen home = openHome();
        click(topFragment(home), R.id.relativeLayoutYouTube);
        // Row 1 of the YouTube list replaces the list fragment with the web page fragment.
        rows(topFragment(home)).get(1).performClick();
        Fragment page = topFragment(home);
        assertTrue(page instanceof AkalLiveFragmentForYoutube);
        WebView webView = page.getView().findViewById(R.id.wvYoutube);
        assertEquals("https://www.youtube.com/channel/events-example", shadowOf(webView).getLastLoadedUrl());
        // The page's back button must bring the YouTube list fragment back on top.
        click(page, R.id.imgBackBtn);
        assertTrue(topFragment(home) instanceof AkalLiveYouTubeFragment);
    }
}
