/*
 * Foreground service that keeps an ongoing player notification and turns taps on its actions into
 * calls on a static MediaPlayerEventListener. A start with the startforeground action posts a
 * Loading notification as foreground id 101. The static updateNotification then rebuilds id 101
 * for the PLAYED, PAUSED or loading state, using the service instance kept in the static context
 * field. Play and pause only forward to the listener, so playback itself happens wherever the
 * listener is registered. Stop clears the stored channel URL, sets
 * AkalLiveHomeScreen.serviceActive and ends the service.
 */
package com.RalneRia.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.RalneRia.R;
import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.fragments.AkalLiveRadioChannelFragment;
import com.RalneRia.listener.MediaPlayerEventListener;
import com.RalneRia.prefs.PrefsKeys;
import com.RalneRia.prefs.PrefsManager;

public class MediaPlayerForegroundService extends Service {
    private static final String LOG_TAG = "MediaPlayerForeground";
    private static final String TAG = "MediaPlayerForegroundService";
    public static final String PLAYED = "PLAYED";
    public static final String PAUSED = "PAUSED";
    public static final String LOADED = "LOADED";
    public static final String SHABAD_NAME = "SHABAD_NAME";
    /**
     * Set in onCreate and used as the Context by every method; updateNotification returns early
     * while it is still null.
     */
    private static MediaPlayerForegroundService context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * One listener at a time; a new call replaces it, and while it is null play and pause taps do
     * nothing.
     */
    private static MediaPlayerEventListener mMediaPlayerEventListener;

    public static void setMediaPlayerEventListener(MediaPlayerEventListener mediaPlayerEventListener) {
        mMediaPlayerEventListener = mediaPlayerEventListener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions are matched by exact string; the PendingIntents built below use the same
        // strings, so both must change together. A restart after the service was killed brings
        // no intent and no action.
        if (intent == null) {
            return START_STICKY;
        }
        // Every non-null intent must carry an action, since getAction() is dereferenced without a
        // check.
        if (intent.getAction().equals("com.truiton.foregroundservice.action.startforeground")) {
            MediaPlayerForegroundService.this.setupNotification();
        } else if (intent.getAction().equals("com.truiton.foregroundservice.action.play")) {
            if (mMediaPlayerEventListener != null) {
                mMediaPlayerEventListener.onMediaPlay();
            }
        } else if (intent.getAction().equals("com.truiton.foregroundservice.action.pause")) {
            if (mMediaPlayerEventListener != null) {
                mMediaPlayerEventListener.onMediaPause();
            }
        } else if (intent.getAction().equals("com.truiton.foregroundservice.action.stop")) {
            // An empty string reads the same through PrefsManager.getString(key) as an absent key.
            PrefsManager prefsManager = new PrefsManager(context);
            prefsManager.saveString(PrefsKeys.RADIO_CHANNEL_ACTIVE_URL, "");

            AkalLiveHomeScreen.serviceActive=true;
            // Removing the foreground state with true also removes notification 101 before
            // stopSelf ends the service.
            stopForeground(true);
            stopSelf();
        }
        // START_STICKY lets the system recreate the service after it is killed, which is the
        // null-intent case handled above.
        return START_STICKY;
    }

    private void setupNotification() {
        Intent notificationIntent = new Intent(context, AkalLiveHomeScreen.class);
        notificationIntent.setAction("com.truiton.foregroundservice.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and flags 0 match the content intent built in updateNotification, so both
        // resolve to the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        // The icon is decoded on every call and scaled to 128x128 without filtering.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.akallievappicon);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle("Akal Live")
                .setContentText("Loading "+AkalLiveRadioChannelFragment.radioChannelTitle)
                .setColor(ContextCompat.getColor(context, android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.color.colorPrimaryDark : android.R.color.transparent))
                .setSmallIcon(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.akallievappicon_transparent : R.mipmap.akallievappicon)
                .setLargeIcon(
                        Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true).setPriority(NotificationCompat.PRIORITY_MAX)
                .addAction(R.drawable.load_24, "Loading", null);

        Notification notification = builder.build();
        // Assigning the flags replaces what the builder set with ongoing and no-clear, so the user
        // cannot swipe the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        // Id 101 is also used by updateNotification, so its posts replace this foreground
        // notification; the two ids must stay equal.
        startForeground(101,
                notification);
    }

    /**
     * state must not be null. PLAYED shows a Pause action, PAUSED shows Play and a HIDE action that
     * stops the service, and any other value shows Loading with no working actions.
     */
    public static void updateNotification(String state) {


        if (context == null)
            return;

        Intent notificationIntent = new Intent(context, AkalLiveHomeScreen.class);
        notificationIntent.setAction("com.truiton.foregroundservice.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);


        // All three service PendingIntents use request code 0 but stay distinct, because their
        // actions differ and actions are part of intent matching.
        Intent playIntent = new Intent(context, MediaPlayerForegroundService.class);
        playIntent.setAction("com.truiton.foregroundservice.action.play");
        PendingIntent pPlayIntent = PendingIntent.getService(context, 0,
                playIntent, 0);


        Intent stopIntent = new Intent(context, MediaPlayerForegroundService.class);
        stopIntent.setAction("com.truiton.foregroundservice.action.stop");
        PendingIntent pStopIntent = PendingIntent.getService(context, 0,
                stopIntent, 0);

        Intent pauseIntent = new Intent(context, MediaPlayerForegroundService.class);
        pauseIntent.setAction("com.truiton.foregroundservice.action.pause");
        PendingIntent pPauseIntent = PendingIntent.getService(context, 0,
                pauseIntent, 0);


        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.akallievappicon);

        // With a title of X the text reads "Now playing X" for PLAYED, "X Paused" for PAUSED and
        // "Loading X" otherwise.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle("Akal Live")
                .setContentText(state.equals(PLAYED) ? "Now playing "+AkalLiveRadioChannelFragment.radioChannelTitle : state.equals(PAUSED) ? AkalLiveRadioChannelFragment.radioChannelTitle+" Paused"  : "Loading "+AkalLiveRadioChannelFragment.radioChannelTitle )
                .setColor(ContextCompat.getColor(context, android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.color.colorPrimaryDark : android.R.color.transparent))
                .setSmallIcon(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.akallievappicon_transparent : R.mipmap.akallievappicon)
                .setLargeIcon(
                        Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true).setPriority(NotificationCompat.PRIORITY_MAX)
                .addAction(state.equals(PLAYED) ? android.R.drawable.ic_media_pause : state.equals(PAUSED) ? android.R.drawable.ic_media_play : R.drawable.load_24, state.equals(PLAYED) ? "Pause" : state.equals(PAUSED) ? "Play" : "Loading",
                        state.equals(PLAYED) ? pPauseIntent : state.equals(PAUSED) ? pPlayIntent : null)
                .addAction(state.equals(PLAYED) ? R.drawable.trans : android.R.drawable.ic_delete, state.equals(PLAYED) ? "" : state.equals(PAUSED) ? "HIDE" : "",
                        state.equals(PLAYED) ? null : state.equals(PAUSED) ? pStopIntent : null);

        final Notification notification = builder.build();
        // As in setupNotification, this makes the updated notification non-dismissable.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        // Each call posts on the main thread after 100 ms, in the order of the calls.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                // context is read when the runnable runs, not when it was posted.
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(101, notification);
            }
        }, 100);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onTaskRemoved");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only logs here; nothing in this method stops the service.
        Log.e(TAG, "onTaskRemoved");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null refuses binding, so clients reach the service only through start intents
        // and the static methods.
        return null;
    }
}
