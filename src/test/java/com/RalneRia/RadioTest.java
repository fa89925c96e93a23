/*
 * Plays a radio channel from the home menu and checks the foreground media service, its
 * notification with id 101, and each way the radio is stopped. playRadio fills the home, menu and
 * service fields that tap and later steps use, so it runs first in every test. The test builds the
 * service itself from the start intent the app requested, and notification actions are fed back by
 * calling onStartCommand with their saved intents. radioPlayer is a static field of the radio
 * fragment that is read directly, and it is null once the radio stops.
 */
package com.RalneRia;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;

import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.activities.AkalLiveStreamVideosActivity;
import com.RalneRia.fragments.AkalLiveMainHomeScreenfragment;
import com.RalneRia.fragments.AkalLiveRadioChannelFragment;
import com.RalneRia.prefs.PrefsKeys;
import com.RalneRia.services.MediaPlayerForegroundService;
import com.RalneRia.utils.CommonParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.RalneRia.fragments.AkalLiveRadioChannelFragment.radioPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The radio, its notification and the ways it is stopped. */
public class RadioTest extends AppTestBase {
    private AkalLiveHomeScreen home;
    private AkalLiveMainHomeScreenfragment menu;
    /**
     * Service built by playRadio; tap delivers notification actions to this instance.
     */
    private MediaPlayerForegroundService service;

    /** Plays radio row 0's stream from its details, with the service that the app starts. */
    private Fragment playRadio() throws Exception {
        home = openHome();
        menu = (AkalLiveMainHomeScreenfragment) topFragment(home);
        click(menu, R.id.relativeLayoutRadio);
        rows(topFragment(home)).get(0).performClick();
        click(topFragment(home), R.id.btnPlayLowQuality);
        // getNextStartedService gives the intent the app passed when asking for the service, which
        // is checked and reused to build it.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals("com.truiton.foregroundservice.action.startforeground", start.getAction());
        // The service is built as the system would start it, with flags 0 and start id 1.
        service = Robolectric.buildService(MediaPlayerForegroundService.class, start).create().startCommand(0, 1).get();
        return topFragment(home);
    }

    /**
     * The text changes between playing and paused, so this waits until notification 101 exists and
     * shows the wanted text, then returns that current notification.
     */
    private static Notification radioNotification(String text) throws Exception {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(101) != null
                && text.equals(shadowOf(manager).getNotification(101).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        return shadowOf(manager).getNotification(101);
    }

    private void tap(Notification.Action action) {
        // The action's saved intent is delivered as a second start, with start id 2.
        service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 2);
    }

    /**
     * Three signs of a stop: no player, an empty active URL, and a stop request for the service
     * class; getNextStoppedService consumes its entry, so each call checks one stop.
     */
    private static void assertRadioStopped() {
        assertNull(radioPlayer);
        assertEquals("", prefs().getString(PrefsKeys.RADIO_CHANNEL_ACTIVE_URL));
        assertEquals(MediaPlayerForegroundService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void radioPlaysAndItsNotificationPausesResumesAndHides() throws Exception {
        streamsPlay();
        Fragment radio = playRadio();
        assertTrue(radio instanceof AkalLiveRadioChannelFragment);
        assertEquals(CommonParam.LISTENING + "Morning Kirtan Radio", text(radio, R.id.tvListening));
        Notification playing = radioNotification("Now playing Morning Kirtan Radio");
        assertTrue(radioPlayer.isPlaying());
        assertEquals("https://stream.example.org/radio/kirtan", prefs().getString(PrefsKeys.RADIO_CHANNEL_ACTIVE_URL));
        // actions[0] toggles between Pause and Play and its title follows the state.
        assertEquals("Pause", playing.actions[0].title);

        tap(playing.actions[0]);
        assertFalse(radioPlayer.isPlaying());
        Notification paused = radioNotification("Morning Kirtan Radio Paused");
        assertEquals("Play", paused.actions[0].title);
        tap(paused.actions[0]);
        assertTrue(radioPlayer.isPlaying());
        radioNotification("Now playing Morning Kirtan Radio");

        // Leaving the screen keeps the radio on, and the same channel opened again goes on playing.
        MediaPlayer player = radioPlayer;
        home.onBackPressed();
        click(topFragment(home), R.id.btnPlayLowQuality);
        assertSame(player, radioPlayer);
        assertTrue(radioPlayer.isPlaying());

        // The notification opens the home screen, also once the home screen has been closed.
        Intent open = shadowOf(playing.contentIntent).getSavedIntent();
        AkalLiveHomeScreen reopened = openHome(open);
        assertTrue(topFragment(reopened) instanceof AkalLiveMainHomeScreenfragment);

        // An action from the first, older notification still pauses the player.
        tap(playing.actions[0]);
        paused = radioNotification("Morning Kirtan Radio Paused");
        assertEquals("HIDE", paused.actions[1].title);
        // HIDE, offered only while paused as actions[1], clears the active URL and makes the
        // service stop itself.
        tap(paused.actions[1]);
        assertEquals("", prefs().getString(PrefsKeys.RADIO_CHANNEL_ACTIVE_URL));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The system restarts the sticky service with no intent.
        MediaPlayerForegroundService restarted = Robolectric.buildService(MediaPlayerForegroundService.class).create().get();
        // A restart with a null intent must still return START_STICKY.
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 1));
    }

    @Test
    public void radioStopsForTheVideoListTheYouTubeListAVideoAndAFailedStream() throws Exception {
        streamsPlay();
        // For the video list and the YouTube list in turn, the radio is started, confirmed
        // playing, and then the menu entry is opened; each must stop it.
        for (int entry : new int[]{R.id.relativeLayoutVideo, R.id.relativeLayoutYouTube}) {
            playRadio();
            waitFor(() -> radioPlayer.isPlaying());
            click(menu, entry);
            assertRadioStopped();
        }

        playRadio();
        // Starting the video activity with a URL extra also stops the radio.
        Robolectric.buildActivity(AkalLiveStreamVideosActivity.class, new Intent()
                .putExtra(CommonParam.URL, "https://www.youtube.com/watch?v=example")).setup();
        assertRadioStopped();

        // With the channel's stream made to fail, playing it shows CHANNEL_NOT_STREAMING_ALERT and
        // the radio ends stopped.
        streamFails("https://stream.example.org/radio/kirtan");
        playRadio();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(CommonParam.CHANNEL_NOT_STREAMING_ALERT, shadowOf(alert).getMessage().toString());
        assertRadioStopped();
    }
}
