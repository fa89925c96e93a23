package com.RalneRia.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.RalneRia.R;
import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.models.AkalLiveEventDetailModel;
import com.RalneRia.network.AkalLiveNetworkManager;
import com.RalneRia.prefs.PrefsManager;
import com.RalneRia.utils.CommonFunctions;
import com.RalneRia.utils.CommonParam;
import com.RalneRia.utils.ConnectionDetector;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home menu. It opens the channel, YouTube, events and info screens, and handles results for
 * device token registration and event details.
 */
public class AkalLiveMainHomeScreenfragment extends Fragment implements View.OnClickListener, AkalLiveNetworkManager.AkalLiveNetworkResponceListener {
	private AkalLiveNetworkManager akalLiveNetworkManager;
	private  ImageView imgCompanyInfo;
	private RelativeLayout relativeLayoutRadio, relativeLayoutVideo, relativeLayoutYouTube, relativeLayoutEvents;
	private String token = "";
	private Bundle bundle;
	/**
	 * Set to LIVE_RADIO or LIVE_VIDEO just before the channel list opens. The other entries leave
	 * it at its last value, and it stays empty until the first such click.
	 */
	public static String clickEvent = "";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final  View v = inflater.inflate(R.layout.akal_live_mainhomescreen, container, false);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		intializeView(v);
		return v;
	}

	/**
	 * this function is to intialize all views and set their event listener
	 * */
	public void intializeView(View v) {
		akalLiveNetworkManager = new AkalLiveNetworkManager(getActivity(), this);
		relativeLayoutRadio = v.findViewById(R.id.relativeLayoutRadio);
		relativeLayoutVideo = v.findViewById(R.id.relativeLayoutVideo);
		relativeLayoutYouTube = v.findViewById(R.id.relativeLayoutYouTube);
		relativeLayoutEvents = v.findViewById(R.id.relativeLayoutEvents);
		imgCompanyInfo = v.findViewById(R.id.imgCompanyInfo);
		relativeLayoutRadio.setOnClickListener(this);
		relativeLayoutVideo.setOnClickListener(this);
		relativeLayoutYouTube.setOnClickListener(this);
		relativeLayoutEvents.setOnClickListener(this);
		imgCompanyInfo.setOnClickListener(this);
	}

	/**
	 * This method fetch the push notification data which received from background
	 * this method call come here from onResume method of this fragment
	 */

	private void getNotificationIntent() {
		// register a local broadcast receiver which stores the token whenever it is updated.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				new IntentFilter("tokenReceiver"));
		ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
		if (!connectionDetector.isConnectingToInternet()) {
			Toast.makeText(getActivity(), CommonParam.INTERNET_ALERT, Toast.LENGTH_LONG).show();
			CommonFunctions.openWifiSettings(getActivity());
		} else {
			// check if there is any pending event which received from background is exists or not.
			if (new PrefsManager(getActivity()).getString("BACKGROUND_NOTIFICATION_DATA") != null && !new PrefsManager(getActivity()).getString("BACKGROUND_NOTIFICATION_DATA").isEmpty()) {
				// A non-empty stored value is the event id of a notification that arrived in the
				// background. It stays stored until the user cancels or the event details load.
				showNotificationDialog(new PrefsManager(getActivity()).getString("BACKGROUND_NOTIFICATION_DATA"), CommonParam.DO_U_WANT_TO_SEE_DETAIL, CommonParam.SEE_EVENT_DETAIL);
			}

			// check if you are already registered for Notification then no need to register again otherwise register.
			if (new PrefsManager(getActivity()).getString("DEVICE_TOKEN").equals("")) {
				// DEVICE_TOKEN is "" until the server accepts the token, then "1". Any non-empty
				// value skips registration, and a failure resets it to "" so the next onResume
				// tries again.
				try {
					// get device token from Firebase using FirebaseInstanceID instance
					token = FirebaseInstanceId.getInstance().getToken();
					// A null or empty token leaves DEVICE_TOKEN empty, so registration is
					// attempted again on the next onResume.
					if (token != null && !token.isEmpty()) {
						akalLiveNetworkManager.deviceTokenForNotification("token", token, "a");
					} else {
						new PrefsManager(getActivity()).saveString("DEVICE_TOKEN", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getNotificationIntent();
	}

	@Override
	public void onPause() {
		super.onPause();
		// registered again by the next onResume
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setOnClickListener(null);

	}

	/**This function is to Show notification dialogs
	 * @param title This is the title of dialog
	 * @param eventId This is the Event id of notification
	 * @param btnText positive button text for dialog
	 * */
	private void showNotificationDialog(final String eventId, String title, String btnText) {
		try {
			// A failure while clearing notifications must not stop the dialog from showing.
			CommonFunctions.clearNotificationsFromTaskBar(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		// Not cancelable, so the user must either request the details or cancel and clear the
		// stored event id.
		alert.setCancelable(false);

		// Setting Dialog Message
		alert.setMessage(title);

		// On pressing positive button
		alert.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				ConnectionDetector connectionDetector = new ConnectionDetector(getActivity());
				// When offline, no request is sent and the stored id is kept, so the prompt
				// returns on the next onResume.
				if (!connectionDetector.isConnectingToInternet()) {
					CommonFunctions.openWifiSettings(getActivity());
					Toast.makeText(getActivity(), CommonParam.INTERNET_ALERT, Toast.LENGTH_LONG).show();
				} else {
					dialog.dismiss();
					//request server to return details regarding event...
					akalLiveNetworkManager.requestForEventDetail(eventId);
				}
			}
		});

		// on pressing cancel button
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clearing the stored id stops this prompt from reappearing on later resumes.
				new PrefsManager(getActivity()).saveString("BACKGROUND_NOTIFICATION_DATA", "");
				dialog.dismiss();
			}
		});

		// Showing Alert Message
		alert.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.relativeLayoutRadio:
			clickEvent = CommonParam.LIVE_RADIO;
			bundle = new Bundle();
			bundle.putString(CommonParam.CHANNEL_TYPE, CommonParam.LIVE_RADIO);
			AkalLiveHomeScreen.addFragmentWithBackStack(new AkalLiveChannelsListFragment(), bundle);
			break;
		case R.id.relativeLayoutVideo:
			clickEvent = CommonParam.LIVE_VIDEO;
			bundle = new Bundle();
			bundle.putString(CommonParam.CHANNEL_TYPE, CommonParam.LIVE_VIDEO);
			AkalLiveHomeScreen.addFragmentWithBackStack(new AkalLiveChannelsListFragment(), bundle);
			break;

		case R.id.relativeLayoutYouTube:
			AkalLiveHomeScreen.addFragmentWithBackStack(new AkalLiveYouTubeFragment(), null);
			break;
		case R.id.relativeLayoutEvents:
			AkalLiveHomeScreen.addFragmentWithBackStack(new AkalLiveEventListFragment(), null);
			break;
		case R.id.imgCompanyInfo:
			AkalLiveHomeScreen.addFragmentWithBackStack(new AkalLiveCompanyInfoFragment(), null);
			break;
		}
	}


	@Override
	public void onSuccess(AkalLiveNetworkManager.URLTYPE url, String response) {
		JSONObject jsonObject ;

		switch (url) {

		case DEVICE_TOKEN:
			// Any non-empty value marks the device as registered for getNotificationIntent.
			new PrefsManager(getActivity()).saveString("DEVICE_TOKEN", "1");
			break;

		case EVENT_DETAILS:
			try {
				// An empty body counts as a failure. The stored id is kept, so the prompt returns
				// on the next resume.
				if (response.equals("")){
					CommonFunctions.showErrorDialog(getActivity(), "Operation failed");
					return;
				}
				jsonObject = new JSONObject(response);
				// The STATUS field in the JSON body is checked, not the HTTP code.
				if (jsonObject.getInt(CommonParam.STATUS) == 200) {

					AkalLiveEventDetailModel akalLiveEventDetailModel = new Gson().fromJson(response, AkalLiveEventDetailModel.class);
					// Cleared before navigating, so returning to this screen does not prompt for
					// the same event again.
					new PrefsManager(getActivity()).saveString("BACKGROUND_NOTIFICATION_DATA", "");
					bundle = new Bundle();
					// Only the first entry of result is shown.
					bundle.putString(CommonParam.EVENT_NAME, akalLiveEventDetailModel.result.get(0).event_name);
					bundle.putString(CommonParam.EVENT_DESCRIPTION, akalLiveEventDetailModel.result.get(0).event_description);
					bundle.putString(CommonParam.EVENT_LOCATION, akalLiveEventDetailModel.result.get(0).event_location);
					bundle.putString(CommonParam.EVENT_START_DATE, akalLiveEventDetailModel.result.get(0).event_start_date);
					bundle.putString(CommonParam.EVENT_END_DATE, akalLiveEventDetailModel.result.get(0).event_end_date);
					bundle.putString(CommonParam.EVENT_LATT, akalLiveEventDetailModel.result.get(0).lat);
					bundle.putString(CommonParam.EVENT_LONG, akalLiveEventDetailModel.result.get(0).longe);
					bundle.putString(CommonParam.EVENT_IMAGE, akalLiveEventDetailModel.result.get(0).event_image);
					// when you open notification details page dismiss all the notification from taskbar.
					try {
						CommonFunctions.clearNotificationsFromTaskBar(getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}
					AkalLiveHomeScreen.addFragmentWithBackStack(new AkalLiveEventDetailFragment(), bundle);
				}else {
					CommonFunctions.showErrorDialog(getActivity(), jsonObject.getString("result"));
					// when there is any error show this error dialog with the retry button and when user press the Retry button show again the same notification dialog with previous data
					showNotificationDialog(new PrefsManager(getActivity()).getString("BACKGROUND_NOTIFICATION_DATA"), "Server Busy!", "Retry");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(url);
			}

			break;


		}

	}

	@Override
	public void onFailure(AkalLiveNetworkManager.URLTYPE url) {
		switch (url) {

		case DEVICE_TOKEN:
			// Resetting to "" makes the next onResume attempt registration again.
			new PrefsManager(getActivity()).saveString("DEVICE_TOKEN", "");
			break;
		case EVENT_DETAILS:
			CommonFunctions.showErrorDialog(getActivity(), CommonParam.SERVER_ERROR);
			// when there is any error show this error dialog with the retry button and when user press the Retry button show again the same notification dialog with previous data
			showNotificationDialog(new PrefsManager(getActivity()).getString("BACKGROUND_NOTIFICATION_DATA"), "Server Busy!", "Retry");
			break;
		}
	}

	// receives the updated device token through a local broadcast
	BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			token = intent.getStringExtra("token");
		}
	};

	/**
	 * this function is used to pass clickevent to channellistFrgment on click on live radio live video
	 * */
	public static String clickEvent() {
		return clickEvent;
	}
}
