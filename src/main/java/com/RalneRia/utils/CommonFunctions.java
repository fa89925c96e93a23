/*
 * Static helpers with no state of their own. Each one acts only on the Context or Activity passed
 * in, so the caller chooses which window or system service is touched.
 */
package com.RalneRia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Small helpers that the screens share: dialogs, toasts, the keyboard, Wi-Fi settings and the
 * notification tray.
 */
public class CommonFunctions {

    public static void clearNotificationsFromTaskBar(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not one chosen id.
        notificationManager.cancelAll();
    }

    public static void openWifiSettings(Context context) {
        // Opens the system Wi-Fi screen over the caller; the app stays beneath it.
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void showErrorDialog(Context context, String message) {
        // The OK button has no listener, so it only dismisses the dialog. The context must be able
        // to show a window.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Called from a Timer thread, and with null once the fragment is gone; the keyboard is hidden
     * on the UI thread.
     */
    public static void hideKeyboardFrom(final Activity activity) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The decor view's window token closes the keyboard for the whole window,
                // whichever field has focus.
                View view = activity.getWindow().getDecorView();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    public static void hideKeyBoardOnResume(Activity activity) {
        // Changes the window's input mode instead of hiding the keyboard now, so the keyboard
        // stays hidden whenever the window regains focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
