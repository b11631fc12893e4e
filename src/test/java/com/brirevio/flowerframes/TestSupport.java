package com.brirevio.flowerframes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.brirevio.flowerframes.activities.Activity_Frames;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import catalogue.CatalogueServer;

/** Does the host's part for the tests and the start: the server, the looper, the user's taps. */
public final class TestSupport {
    public static final int PORT = 8765;
    /** The copy of the sample catalogue that the last startCatalogue serves. */
    public static File catalogueFolder;
    private static ShadowActivity.PermissionsRequest answered;

    private TestSupport() {
    }

    /** Serves a fresh copy of stubs/catalogue/sample on localhost, where R.string.url points. */
    public static CatalogueServer startCatalogue() throws IOException {
        Path sample = Path.of("stubs", "catalogue", "sample").toAbsolutePath();
        Path copy = Files.createTempDirectory("catalogue");
        try (Stream<Path> paths = Files.walk(sample)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Files.copy(p, copy.resolve(sample.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        catalogueFolder = copy.toFile();
        // Another test run on this machine may hold the port for a while: wait for it.
        for (int tries = 0; ; tries++) {
            try {
                return CatalogueServer.start(catalogueFolder, PORT);
            } catch (BindException e) {
                if (tries == 600) {
                    throw e;
                }
                idleUntil(() -> false, 1000);
            }
        }
    }

    /**
     * Serves a fresh copy of the sample catalogue around each test of a class that holds
     * {@code @Rule public final TestSupport.Catalogue catalogue = new TestSupport.Catalogue();}.
     */
    public static class Catalogue extends ExternalResource {
        public CatalogueServer server;

        @Override
        protected void before() throws IOException {
            server = startCatalogue();
        }

        @Override
        protected void after() {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** Runs the main looper, its clock and the background work until cond holds. */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the activity's last permission request as a user tapping "allow"; returns its code, or -1. */
    public static int allowLastRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return -1;
        }
        answered = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request.requestCode;
    }

    /** Starts the activity that a phone's launcher starts: the manifest's MAIN/LAUNCHER one. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // A phone has a device id, which the frames grid's banner request hashes, and mounted storage.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, info.activityInfo.name);
        return start(intent);
    }

    /**
     * Starts the next activity of the app's own that it asked for, waiting for it up to timeoutMs;
     * null if none. Requests to the system (permissions, the store, the camera) are passed over.
     */
    public static Activity startNext(long timeoutMs) {
        final Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        }, timeoutMs);
        return next[0] == null || next[0].getComponent() == null ? null : start(next[0]);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger's tap at the middle of the list's child n, once it is laid out. */
    public static void tapItem(RecyclerView list, int n) {
        idleUntil(() -> list.getChildCount() > n, 5000);
        View child = list.getChildAt(n);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** With the permissions granted, launches the app and follows it to the frames grid. */
    public static Activity_Frames startToFrames() {
        grantPermissions();
        Activity activity = launch();
        while (activity != null && !(activity instanceof Activity_Frames)) {
            activity = startNext(30000);
        }
        return (Activity_Frames) activity;
    }
}
