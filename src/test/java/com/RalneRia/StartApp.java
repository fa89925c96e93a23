/*
 * Drives the app under Robolectric the way a device and its user would. A local backend is started
 * first, then the launcher activity is built, and each step is applied and followed by settle.
 * Activities sit on a stack whose top is the current screen, and services are kept by class name.
 * settle keeps idling the main looper and calling host, which drains the intents that the shadow
 * application recorded, tears down finishing activities and fires each media and page-load
 * callback once. At the end printScreen reports what is on screen and writePng draws it, and the
 * backend is stopped in a finally block even when a step throws.
 */
package com.RalneRia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import moblieapis.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. It starts the backend stand-in, launches the
 * manifest's launcher activity, starts each activity and service that the app asks for, allows
 * the permissions that it asks for, then performs the steps of -Dsteps (comma separated:
 * tap:ID_NAME, row:N, positive, negative, back), waiting after each until the app is idle and its
 * requests have come back. Last it prints the screen and writes it to -Dpng (target/screen.png).
 * Robolectric's media player plays every stream in the device's place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The application that Robolectric set up; shadowOf(app) is where host reads the activity and
     * service intents that the app started or stopped.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stack of live activity controllers: startActivity pushes onto it and host pops the finishing
     * ones. peek is the screen that current, screen and topFragment look at.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Keyed by service class name, so a second start of the same service reuses its controller and
     * onCreate runs once until the service is stopped or stops itself.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Holds each VideoView and each loaded web URL already given its callback. host runs every 20
     * ms, and this set keeps onPrepared and onPageFinished from firing again for the same view or
     * URL.
     */
    private final Set<Object> prepared = new HashSet<>();

    @Test
    public void start() throws Exception {
        // The akallive.domain property must be set and must carry an explicit port, because
        // URI.getPort gives -1 when the URI has none. The backend listens at that port.
        BackendStub backend = new BackendStub(URI.create(System.getProperty("akallive.domain")).getPort());
        // Every data source reports a duration of 3600000 ms (one hour) and a preparation delay of
        // 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 300));
        try {
            // Gives the manifest's launcher activity; a package without one yields null, which
            // startActivity cannot handle.
            startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // Start-up gets at least 3000 ms and each step at least 800 ms; both may run longer
            // while the app is busy.
            settle(3000);
            // With no steps the split gives [""], which the isEmpty check skips, so the screen is
            // printed right after start-up; spaces around each step are trimmed.
            for (String step : System.getProperty("steps", "").split(",")) {
                if (!step.trim().isEmpty()) {
                    System.out.println("step: " + step.trim());
                    perform(step.trim());
                    settle(800);
                }
            }
            printScreen();
        } finally {
            // In finally so the port is released even when a step throws, for example on an
            // unknown step.
            backend.stop();
        }
    }

    /**
     * Null once the stack is empty, for example after back closes the last activity; printScreen
     * checks for that, while perform and screen dereference it directly.
     */
    private Activity current() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    private void perform(String step) {
        // Looked up before the step so positive, negative and tap can act on it. positive and
        // negative need a showing AlertDialog, or the cast or the null dialog fails.
        Dialog dialog = openDialog();
        if (step.equals("back")) {
            // The activity may finish here; host pops it during the following settle.
            current().onBackPressed();
        } else if (step.equals("positive") || step.equals("negative")) {
            ((AlertDialog) dialog).getButton(step.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else if (step.startsWith("row:")) {
            // row:N is an adapter position within the lvChannelList of the current screen view.
            ListView list = screen().findViewById(R.id.lvChannelList);
            int row = Integer.parseInt(step.substring(4));
            // Adapter position minus the first visible one gives the child index: first visible 3
            // and row 5 give child 2. A row scrolled out gives null, and the adapter then makes a
            // fresh view that is clicked on its own, outside the list.
            View view = list.getChildAt(row - list.getFirstVisiblePosition());
            (view != null ? view : list.getAdapter().getView(row, null, list)).performClick();
        } else if (step.startsWith("tap:")) {
            // A name that is not an id resource gives 0, which normally matches no view, so the
            // click fails with a NullPointerException.
            int id = app.getResources().getIdentifier(step.substring(4), "id", app.getPackageName());
            // The open dialog is searched first, so its view wins over a view with the same id
            // behind it.
            View view = dialog != null ? dialog.findViewById(id) : null;
            (view != null ? view : screen().findViewById(id)).performClick();
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** The top fragment's view, or the activity's when it shows no fragment. */
    private View screen() {
        // Falls back to the activity's decor view when there is no fragment or its view has not
        // been created yet.
        Fragment fragment = topFragment();
        return fragment != null && fragment.getView() != null ? fragment.getView() : current().getWindow().getDecorView();
    }

    private Fragment topFragment() {
        // Only the fragment in HomescreenContainer of a support FragmentActivity counts; any other
        // activity gives null.
        return current() instanceof FragmentActivity
                ? ((FragmentActivity) current()).getSupportFragmentManager().findFragmentById(R.id.HomescreenContainer) : null;
    }

    /**
     * getShownDialogs lists dialogs in the order they were shown, so this returns the last one
     * still showing, or null when none is.
     */
    private static Dialog openDialog() {
        Dialog latest = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                latest = dialog;
            }
        }
        return latest;
    }

    /** Runs the app for at least the given time, until no request is in flight (at most 20 s). */
    private void settle(long atLeastMillis) throws Exception {
        // The 20 s ceiling is wall-clock time. Each pass advances the looper clock by 20 ms and
        // then really sleeps 20 ms, so settle(800) makes at least about 20 passes.
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 20000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean busy = host();
            // Returns only once host started nothing, no ProgressDialog shows, and the minimum
            // time has passed. After 20 s it returns without error even if the app is still busy.
            if (!busy && !(openDialog() instanceof ProgressDialog) && System.currentTimeMillis() - start >= atLeastMillis) {
                return;
            }
            // Real sleep gives the backend's server threads and the app's background threads time
            // to answer before the next pass.
            Thread.sleep(20);
        }
    }

    /** The host's part: starts, stops and finishes what the app asks for. Tells whether it did any. */
    private boolean host() {
        // Only starting activities or services and popping finishing activities count as busy;
        // stopping a service does not.
        boolean busy = false;
        Intent intent;
        // Intents for other packages are drained here too; startActivity only logs them or, for a
        // permission request, grants it.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            busy = true;
            startActivity(intent);
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            busy = true;
            // Needs an explicit component; an implicit service intent has none and fails here.
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(serviceClass(name), intent).create();
                services.put(name, service);
            }
            // Flags are 0 and the start id is the number of services held, for example 2 while two
            // are running.
            service.withIntent(intent).startCommand(0, services.size());
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // Stopping a service that was never started here is ignored.
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        // Keys are copied to an array, because removing entries while iterating the key set
        // directly would throw ConcurrentModificationException.
        for (String name : services.keySet().toArray(new String[0])) {
            // Services that called stopSelf are destroyed and forgotten, so a later start builds
            // them anew.
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        // Loops because the activity revealed beneath may itself be finishing. The revealed one is
        // started and resumed as on returning to it, and popped in the next round if it is
        // finishing.
        while (current() != null && current().isFinishing()) {
            busy = true;
            activities.pop().pause().stop().destroy();
            if (current() != null) {
                activities.peek().start().resume();
            }
        }
        // The device's part for the media: the video is prepared, and the page's load ends.
        View videoView = current() == null ? null : current().findViewById(R.id.VideoView01);
        // The listener check comes before prepared.add, so a view whose listener is not set yet is
        // not marked and gets its callback on a later pass.
        if (videoView != null && shadowOf((VideoView) videoView).getOnPreparedListener() != null && prepared.add(videoView)) {
            shadowOf((VideoView) videoView).getOnPreparedListener().onPrepared(null);
        }
        // Searched in the screen view, which may be a fragment's. Keyed by URL, so a new URL fires
        // onPageFinished again while reloading the same URL does not.
        View webView = current() == null ? null : screen().findViewById(R.id.wvYoutube);
        if (webView != null && shadowOf((WebView) webView).getWebViewClient() != null && prepared.add(shadowOf((WebView) webView).getLastLoadedUrl())) {
            shadowOf((WebView) webView).getWebViewClient().onPageFinished((WebView) webView, shadowOf((WebView) webView).getLastLoadedUrl());
        }
        return busy;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            // The class must be on the test classpath; otherwise the run stops with
            // IllegalStateException.
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startActivity(Intent intent) {
        // Intents with no component or another package are never built. The framework's permission
        // request arrives as an activity intent with the action checked below.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                allowPermissions();
            } else {
                System.out.println("started outside the app: " + intent);
            }
            return;
        }
        // A finishing activity beneath is left as it is; host pops it once it is on top again.
        if (current() != null && !current().isFinishing()) {
            activities.peek().pause().stop();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, post-create, resume and visible
            // before it goes on top.
            activities.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the permission dialog as a user who allows everything. */
    private void allowPermissions() {
        // Taken from the current activity, so the request must have come from it; with no request
        // this is null and the next line fails.
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        // Granting in the shadow application makes later permission checks report granted.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, in the same order.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Delivered straight to the activity, as the framework does once its dialog is answered.
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    private void printScreen() throws Exception {
        if (current() == null) {
            System.out.println("screen: the app has closed");
            return;
        }
        System.out.println("activity: " + current().getClass().getSimpleName());
        System.out.println("top fragment: " + (topFragment() == null ? "-" : topFragment().getClass().getSimpleName()));
        StringBuilder texts = new StringBuilder();
        // Only shown views are read, so texts hidden by visibility or by a hidden parent are left
        // out.
        visibleTexts(screen(), texts);
        System.out.println("visible texts:" + texts);
        View videoView = current().findViewById(R.id.VideoView01);
        if (videoView != null) {
            System.out.println("video: " + shadowOf((VideoView) videoView).getVideoURIString() + (((VideoView) videoView).isPlaying() ? " (playing)" : ""));
        }
        View webView = screen().findViewById(R.id.wvYoutube);
        if (webView != null) {
            System.out.println("web page: " + shadowOf((WebView) webView).getLastLoadedUrl());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = openDialog();
        if (dialog != null) {
            StringBuilder dialogTexts = new StringBuilder();
            visibleTexts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("open dialog:" + dialogTexts);
        }
        // Only the last notification in the list is printed; a null title or text prints as
        // "null".
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        if (!notifications.isEmpty()) {
            Notification latest = notifications.get(notifications.size() - 1);
            StringBuilder text = new StringBuilder(latest.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + latest.extras.getCharSequence(Notification.EXTRA_TEXT));
            // A notification without actions has null here, which becomes an empty array.
            for (Notification.Action action : latest.actions == null ? new Notification.Action[0] : latest.actions) {
                text.append(" [").append(action.title).append("]");
            }
            System.out.println("latest notification: " + text);
        }
        writePng(dialog);
    }

    private static void visibleTexts(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is not visible, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Covers TextView subclasses such as Button and EditText; empty ones add nothing, and each
        // text is prefixed with " | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void writePng(Dialog dialog) throws Exception {
        View decor = current().getWindow().getDecorView();
        // At least 1×1, since createBitmap rejects a zero width or height, as a window that has
        // not been laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen: a 480×800 bitmap and a 400×200 dialog give an
            // offset of (40, 300).
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // A relative path resolves against the working directory of the test run.
        String path = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + path);
    }
}
