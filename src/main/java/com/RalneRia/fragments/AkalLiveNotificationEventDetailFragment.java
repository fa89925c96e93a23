/*
 * Shows one event's details taken from the fragment's argument Bundle: name, location, start and
 * end dates, description and a Base64 image. onCreateView locks the screen to portrait and calls
 * intializeView, which fills the views, using "-" for missing text and a splash drawable for a
 * missing image, and decodes the image into decodedEventImage and finalBitmap. Tapping the image
 * opens a full-screen zoomable dialog whose download button writes the raw decoded bytes to a
 * folder named after the app. The page's own download button checks storage permission, then
 * re-encodes finalBitmap as a JPEG under /sdcard/AkalLiveEvent and offers it to a share chooser.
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
import android.widget.LinearLayout;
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

public class AkalLiveNotificationEventDetailFragment extends Fragment implements View.OnClickListener {

    private ImageView imgEventImage, imgBackBtn, imgDownloadEventImage;
    private TextView tvEventName, tvEventLoaction, tvEvntStartDate, tvEventEndDate, tvEventDescription, tvHeader;
    /**
     * Raw bytes decoded from the EVENT_IMAGE argument, set by intializeView and again by
     * showEventImageDialog; downloadEventImage writes them to disk as they are, so the saved file
     * keeps the argument's own image format.
     */
    byte[] decodedEventImage;
    /**
     * Static, so one value is shared by every instance of this fragment; the Cancel buttons of
     * both permission prompts set it to false.
     */
    static boolean isDialogVisible = false;
    /**
     * Absolute path of the JPEG most recently written by saveBitmap, which passes it on to
     * socialSharing.
     */
    private String bitmapPath;
    /**
     * Bitmap decoded in intializeView; the page's download path saves and shares it only when it
     * is non-null.
     */
    private Bitmap finalBitmap;
    /**
     * Kept so a second tap on the image dismisses a dialog that is still showing before a new one
     * is built, and so the dialog's back button can dismiss it.
     */
    private Dialog eventImageDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be attached here, because getActivity() is dereferenced to force
        // portrait before the views are filled.
        View view = inflater.inflate(R.layout.fragment_akal_live_event_detail, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intializeView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // To hide keyboard
        final Timer timer = new Timer();
        // Runs once after 20 ms on the Timer's own thread, not the main thread, and then ends it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                CommonFunctions.hideKeyboardFrom(getActivity());
                timer.cancel();
            }
        }, 20);
    }

    /**
     * Every getArguments() result is dereferenced directly, so the fragment must be created with
     * an argument Bundle or this throws NullPointerException.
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
        imgBackBtn.setVisibility(View.GONE);
        imgEventImage.setOnClickListener(this);
        imgDownloadEventImage.setOnClickListener(this);
        imgBackBtn.setOnClickListener(this);

        // set data
        if (getArguments().getString(CommonParam.EVENT_NAME) != null && !getArguments().getString(CommonParam.EVENT_NAME).isEmpty()) {
            tvHeader.setText(getArguments().getString(CommonParam.EVENT_NAME));
            tvEventName.setText(getArguments().getString(CommonParam.EVENT_NAME));
            // With this constructor the deltas are in pixels, so the header slides from 500 px
            // right of its place to 500 px left over 12 s and restarts forever, about 83 px per
            // second (1000 / 12).
            final Animation mAnimation = new TranslateAnimation(500, -500, 0, 0);
            mAnimation.setDuration(12000);
            mAnimation.setRepeatMode(Animation.RESTART);
            mAnimation.setRepeatCount(Animation.INFINITE);
            tvHeader.setAnimation(mAnimation);
        } else {
            // With no name the header stays blank while the body line shows "-".
            tvHeader.setText("");
            tvEventName.setText("-");
        }
        if (getArguments().getString(CommonParam.EVENT_DESCRIPTION) != null && !getArguments().getString(CommonParam.EVENT_DESCRIPTION).isEmpty()) {
            tvEventDescription.setText(getArguments().getString(CommonParam.EVENT_DESCRIPTION));
        } else {
            tvEventDescription.setText("-");
        }
        if (getArguments().getString(CommonParam.EVENT_LOCATION) != null && !getArguments().getString(CommonParam.EVENT_LOCATION).isEmpty()) {
            tvEventLoaction.setText(getArguments().getString(CommonParam.EVENT_LOCATION));
        } else {
            tvEventLoaction.setText("-");
        }
        if (getArguments().getString(CommonParam.EVENT_START_DATE) != null && !getArguments().getString(CommonParam.EVENT_START_DATE).isEmpty()) {
            tvEvntStartDate.setText(getArguments().getString(CommonParam.EVENT_START_DATE));
        } else {
            tvEvntStartDate.setText("-");
        }
        if (getArguments().getString(CommonParam.EVENT_END_DATE) != null && !getArguments().getString(CommonParam.EVENT_END_DATE).isEmpty()) {
            tvEventEndDate.setText(getArguments().getString(CommonParam.EVENT_END_DATE));
        } else {
            tvEventEndDate.setText("-");
        }
        if (getArguments().getString(CommonParam.EVENT_IMAGE) != null && !getArguments().getString(CommonParam.EVENT_IMAGE).isEmpty()) {
            // The argument is Base64 text. The bitmap feeds the on-screen image and finalBitmap.
            // The raw bytes kept in decodedEventImage are written to disk unchanged by
            // downloadEventImage. If the bytes are not a decodable image, BitmapFactory returns
            // null, so finalBitmap stays null.
            byte[] decodedBytes = Base64.decode(getArguments().getString(CommonParam.EVENT_IMAGE), Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            imgEventImage.setImageBitmap(decodedBitmap);
            decodedEventImage = Base64.decode(getArguments().getString(CommonParam.EVENT_IMAGE), Base64.DEFAULT);
            finalBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

        } else {
            // With no image argument, decodedEventImage and finalBitmap stay null, so a later tap
            // on the page's download button reaches the IMAGE_NOT_AVAILABLE toast once permission
            // is granted.
            imgEventImage.setImageResource(R.drawable.akallivesplashscreen);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting even a null listener makes the root view clickable, so taps on empty parts of
        // this page are consumed here and do not reach views beneath it in the same container.
        view.setOnClickListener(null);
    }

    /**
     * The dialog is built only when an image argument exists; otherwise the IMAGE_NOT_AVAILABLE
     * toast is shown and no dialog opens.
     */
    private void showEventImageDialog() {
        if (eventImageDialog != null && eventImageDialog.isShowing()) {
            eventImageDialog.dismiss();
        }
        if (getArguments().getString(CommonParam.EVENT_IMAGE) != null && !getArguments().getString(CommonParam.EVENT_IMAGE).isEmpty()) {
            eventImageDialog = new Dialog(getActivity());
            // The no-title feature has to be requested before setContentView, or Android throws an
            // exception.
            eventImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            eventImageDialog.setContentView(R.layout.dialog_event_image);
            // Setting the layout after the content is set makes the dialog window fill the screen
            // in both directions.
            eventImageDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            TouchImageView imgEventImageFullSize = eventImageDialog.findViewById(R.id.imgEventImageFullSize);
            final ImageView backButton = eventImageDialog.findViewById(R.id.imgBackBtn);
            final ImageView downloadButton = eventImageDialog.findViewById(R.id.imgDownloadEventImage);
            final TextView eventNameView = eventImageDialog.findViewById(R.id.tvEventName);
            if (getArguments().getString(CommonParam.EVENT_NAME) != null && !getArguments().getString(CommonParam.EVENT_NAME).isEmpty()) {
                eventNameView.setText(getArguments().getString(CommonParam.EVENT_NAME));
                // Same scrolling setup as the page header: 1000 px of travel every 12 s, repeated
                // forever.
                final Animation mAnimation = new TranslateAnimation(500, -500, 0, 0);
                mAnimation.setDuration(12000);
                mAnimation.setRepeatMode(Animation.RESTART);
                mAnimation.setRepeatCount(Animation.INFINITE);
                eventNameView.setAnimation(mAnimation);
            } else {
                eventNameView.setText("");
            }
            // set image full size
            if (getArguments().getString(CommonParam.EVENT_IMAGE) != null && !getArguments().getString(CommonParam.EVENT_IMAGE).isEmpty()) {
                byte[] decodedBytes = Base64.decode(getArguments().getString(CommonParam.EVENT_IMAGE), Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                imgEventImageFullSize.setImageBitmap(decodedBitmap);
                // Refreshes decodedEventImage from the same argument, so the dialog's download
                // button writes the image shown here.
                decodedEventImage = Base64.decode(getArguments().getString(CommonParam.EVENT_IMAGE), Base64.DEFAULT);

            } else {
                imgEventImageFullSize.setImageResource(R.drawable.akallivesplashscreen);
            }
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eventImageDialog.dismiss();
                }
            });
            // Unlike the page's download button, this one writes the raw bytes through
            // downloadEventImage and does not share them.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
        // One listener serves the back button, the event image and the page's download button,
        // told apart by view id.
        switch (view.getId()) {
            case R.id.imgBackBtn:
                AkalLiveHomeScreen.GotoPreviousFragment();
                break;
            case R.id.imgEventImage:
                showEventImageDialog();
                break;
            case R.id.imgDownloadEventImage:
                // The page's download button goes through the permission check and the
                // save-and-share path, not through downloadEventImage.
                checkPermissionForExternalStorage(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Without an image argument only a toast is shown. Without storage permission, a settings
     * prompt and a long toast appear together and nothing is written.
     */
    private void downloadEventImage() {
        if (getArguments().getString(CommonParam.EVENT_IMAGE) != null && !getArguments().getString(CommonParam.EVENT_IMAGE).isEmpty()) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("You have to grant storage permission")
                        .setPositiveButton("SETTINGS", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The "package" URI built from the app's own package name opens
                                // the settings page for this app.
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                getActivity().startActivity(intent);
                            }
                        })
                        .setNegativeButton("CANCEL",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        isDialogVisible = false;
                                    }
                                }).create().show();
                Toast.makeText(getActivity(), CommonParam.ALLOW_PERMISSIONS, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Dir path
                    File root = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));

                    if (!root.exists()) {
                        // mkdir creates only this one level and its result is not checked; if the
                        // folder is still missing, opening the stream below throws
                        // FileNotFoundException, which the IOException catch turns into the
                        // IMAGE_NOT_SAVED toast.
                        root.mkdir(); //folder is created
                    }
                    // The name comes from the displayed title, each / as _, so "Kirtan Darbar" gives
                    // "AkalLiveEventKirtan Darbar.jpg", and a missing name gives
                    // "AkalLiveEvent-.jpg" because the view then holds "-". Events with the same
                    // title share one file.
                    File file = new File(root, "AkalLiveEvent" + tvEventName.getText().toString().replace(File.separatorChar, '_') + ".jpg"); //file is created

                    if (file.exists()) {
                        // An older file with the same name is removed first, so each save replaces
                        // the previous image for that title.
                        file.delete();
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    // The finally block closes the stream even when the write fails; the exception
                    // then reaches the catch below.
                    try {
                        bos.write(decodedEventImage);
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                    CommonFunctions.showLongToast(getActivity(), CommonParam.IMAGE_SAVED);
                } catch (IOException e) {
                    CommonFunctions.showLongToast(getActivity(), CommonParam.IMAGE_NOT_SAVED);
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(getActivity(), CommonParam.IMAGE_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
        }
    }


    //Save bitmap as image
    public void saveBitmap(Bitmap bitmap) {
        // Writes the bitmap as a JPEG at quality 100, records its path in bitmapPath, then opens
        // the share chooser; if writing fails the error is only logged and sharing is skipped.
        int second = Calendar.getInstance().get(Calendar.SECOND);
        File imagePath = new File("/sdcard/AkalLiveEvent/");
        if (!imagePath.exists()) {
            // mkdirs also creates any missing parent folders; its result is not checked, and a
            // failure surfaces as FileNotFoundException when the stream opens.
            imagePath.mkdirs();
        }
        // The name holds the second within the minute, so names run from IMG0.jpg to IMG59.jpg. A
        // save at 10:15:07 writes IMG7.jpg, and a save at any later minute's :07 replaces it.
        File file = new File(imagePath, "IMG" + second + ".jpg");
        bitmapPath = file.getAbsolutePath();
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting, so the bitmap is re-encoded with as
                // little loss as the format allows.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            Log.e("ImageSave", "Saveimage");
            try {
                // Sharing has its own catch, so a sharing error is logged apart from save errors
                // and does not undo the file already written.
                socialSharing(bitmapPath);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }

    //Share bitmap as image
    public void socialSharing(String imagePath) {
        // Below Android M a plain file URI is used; from M on, FileProvider builds a content URI
        // with the authority formed from the app's package name plus ".provider". FileProvider
        // throws IllegalArgumentException when no configured root covers the file, and the catch
        // below then just logs it.
        try {
            Uri uri;
            File file = new File(imagePath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".provider", file);
            }
            Intent shareIntent = new Intent();
            // From Lollipop on, the read flag on the intent grants access to the chosen app; below
            // that, grants are given one by one to every activity the intent resolves to.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                grantUriPermissions(uri, shareIntent);
            }
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chooser lets the user pick the app that receives the JPEG stream.
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grants read and write access on the URI to the package of each activity that the intent, in
     * its state at the time of the call, resolves to with MATCH_DEFAULT_ONLY.
     */
    private void grantUriPermissions(Uri uri, Intent intent) {
        List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Shows the settings prompt when storage permission is missing and saves nothing; otherwise
     * saves and shares the image.
     */
    private void checkPermissionForExternalStorage(final Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(activity)
                    .setMessage("You have to grant storage permission")
                    .setPositiveButton(CommonParam.SETTINGS, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        }
                    })
                    .setNegativeButton(CommonParam.CANCEL,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    isDialogVisible = false;
                                }
                            }).create().show();
            // Returning here means nothing is saved, even after the user grants permission in
            // settings; the button has to be tapped again.
            return;
        }
        // finalBitmap is null when there was no image argument or when the decoded bytes were not
        // an image BitmapFactory could read.
        if (finalBitmap != null) {
            saveBitmap(finalBitmap);
        } else {
            Toast.makeText(getActivity(), CommonParam.IMAGE_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
        }
    }
}
