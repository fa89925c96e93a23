/*
 * Shows one event passed in through the arguments Bundle: its name, location, start and end dates,
 * description and a Base64 image. intializeView fills the views and decodes the image into
 * decodedEventImage and finalBitmap, and the two save paths later read those fields. Tapping the
 * image opens a full-screen dialog whose download button writes the raw bytes through
 * downloadEventImage. The screen's own download button goes through
 * checkPermissionForExternalStorage to saveBitmap, which re-encodes finalBitmap as JPEG and hands
 * the file to socialSharing. Tapping the location opens AkalLiveEventMapFragment with the location
 * and coordinates, and the back button returns to the previous fragment.
 */
package com.RalneRia.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.RalneRia.R;
import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.utils.CommonFunctions;
import com.RalneRia.utils.CommonParam;
import com.RalneRia.utils.TouchImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AkalLiveEventDetailFragment extends Fragment implements View.OnClickListener {
    private ImageView imgBackBtn, imgEventImage, imgDownloadEventImage, ivLocation;
    private TextView tvEventName, tvEventLoaction, tvEvntStartDate, tvEventEndDate, tvEventDescription, tvHeader;
    /**
     * Set only in intializeView, and only when the event image decodes;
     * checkPermissionForExternalStorage passes it to saveBitmap and shows IMAGE_NOT_AVAILABLE
     * while it is null.
     */
    private Bitmap finalBitmap;
    private Dialog eventImageDialog;
    /**
     * Absolute path of the file saveBitmap last wrote, which it then passes to socialSharing.
     */
    private String bitmapPath;
    /**
     * Raw decoded image bytes, filled by intializeView and again by showEventImageDialog, and
     * written unchanged by downloadEventImage.
     */
    byte[] decodedEventImage;
    /**
     * Static, so one value is shared by every instance of this fragment; both permission dialogs
     * set it to false from their CANCEL button.
     */
    static boolean isDialogVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_akal_live_event_detail, container, false);
        // The portrait request is made on the host activity, so it stays in force after this
        // fragment is replaced.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intializeView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 20 ms delay lets the resume finish before the keyboard is hidden. The task runs on
        // the Timer's own thread, which it then ends, and getActivity() returns null if the
        // fragment has detached by then.
        final Timer myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                CommonFunctions.hideKeyboardFrom(getActivity());
                myTimer.cancel();
            }
        }, 20);

    }

    /**
     * Called from onCreateView before the view is returned. Every value comes from getArguments(),
     * so the fragment must be created with an arguments Bundle, because getArguments() returns
     * null when none was set.
     */
    public void intializeView(View view) {
        imgEventImage = view.findViewById(R.id.imgEventImage);
        imgBackBtn = view.findViewById(R.id.imgBackBtn);
        imgDownloadEventImage = view.findViewById(R.id.imgDownloadEventImage);
        tvEventName = view.findViewById(R.id.tvEventName);
        tvEventLoaction = view.findViewById(R.id.tvEventLoaction);
        tvEvntStartDate = view.findViewById(R.id.tvEvntStartDate);
        tvEventEndDate = view.findViewById(R.id.tvEventEndDate);
        tvEventDescription = view.findViewById(R.id.tvEventDescription);
        tvHeader = view.findViewById(R.id.tvHeader);
        ivLocation = view.findViewById(R.id.ivLocation);

        imgEventImage.setOnClickListener(this);
        imgDownloadEventImage.setOnClickListener(this);
        imgBackBtn.setOnClickListener(this);
        tvEventLoaction.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        // A missing or empty name leaves the header blank, while the body fields below show "-"
        // instead.
        tvHeader.setText(getArguments().getString(CommonParam.EVENT_NAME) != null &&
                !getArguments().getString(CommonParam.EVENT_NAME).isEmpty() ?
                getArguments().getString(CommonParam.EVENT_NAME) :
                "");

        tvEventName.setText(getArguments().getString(CommonParam.EVENT_NAME) != null &&
                !getArguments().getString(CommonParam.EVENT_NAME).isEmpty() ?
                getArguments().getString(CommonParam.EVENT_NAME) :
                "-");
        // Moves the header text from 500 px right of its place to 500 px left over 12 seconds,
        // restarting without end, so the text runs across like a ticker.
        Animation anim = new TranslateAnimation(500.0f, -500.0f, 0.0f, 0.0f);
        anim.setDuration(12000);
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(Animation.INFINITE);

        tvHeader.setAnimation(anim);
        tvEventDescription.setText(getArguments().getString(CommonParam.EVENT_DESCRIPTION) != null &&
                !getArguments().getString(CommonParam.EVENT_DESCRIPTION).isEmpty() ?
                getArguments().getString(CommonParam.EVENT_DESCRIPTION) :
                "-");

        tvEventLoaction.setText(getArguments().getString(CommonParam.EVENT_LOCATION) != null &&
                !getArguments().getString(CommonParam.EVENT_LOCATION).isEmpty() ?
                getArguments().getString(CommonParam.EVENT_LOCATION) :
                "-");

        tvEvntStartDate.setText(getArguments().getString(CommonParam.EVENT_START_DATE) != null &&
                !getArguments().getString(CommonParam.EVENT_START_DATE).isEmpty() ?
                getArguments().getString(CommonParam.EVENT_START_DATE) :
                "-");
        tvEventEndDate.setText(getArguments().getString(CommonParam.EVENT_END_DATE) != null &&
                !getArguments().getString(CommonParam.EVENT_END_DATE).isEmpty() ?
                getArguments().getString(CommonParam.EVENT_END_DATE) :
                "-");

        // The Base64 text is decoded to raw bytes, kept in decodedEventImage for writing to file,
        // and decoded into finalBitmap for display and sharing. Malformed Base64 makes
        // Base64.decode throw IllegalArgumentException; bytes that are not an image make
        // decodeByteArray return null.
        if (getArguments().getString(CommonParam.EVENT_IMAGE) != null &&
                !getArguments().getString(CommonParam.EVENT_IMAGE).isEmpty()) {
            byte[] decodedBytes = Base64.decode(getArguments().getString(CommonParam.EVENT_IMAGE),
                    Base64.DEFAULT);

            // decodeByteArray returns null for bytes that are not an image, and that null leaves
            // the image view empty rather than showing the placeholder.
            imgEventImage.setImageBitmap(BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes
                    .length));
            decodedEventImage = Base64.decode(getArguments().getString(CommonParam.EVENT_IMAGE),
                    Base64.DEFAULT);
            finalBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } else {

            // With no image, decodedEventImage and finalBitmap keep whatever they already held,
            // which is null on a fresh instance.
            imgEventImage.setImageResource(R.drawable.noimageavailable);

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setOnClickListener makes the root view clickable even with a null listener, so taps on
        // empty parts of this screen are consumed instead of reaching a fragment underneath it in
        // the same container.
        view.setOnClickListener(null);
    }

    /**
     * Builds a new full-screen dialog on each call. When the event has no image, only an
     * IMAGE_NOT_AVAILABLE toast is shown.
     */
    private void showEventImageDialog() {
        // Closes a dialog left open from an earlier tap, so at most one image dialog is showing.
        if (null != eventImageDialog && eventImageDialog.isShowing())
            eventImageDialog.dismiss();
        if (getArguments().getString(CommonParam.EVENT_IMAGE) != null &&
                !getArguments().getString(CommonParam.EVENT_IMAGE).isEmpty()) {

            eventImageDialog = new Dialog(getActivity());
            eventImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            eventImageDialog.setContentView(R.layout.dialog_event_image);
            // The layout size is set after setContentView, so the dialog fills the screen instead
            // of wrapping the image.
            eventImageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .MATCH_PARENT);


            final TouchImageView imgEventImageFullSize = eventImageDialog.findViewById(R.id
                    .imgEventImageFullSize);

            // These locals shadow the fields of the same names. The dialog's back button only
            // dismisses the dialog, while the screen's back button leaves the fragment.
            ImageView imgBackBtn = eventImageDialog.findViewById(R.id.imgBackBtn);

            ImageView imgDownloadEventImage = eventImageDialog.findViewById(R.id.imgDownloadEventImage);

            TextView tvEventName = eventImageDialog.findViewById(R.id.tvEventName);
            tvEventName.setText(getArguments().getString(CommonParam.EVENT_NAME) != null &&
                    !getArguments().getString(CommonParam.EVENT_NAME).isEmpty() ?
                    getArguments().getString(CommonParam.EVENT_NAME) :
                    "");
            Animation anim = new TranslateAnimation(500.0f, -500.0f, 0.0f, 0.0f);
            anim.setDuration(12000);
            anim.setRepeatMode(Animation.RESTART);
            anim.setRepeatCount(Animation.INFINITE);

            tvEventName.setAnimation(anim);

            if (getArguments().getString(CommonParam.EVENT_IMAGE) != null &&
                    !getArguments().getString(CommonParam.EVENT_IMAGE).isEmpty()) {
                byte[] decodedBytes = Base64.decode(getArguments().getString(CommonParam.EVENT_IMAGE),
                        Base64.DEFAULT);

                imgEventImageFullSize.setImageBitmap(BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes
                        .length));
                // Refreshes decodedEventImage, the buffer that the dialog's download button writes
                // through downloadEventImage.
                decodedEventImage = Base64.decode(getArguments().getString(CommonParam.EVENT_IMAGE),
                        Base64.DEFAULT);
            } else {
                imgEventImageFullSize.setImageResource(R.drawable.noimageavailable);

            }

            imgBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventImageDialog.dismiss();
                }
            });
            imgDownloadEventImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadEventImage();
                }
            });
            eventImageDialog.show();


        } else {
            Toast.makeText(getActivity(), CommonParam.IMAGE_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. The dialog's back and download buttons share ids with the
        // screen's buttons, but they carry their own listeners and so never reach this switch.
        switch (view.getId()) {
            case R.id.imgBackBtn:
                AkalLiveHomeScreen.GotoPreviousFragment();
                break;
            case R.id.imgDownloadEventImage:
                // This path re-encodes finalBitmap, saves it and offers it for sharing, unlike the
                // dialog's button, which writes the raw bytes.
                checkPermissionForExternalStorage(getActivity());

                break;
            case R.id.imgEventImage:
                showEventImageDialog();
                break;
            case R.id.tvEventLoaction:
            case R.id.ivLocation:
                // Copies the location, coordinates and name unchanged into a new Bundle, so
                // missing values reach the map fragment as null.
                Bundle bundle = new Bundle();
                bundle.putString(CommonParam.EVENT_LOCATION, getArguments().getString(CommonParam.EVENT_LOCATION));
                bundle.putString(CommonParam.EVENT_LATT, getArguments().getString(CommonParam.EVENT_LATT));
                bundle.putString(CommonParam.EVENT_LONG, getArguments().getString(CommonParam.EVENT_LONG));
                bundle.putString(CommonParam.EVENT_NAME, getArguments().getString(CommonParam.EVENT_NAME));
                AkalLiveHomeScreen.addFragmentWithBackStack(new AkalLiveEventMapFragment(), bundle);
                break;
        }
    }

    /**
     * Writes the decoded bytes to <external storage>/<app_name>/AkalLiveEvent<name>.jpg, replacing
     * any file of the same name. The name comes from the screen's tvEventName field, with each /
     * as _, so a missing event name gives "AkalLiveEvent-.jpg".
     */
    private void downloadEventImage() {

        if (getArguments().getString(CommonParam.EVENT_IMAGE) != null &&
                !getArguments().getString(CommonParam.EVENT_IMAGE).isEmpty()) {


            // Without write permission, it offers a shortcut to this app's settings page and
            // returns without writing anything.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {


                new AlertDialog.Builder(getActivity())
                        .setMessage("You have to grant storage permission")
                        .setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                getActivity().startActivity(intent);
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                isDialogVisible = false;
                            }
                        })
                        .create()
                        .show();
                Toast.makeText(getActivity(), CommonParam.ALLOW_PERMISSIONS, Toast
                        .LENGTH_LONG).show();

                return;
            }
            try {


                // The folder is named after the app and sits under the external storage root.
                // mkdir creates only this one level; if the folder is still missing,
                // FileOutputStream throws, and the catch below shows IMAGE_NOT_SAVED.
                File sdCardDirectory = new File(Environment.getExternalStorageDirectory(), getString(R.string
                        .app_name));
                if (!sdCardDirectory.exists())
                    sdCardDirectory.mkdir();
                File image = new File(sdCardDirectory, "AkalLiveEvent" + tvEventName.getText().toString().replace(File.separatorChar, '_') + ".jpg");
                // The old file is deleted first, so the new bytes never mix with an older, longer
                // image.
                if (image.exists())
                    image.delete();
                // Write the decoded image bytes as they are.
                BufferedOutputStream bos;

                bos = new BufferedOutputStream(new FileOutputStream(image));
                try {
                    bos.write(decodedEventImage);
                    bos.flush();
                } finally {
                    // Closing in finally releases the file even when the write fails; that
                    // IOException then reaches the outer catch and its IMAGE_NOT_SAVED toast.
                    bos.close();
                }
                CommonFunctions.showLongToast(getActivity(), CommonParam.IMAGE_SAVED);

            } catch (IOException e) {
                CommonFunctions.showLongToast(getActivity(), CommonParam.IMAGE_NOT_SAVED);
                e.printStackTrace();
            }


        } else {
            Toast.makeText(getActivity(), CommonParam.IMAGE_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes the bitmap as a JPEG into a fixed folder and then offers that file through the share
     * chooser.
     */
    public void saveBitmap(Bitmap bitmap) {
        String file_path;
        Calendar c = Calendar.getInstance();
        int seconds = c.get(Calendar.SECOND);
        // The path is fixed and absolute, and mkdirs creates any missing parent folders.
        file_path = "/sdcard/AkalLiveEvent/";

        File dir = new File(file_path);
        if (!dir.exists())
            dir.mkdirs();
        // The name uses only the current second, 0 to 59. A save at second 7 gives IMG7.jpg, and
        // any later save at second 7 of another minute overwrites that file.
        File file = new File(dir, "IMG" + seconds + ".jpg");
        bitmapPath = file.getAbsolutePath();
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(file);
            try {
                // Quality 100 keeps the most detail, but the file holds a re-encoded copy rather
                // than the original bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            Log.e("ImageSave", "Saveimage");
            try {
                // Sharing starts only after the file is flushed and closed; a failure there is
                // logged and does not affect the saved file.
                socialSharing(bitmapPath);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            // Failures to write are only logged, with no toast shown, and no sharing follows.
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }

    }

    /**
     * Wraps the file in a Uri and starts a chooser for ACTION_SEND with type image/jpeg. Any
     * exception, such as a failure in getUriForFile, is printed and nothing is shown.
     */
    public void socialSharing(String imagePath) {
        try {

            File file = new File(imagePath);

            Uri fileUriForShare = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                fileUriForShare = Uri.fromFile(file);
            } else {
                // From API 23 a content Uri is built under the authority of the package name plus
                // ".provider". That needs a matching FileProvider whose paths cover the file, or
                // getUriForFile throws IllegalArgumentException.
                fileUriForShare = FileProvider.getUriForFile(
                        getActivity(), getActivity().getApplicationContext()
                                .getPackageName() + ".provider",
                        file);
            }


            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On these versions the read grant set on the intent reaches the app chosen to
                // receive EXTRA_STREAM.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                grantUriPermissions(fileUriForShare, intent);
            }
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, fileUriForShare);
            // Fragment.startActivity needs the fragment to be attached; if it is not, the
            // exception is caught below.
            startActivity(Intent.createChooser(intent, "Share via"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grants read and write access on the Uri to the package of each activity that
     * MATCH_DEFAULT_ONLY resolves for resultIntent; an empty list grants nothing.
     */
    private void grantUriPermissions(Uri imageUri, Intent resultIntent) {
        List<ResolveInfo> resInfoList = getContext().getPackageManager()
                .queryIntentActivities(resultIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getContext().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Runs before any save from the screen's download button. A missing permission shows the same
     * settings dialog used by downloadEventImage, with labels taken from CommonParam.
     */
    private void checkPermissionForExternalStorage(final Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(activity)
                    .setMessage("You have to grant storage permission")
                    .setPositiveButton(CommonParam.SETTINGS, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        }
                    })
                    .setNegativeButton(CommonParam.CANCEL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            isDialogVisible = false;
                        }
                    })
                    .create()
                    .show();
            // Nothing is saved until the permission is granted.
            return;
        }
        // A missing or undecodable event image leaves finalBitmap null, so only a toast is shown.
        if (finalBitmap != null) {
            saveBitmap(finalBitmap);
        } else {
            Toast.makeText(getActivity(), CommonParam.IMAGE_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
        }
    }
}
