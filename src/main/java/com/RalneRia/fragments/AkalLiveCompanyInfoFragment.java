/*
 * Shows the company's contact icons for website, Facebook, phone and mail. When online it asks
 * AkalLiveNetworkManager for social links. In onSuccess it sorts each returned entry by title into
 * the four public fields that the click handlers read, so taps made before the reply arrives find
 * those fields still null. The site and Facebook icons open a viewer for the URL, and mail opens a
 * mailto intent. The phone icon opens the dialer only once CALL_PHONE is granted; without it, the
 * icon offers the app's settings screen.
 */
package com.RalneRia.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.RalneRia.R;
import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.models.AkalLiveSocialMediaLinkModel;
import com.RalneRia.network.AkalLiveNetworkManager;
import com.RalneRia.utils.CommonFunctions;
import com.RalneRia.utils.CommonParam;
import com.RalneRia.utils.ConnectionDetector;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/*This class is informative class, it loads the contact and social links of the company
  to which this app is related*/

public class AkalLiveCompanyInfoFragment extends Fragment implements View.OnClickListener, AkalLiveNetworkManager.AkalLiveNetworkResponceListener {


    /**
     * Static, so one value is shared by every instance; the cancel button of the permission dialog
     * sets it to false.
     */
    private static boolean isDialogVisible;
    private ImageView imgWeb, imgFB, imgMail, imgBackBtn;
    private ImageView imgComapanyContact;
    /**
     * Filled only by onSuccess from the social link reply; each stays null until then, or when no
     * entry carries its title.
     */
    public String facebookUrl, webUrl, contactNumber, companyMailId;
    private AkalLiveNetworkManager akalLiveNetworkManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_akallive_company_info_acitvity, container, false);
        intializeView(rootView);
        return rootView;
    }

    public void intializeView(View view) {
        // When offline, the method returns before any other listener is set, so only the back
        // icon responds on this screen.
        imgBackBtn = view.findViewById(R.id.imgBackBtn);
        imgBackBtn.setOnClickListener(this);
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        if (!cd.isConnectingToInternet()) {
            CommonFunctions.openWifiSettings(getActivity());
            Toast.makeText(getActivity(), CommonParam.INTERNET_ALERT, Toast.LENGTH_LONG).show();
            return;
        }
        // Created only when online, so offline no request is sent and no callback arrives.
        akalLiveNetworkManager = new AkalLiveNetworkManager(getActivity(), this);
        akalLiveNetworkManager.requestForSocialLink();
        imgFB = view.findViewById(R.id.imgFB);
        imgWeb = view.findViewById(R.id.imgWeb);
        imgComapanyContact = view.findViewById(R.id.imgComapanyContact);
        imgMail = view.findViewById(R.id.imgMail);


        // Listeners on the four contact icons are attached only after the request is sent; offline
        // they stay unset.
        imgFB.setOnClickListener(this);
        imgWeb.setOnClickListener(this);
        imgComapanyContact.setOnClickListener(this);
        imgMail.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonFunctions.hideKeyBoardOnResume(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBackBtn:
                AkalLiveHomeScreen.GotoPreviousFragment();
                break;
            case R.id.imgComapanyContact:
                // contactNumber is null until the links load, and in that case dialContactPhone
                // dials nothing.
                dialContactPhone(contactNumber);
                break;
            case R.id.imgFB:
                companySiteOpenMethod(facebookUrl);
                break;
            case R.id.imgMail:
                mailIntentCalling();
                break;
            case R.id.imgWeb:
                companySiteOpenMethod(webUrl);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(null);
    }

    /**
     * Opens a mail composer addressed to companyMailId with an empty subject and body through
     * ACTION_SENDTO.
     */
    public void mailIntentCalling() {
        try {
            String uriText = "mailto:" + companyMailId;
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // On an Intent, setData clears the type, so only the mailto URI is kept. Swapping
            // these two lines would drop the URI instead, because setType clears the data.
            intent.setType("text/html");
            intent.setData(Uri.parse(uriText));
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            // If no app handles the intent, the exception is caught and EMAIL_ALERT is shown
            // instead.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), CommonParam.EMAIL_ALERT, Toast.LENGTH_SHORT).show();
        }
    }

    public void companySiteOpenMethod(String siteUrl) {
        // Connectivity is checked again at tap time, since it may have dropped after the screen
        // loaded; offline shows the alert and then opens Wi-Fi settings.
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity(), CommonParam.INTERNET_ALERT, Toast.LENGTH_SHORT).show();
            CommonFunctions.openWifiSettings(getActivity());
            return;
        }
        // Parsing a null URL before the links load, or finding no app for the link, throws; either
        // case ends in BROWSER_ALERT.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(siteUrl));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), CommonParam.BROWSER_ALERT, Toast.LENGTH_SHORT).show();
        }
    }

    // contact call Intent
    private void dialContactPhone(String phoneNumber) {
        // Without CALL_PHONE granted, a dialog offers the app's settings screen and a toast asks
        // for the permission; the number is not used on this path.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("You have to grant Call permission")
                    .setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Opening the app's settings screen here
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package URI naming this app makes the settings action open this
                            // app's own details page, where the permission can be turned on.
                            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            getActivity().startActivity(intent);
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isDialogVisible = false;
                        }
                    })
                    .create()
                    .show();
            Toast.makeText(getActivity(), CommonParam.ALLOW_PERMISSIONS, Toast.LENGTH_LONG).show();
        } else if (phoneNumber != null) {
            // Until the links have loaded there is no number, and nothing is dialled.
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            // fromParts encodes the number as the scheme-specific part of a tel URI.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
        }
    }


    @Override
    public void onSuccess(AkalLiveNetworkManager.URLTYPE urlType, String response) {
        switch (urlType) {
            case SOCIAL_LINK:
                try {
                    if (response.equals("")) {
                        // An empty body shows a failure dialog and leaves all links null.
                        CommonFunctions.showErrorDialog(getActivity(), "Operation failed");
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt(CommonParam.STATUS) == 200) {
                            AkalLiveSocialMediaLinkModel akalLiveSocialMediaLinkModel = new Gson().fromJson(response, AkalLiveSocialMediaLinkModel.class);
                            // The titles facebook, contact and website fill their own fields, and
                            // any other title is taken as the mail address. Later entries
                            // overwrite earlier ones, so with entries facebook, email and support
                            // the mail field ends with the support URL.
                            for (int i = 0; i < akalLiveSocialMediaLinkModel.result.size(); i++) {
                                if (akalLiveSocialMediaLinkModel.result.get(i).title.equals("facebook")) {
                                    facebookUrl = akalLiveSocialMediaLinkModel.result.get(i).url;
                                } else if (akalLiveSocialMediaLinkModel.result.get(i).title.equals("contact")) {
                                    contactNumber = akalLiveSocialMediaLinkModel.result.get(i).url;
                                } else if (akalLiveSocialMediaLinkModel.result.get(i).title.equals("website")) {
                                    webUrl = akalLiveSocialMediaLinkModel.result.get(i).url;
                                } else {
                                    companyMailId = akalLiveSocialMediaLinkModel.result.get(i).url;
                                }
                            }
                        } else {
                            // Other statuses show the server's result text; a missing result
                            // string throws and lands in the catch.
                            CommonFunctions.showErrorDialog(getActivity(), jsonObject.getString("result"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(urlType);
                }
                break;
        }
    }

    @Override
    public void onFailure(AkalLiveNetworkManager.URLTYPE urlType) {
        // Unlike onSuccess, this does not check the URL type: every failure shows SERVER_ERROR.
        CommonFunctions.showErrorDialog(getActivity(), CommonParam.SERVER_ERROR);
    }
}
