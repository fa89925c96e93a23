/*
 * Drives the home screen into the event list and checks an event's detail screen. It covers the
 * text fields, the image that opens full size in a dialog and saves to external storage only once
 * storage permission is granted, the share chooser that hands the image out through a content URI,
 * and the map screen. openEvent fills the shared home field and must run before mapText, because
 * mapText acts on whatever fragment is then on top of that same home screen. Rows 0, 1 and 2 are
 * an event with image and coordinates, one with no image or description, and one whose coordinates
 * fall back to a fixed point.
 */
package com.RalneRia;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.fragments.AkalLiveEventMapFragment;
import com.RalneRia.prefs.PrefsKeys;
import com.RalneRia.utils.CommonParam;
import com.RalneRia.utils.TouchImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An event's details, its image, download and share, and its map. */
public class EventsTest extends AppTestBase {
    /**
     * Home screen opened by openEvent, kept so later clicks and started-activity checks act on
     * that same activity.
     */
    private AkalLiveHomeScreen home;

    /**
     * Opens a fresh home screen on each call, taps the Events menu entry, then clicks the
     * zero-based row of the list; the fragment then on top is treated as the details screen, and a
     * row past the end makes the list lookup throw.
     */
    private Fragment openEvent(int row) throws Exception {
        home = openHome();
        click(topFragment(home), R.id.relativeLayoutEvents);
        rows(topFragment(home)).get(row).performClick();
        return topFragment(home);
    }

    /**
     * Either the location text or the location icon opens the map, so the caller passes which one
     * to tap; the result is the text of the child map fragment's view, which lists the map state
     * as lines such as "My location: …", "Camera: …" and "Marker: …" that tests search with
     * contains.
     */
    private String mapText(int locationView) throws Exception {
        click(topFragment(home), locationView);
        Fragment map = topFragment(home);
        assertTrue(map instanceof AkalLiveEventMapFragment);
        return ((TextView) map.getChildFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
    }

    @Test
    public void eventDetailsShowItsImageWhichOpensFullSizeAndDownloads() throws Exception {
        Fragment details = openEvent(0);
        assertEquals("Vaisakhi Samagam", text(details, R.id.tvEventName));
        assertEquals("2027-04-13", text(details, R.id.tvEvntStartDate));
        assertEquals("2027-04-14", text(details, R.id.tvEventEndDate));
        assertEquals("Anandpur Sahib", text(details, R.id.tvEventLoaction));
        assertEquals("Two days of kirtan and langar.", text(details, R.id.tvEventDescription));
        // A non-null drawable only shows that an image was set; its bytes are checked later
        // through the saved file.
        assertNotNull(((ImageView) details.getView().findViewById(R.id.imgEventImage)).getDrawable());

        click(details, R.id.imgEventImage);
        Dialog fullSize = ShadowDialog.getLatestDialog();
        assertTrue(fullSize.findViewById(R.id.imgEventImageFullSize) instanceof TouchImageView);
        // The target path is built before the click so that its absence after the refused attempt
        // can be checked.
        File saved = new File(Environment.getExternalStorageDirectory(), "Akal Live/AkalLiveEventVaisakhi Samagam.jpg");
        fullSize.findViewById(R.id.imgDownloadEventImage).performClick();
        assertEquals("You have to grant storage permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(saved.exists());

        // The permission is granted while the dialog stays open and the same button is clicked
        // again, so the check happens on each click rather than when the dialog is built.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fullSize.findViewById(R.id.imgDownloadEventImage).performClick();
        assertEquals(CommonParam.IMAGE_SAVED, ShadowToast.getTextOfLatestToast());
        // Saved bytes must equal the Base64-decoded image argument of the details fragment, so the
        // file holds exactly the decoded image data.
        assertArrayEquals(Base64.decode(details.getArguments().getString(CommonParam.EVENT_IMAGE), Base64.DEFAULT), Files.readAllBytes(saved.toPath()));

        // The download icon on the details screen itself shares rather than saves: a chooser
        // wrapping an intent whose stream is a content URI under the app's provider authority,
        // with exactly one file written into SHARED.
        click(details, R.id.imgDownloadEventImage);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.RalneRia.provider", image.getAuthority());
        assertEquals(1, SHARED.listFiles().length);
    }

    @Test
    public void eventWithoutImageShowsPlaceholderAndSavesNothing() throws Exception {
        // Storage permission is granted first, so saving nothing can only be due to the missing
        // image.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Fragment details = openEvent(1);
        assertEquals("-", text(details, R.id.tvEventDescription));
        assertEquals(R.drawable.noimageavailable, shadowOf(((ImageView) details.getView().findViewById(R.id.imgEventImage)).getDrawable()).getCreatedFromResId());
        // The latest dialog is compared before and after the tap to prove that the placeholder
        // opens no full-size dialog; a toast is shown instead.
        Dialog before = ShadowDialog.getLatestDialog();
        click(details, R.id.imgEventImage);
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(CommonParam.IMAGE_NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        click(details, R.id.imgDownloadEventImage);
        assertNull(shadowOf(home).getNextStartedActivity());
        // File.listFiles gives null when the directory does not exist, so this proves the share
        // directory was never created.
        assertNull(SHARED.listFiles());
    }

    @Test
    public void mapCentresOnTheEventWithItsMarker() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openEvent(0);
        String map = mapText(R.id.tvEventLoaction);
        assertTrue(map, map.contains("My location: on"));
        // The camera sits on the event's own coordinates at zoom 13.
        assertTrue(map, map.contains("Camera: lat/lng: (31.2392,76.5025) zoom 13.0"));
        assertTrue(map, map.contains("Marker: Anandpur Sahib at lat/lng: (31.2392,76.5025)"));
    }

    @Test
    public void missingOrBadCoordinatesUseTheFallbackPoint() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openEvent(2);
        // Row 2 is opened through the location icon and its map centres on the fallback point.
        assertTrue(mapText(R.id.ivLocation).contains("Camera: lat/lng: (-33.867,151.206) zoom 13.0"));

        // The canned reply is queued only after the stored device token reads "1"; it then serves
        // the event list opened next, whose only row has a latitude with a trailing letter, and
        // its marker lands on the fallback point.
        waitFor(() -> prefs().getString(PrefsKeys.DEVICE_TOKEN).equals("1"));
        backend.answerNext("{\"status_code\":200,\"result\":[{\"event_id\":\"9\",\"event_name\":\"Camp\",\"event_location\":\"Hills\",\"lat\":\"31.6N\",\"longe\":\"74.8\"}]}");
        openEvent(0);
        assertTrue(mapText(R.id.ivLocation).contains("Marker: Hills at lat/lng: (-33.867,151.206)"));
    }

    @Test
    public void mapWithoutLocationPermissionShowsTheErrorDialogAndTheEvent() throws Exception {
        // Without location permission the my-location layer is off, yet the event's marker is
        // still placed and an alert asks for the permission.
        openEvent(0);
        String map = mapText(R.id.ivLocation);
        assertTrue(map, map.startsWith("My location: off"));
        assertTrue(map, map.contains("Marker: Anandpur Sahib at lat/lng: (31.2392,76.5025)"));
        assertEquals("Please Allow the Access Location permission from setting",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
