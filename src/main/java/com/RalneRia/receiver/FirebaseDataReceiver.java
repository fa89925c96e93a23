/*
 * Receives broadcasts whose extras carry eventId, message and name, and turns each one into a
 * high-priority notification. onReceive pulls the three strings from the bundle and passes them to
 * sendNotification. sendNotification first stores the event id in preferences under
 * BACKGROUND_NOTIFICATION_DATA. It then posts a notification whose tap opens the home screen with
 * IS_FROM_NOTIFICATION true and the event id as INTENT_NOTIFICATION_DATA.
 */
package com.RalneRia.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.RalneRia.R;
import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.prefs.PrefsKeys;
import com.RalneRia.prefs.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // A broadcast with no extras is ignored and posts nothing.
        if (bundle == null)
            return;

        try {
            JSONObject extras = new JSONObject();
            extras.put("eventId", bundle.getString("eventId"));
            // Any of these three keys that is missing from the bundle yields null, which is passed
            // on as is.
            String eventId = bundle.getString("eventId");
            String message = bundle.getString("message");
            String title = bundle.getString("name");
            sendNotification( context, eventId,  message ,title);
        } catch (JSONException e) { }
    }

    private void sendNotification(final Context context, String eventId, String message ,String title){

        PrefsManager prefsManager = new PrefsManager(context);
        // Overwrites the previous value, so only the most recent event id is kept.
        prefsManager.saveString(PrefsKeys.BACKGROUND_NOTIFICATION_DATA, eventId);
        // setFlags after addFlags leaves only FLAG_ACTIVITY_NEW_TASK on this intent.
        Intent homeIntent = new Intent(context, AkalLiveHomeScreen.class).putExtra("IS_FROM_NOTIFICATION", true).putExtra("INTENT_NOTIFICATION_DATA", eventId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The current time cast to int is used both as the notification id and as the
        // PendingIntent request code. Notifications posted in different milliseconds therefore
        // each get their own entry and their own PendingIntent, which keeps its own eventId extra.
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context,notificationId, homeIntent, 0);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.akallievappicon_transparent)
                .setContentTitle(title)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setContentText(message)
                .setContentIntent(pendingIntent);

        // This replaces the small icon set in the builder chain above, so the icon shown depends
        // only on the API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.notifyicon);
        }else {
            builder.setSmallIcon(R.mipmap.notificationicon);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId , builder.build());
    }

}
