/*
 * Hosts the app's fragments in one container and routes the back button by which fragment is on
 * top. On create it checks the launch intent for notification data: if present, it clears those
 * extras and asks the user whether to see the event; otherwise it adds the main home fragment.
 * Accepting requests the event detail through AkalLiveNetworkManager, and onSuccess parses the
 * JSON, copies the first result into a Bundle and pushes the detail fragment, while onFailure and
 * non-200 statuses offer the dialog again with Retry. Static fields expose the fragment manager
 * and activity flags to other classes, so they reflect the most recently created instance.
 */
package com.RalneRia.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.RalneRia.R;
import com.RalneRia.fragments.AkalLiveMainHomeScreenfragment;
import com.RalneRia.fragments.AkalLiveNotificationEventDetailFragment;
import com.RalneRia.models.AkalLiveEventDetailModel;
import com.RalneRia.network.AkalLiveNetworkManager;
import com.RalneRia.prefs.PrefsManager;
import com.RalneRia.utils.CommonFunctions;
import com.RalneRia.utils.CommonParam;
import com.RalneRia.utils.ConnectionDetector;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class hosts the fragments those are used in whole app.
 */
public class AkalLiveHomeScreen extends AppCompatActivity implements AkalLiveNetworkManager.AkalLiveNetworkResponceListener {

    /**
     * This activity implements the manager's listener, so request results come back to onSuccess
     * and onFailure.
     */
    private AkalLiveNetworkManager akalLiveNetworkManager;

    public static FragmentActivity fragmentActivity;
    /**
     * Event id from the notification intent, kept so Retry dialogs after a failure resend the same
     * id.
     */
    private String notificationData = "";

    /**
     * Set in each onCreate; it must be set before addFragmentWithBackStack or GotoPreviousFragment
     * is called.
     */
    public static FragmentManager fragmentManager;
    private Bundle bundle;
    /**
     * True between this activity's onCreate and onDestroy.
     */
    public static boolean appActive = false;
    public static boolean serviceActive = false;

    /**
     * this method is for initialization of the class attribute and calling some methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        akalLiveNetworkManager = new AkalLiveNetworkManager(this, this);
        appActive = true;
        // Stored before validateScreenEvent, because the notification path can later reach the
        // static helpers that use it.
        fragmentManager = getSupportFragmentManager();
        validateScreenEvent();
    }

    private void validateScreenEvent() {
        notificationData = getIntent().getStringExtra("INTENT_NOTIFICATION_DATA");
        boolean isFromNotification = getIntent().getBooleanExtra("IS_FROM_NOTIFICATION", false);
        // && binds tighter than ||: the dialog shows when the data is non-empty, or when the flag
        // alone is set even with null or empty data.
        if (notificationData != null && !notificationData.equals("") || isFromNotification) {
            // The extras are overwritten so that code reading this intent again sees no pending
            // notification.
            getIntent().putExtra("IS_FROM_NOTIFICATION", false);
            getIntent().putExtra("INTENT_NOTIFICATION_DATA", "");
            showNotificationDialog(notificationData, CommonParam.DO_U_WANT_TO_SEE_DETAIL, CommonParam.SEE_EVENT_DETAIL);
        } else {
            // Plain add without back stack: the home fragment is the root, so back on it reaches
            // the exit dialog rather than popping.
            addFragment(new AkalLiveMainHomeScreenfragment(), null);
        }
    }

    /**
     * method is use for moving another screen.
     */
    public void addFragment(Fragment fragment, Bundle bundle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Arguments are set before commit; a null bundle leaves the fragment with no arguments.
        fragment.setArguments(bundle);
        transaction.add(R.id.HomescreenContainer, fragment);
        transaction.commit();
    }

    /**
     * method is use for moving another screen.
     */
    public void replaceFragment(Fragment fragment, Bundle bundle) {
        // Replaces whatever is in the container and records the step, so back can pop to the
        // previous contents.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment.setArguments(bundle);
        transaction.replace(R.id.HomescreenContainer, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * method is use for moving another screen.
     */
    public static void addFragmentWithBackStack(Fragment fragment, Bundle bundle) {
        // Adds on top of the current fragment instead of replacing it, and records the step so
        // GotoPreviousFragment can undo it.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment.setArguments(bundle);
        transaction.add(R.id.HomescreenContainer, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public static void GotoPreviousFragment() {
        // Pops synchronously; with an empty back stack it returns false and nothing changes.
        fragmentManager.popBackStackImmediate();
    }

    /**
     * this method is use to handle back button
     */
    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * method is to handle back press according to fragment class hierarchy
     */
    public void handleBackPress() {
        // The fragment in the container decides the action: none does nothing, home asks to leave,
        // event detail goes to a new home fragment, and any other pops the back stack.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.HomescreenContainer);
        if (fragment == null)
            return;
        else if (fragment instanceof AkalLiveMainHomeScreenfragment) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AkalLiveHomeScreen.this);
            alertDialog.setTitle(R.string.app_name).setMessage("Are you sure").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Yes sends the user to the launcher through a HOME intent and then
                            // finishes this activity.
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                            finish();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // close dialog
                    dialog.cancel();
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        } else if (fragment instanceof AkalLiveNotificationEventDetailFragment) {
            // Detail is replaced by a fresh home fragment through replace, which also adds a
            // back-stack entry.
            replaceFragment(new AkalLiveMainHomeScreenfragment(), null);
        } else {
            GotoPreviousFragment();
        }
    }

    /**
     * this method is use for checking  notification.
     */
    private void showNotificationDialog(String eventId, String message, String buttonText) {
        try {
            // Clearing notifications is best-effort; any exception is printed and the dialog still
            // shows.
            CommonFunctions.clearNotificationsFromTaskBar(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // When offline it opens Wi-Fi settings and asks again, without sending a request.
                if (!new ConnectionDetector(AkalLiveHomeScreen.this).isConnectingToInternet()) {
                    CommonFunctions.openWifiSettings(AkalLiveHomeScreen.this);
                    Toast.makeText(AkalLiveHomeScreen.this, CommonParam.INTERNET_ALERT, Toast.LENGTH_LONG).show();
                    // Shows the dialog again with identical arguments, so the user can tap again
                    // once connected.
                    showNotificationDialog(eventId, message, buttonText);
                    return;
                }
                dialog.dismiss();
                // The result of this request is handled in onSuccess under EVENT_DETAILS, or in
                // onFailure.
                akalLiveNetworkManager.requestForEventDetail(eventId);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel clears the stored background notification data and falls back to the home
                // fragment, as a launch without a notification would.
                new PrefsManager(AkalLiveHomeScreen.this).saveString("BACKGROUND_NOTIFICATION_DATA", "");
                addFragment(new AkalLiveMainHomeScreenfragment(), null);
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so other classes reading appActive see no live home screen.
        appActive = false;
    }

    /**
     * in this method we will perform what operation will done after client hit the server.
     */
    @Override
    public void onSuccess(AkalLiveNetworkManager.URLTYPE urlType, String response) {
        // Only EVENT_DETAILS is handled; other URL types match no case and do nothing.
        switch (urlType) {
            case EVENT_DETAILS:
                try {
                    // An empty body is reported without a Retry prompt, unlike a non-200 status or
                    // a JSON error.
                    if (response.equals("")) {
                        CommonFunctions.showErrorDialog(AkalLiveHomeScreen.this, "Operation failed");
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException when the status key is missing or not a number,
                    // which leads to onFailure.
                    if (jsonObject.getInt(CommonParam.STATUS) == 200) {
                        AkalLiveEventDetailModel akalLiveEventDetailModel = new Gson().fromJson(response, AkalLiveEventDetailModel.class);
                        // The stored background notification data is cleared once a 200 detail
                        // arrives.
                        new PrefsManager(this).saveString("BACKGROUND_NOTIFICATION_DATA", "");
                        bundle = new Bundle();
                        // Only the first entry of result is used; each field is copied under its
                        // CommonParam key for the detail fragment.
                        bundle.putString(CommonParam.EVENT_NAME, akalLiveEventDetailModel.result.get(0).event_name);
                        bundle.putString(CommonParam.EVENT_DESCRIPTION, akalLiveEventDetailModel.result.get(0).event_description);
                        bundle.putString(CommonParam.EVENT_LOCATION, akalLiveEventDetailModel.result.get(0).event_location);
                        bundle.putString(CommonParam.EVENT_START_DATE, akalLiveEventDetailModel.result.get(0).event_start_date);
                        bundle.putString(CommonParam.EVENT_END_DATE, akalLiveEventDetailModel.result.get(0).event_end_date);
                        bundle.putString(CommonParam.EVENT_IMAGE, akalLiveEventDetailModel.result.get(0).event_image);
                        // Pushed with back stack over the current contents; when it is on top,
                        // back replaces it with a home fragment.
                        addFragmentWithBackStack(new AkalLiveNotificationEventDetailFragment(), bundle);
                    } else {
                        // On a non-200 status the server's result text is shown, then the user is
                        // offered Retry with the same event id.
                        CommonFunctions.showErrorDialog(AkalLiveHomeScreen.this, jsonObject.getString("result"));
                        showNotificationDialog(notificationData, "Server Busy!", "Retry");
                    }
                } catch (JSONException e) {
                    // A body that does not parse is a failure, with the same Retry.
                    e.printStackTrace();
                    onFailure(urlType);
                }
                break;
        }
    }

    //this method is use if server gives any Error
    @Override
    public void onFailure(AkalLiveNetworkManager.URLTYPE urlType) {
        // Network failures and JSON errors from onSuccess both end here: an error dialog, then a
        // Retry prompt for the stored notification event id.
        CommonFunctions.showErrorDialog(AkalLiveHomeScreen.this, CommonParam.SERVER_ERROR);
        showNotificationDialog(notificationData, "Server Busy!", "Retry");
    }
}
