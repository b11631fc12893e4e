/*
 * Robolectric tests of Splash's start against a catalogue server on TestSupport.PORT. They cover
 * routing to the permission screen, the first-run download into the app's private frame and
 * category folders, the sync that fetches new items and drops removed ones, and resuming a first
 * run stopped part way. Most tests change the served files or the stored state, go through
 * TestSupport.startToFrames, then compare folders, FramesDbHelper rows and the stored sync time.
 * Where a test needs a fixed sync answer, serve takes over the port with a server that returns set
 * JSON and can hold frame downloads on a latch. finishedFirstRun writes the stored state that such
 * a sync starts from.
 */
package com.brirevio.flowerframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.brirevio.flowerframes.activities.Activity_Frames;
import com.brirevio.flowerframes.activities.GetPermission;
import com.brirevio.flowerframes.activities.Splash;
import com.brirevio.flowerframes.utility.FramesDbHelper;
import com.brirevio.flowerframes.utility.SharedPreferenceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Splash's start: routing, first-run download, sync and resume against the catalogue server. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public final TestSupport.Catalogue catalogue = new TestSupport.Catalogue();

    @Test
    public void startWithoutStorageAccessOpensPermissionScreen() {
        Activity splash = TestSupport.launch();
        assertTrue(splash instanceof Splash);
        assertTrue(TestSupport.startNext(10000) instanceof GetPermission);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingDuringTheSplashTimeWaitsForTheReturn() {
        // Splash is set up and then left; while it is stopped, nothing may start in the next 3000
        // ms.
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        splash.pause().stop();
        // A condition that never holds makes idleUntil idle for the full 3000 ms.
        TestSupport.idleUntil(() -> false, 3000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Once the user comes back, the held route runs and opens the permission screen.
        splash.restart().resume();
        assertTrue(TestSupport.startNext(10000) instanceof GetPermission);
    }

    @Test
    public void firstRunDownloadsEveryFrameAndCategoryImage() {
        Activity_Frames frames = TestSupport.startToFrames();
        assertArrayEquals(names(new File(TestSupport.catalogueFolder, "frames")), names(appDir(R.string.frame_directory_name)));
        assertArrayEquals(new String[]{"Blocks", "Blocks.png", "Dots", "Dots.png"}, names(appDir(R.string.cat_directory_name)));
        FramesDbHelper db = new FramesDbHelper(frames);
        // The catalogue holds four frames and two sticker categories, so four frame rows and two
        // category rows are expected.
        assertEquals(4, db.getFramedata().getCount());
        assertEquals(2, db.getStickercategory().getCount());
        // The rows still waiting for download, frames and categories summed, must come to zero.
        assertEquals(0, db.getRemainingFramedata().getCount() + db.getRemainingStickerdata().getCount());
        assertNotEquals("", new SharedPreferenceManager(frames).getlast_sync_time());
    }

    @Test
    public void firstRunWithoutFramesDownloadsCategoryImagesAndSavesSyncTime() {
        // The frames folder is left empty, so the first run has only category images to fetch.
        GetPermissionTest.deleteFrames();
        assertNotNull(TestSupport.startToFrames());
        assertArrayEquals(new String[]{"Blocks", "Blocks.png", "Dots", "Dots.png"}, names(appDir(R.string.cat_directory_name)));
        assertNotEquals("", prefs().getlast_sync_time());
    }

    @Test
    public void firstRunWithoutStickerCategoriesSavesSyncTime() {
        GetPermissionTest.deleteStickers();
        assertNotNull(TestSupport.startToFrames());
        assertNotEquals("", prefs().getlast_sync_time());
    }

    @Test
    public void failedFirstRunOpensFramesAndTheNextStartFinishesIt() throws Exception {
        // With the server stopped and permissions granted, Splash must still open the grid and not
        // stay on its screen.
        catalogue.server.stop();
        TestSupport.grantPermissions();
        TestSupport.launch();
        assertTrue(TestSupport.startNext(10000) instanceof Activity_Frames);

        catalogue.server = TestSupport.startCatalogue();
        // With the server back, the next start must finish what the failed run left, save a sync
        // time and then start nothing more within 2000 ms.
        TestSupport.startToFrames();
        assertArrayEquals(names(new File(TestSupport.catalogueFolder, "frames")), names(appDir(R.string.frame_directory_name)));
        assertArrayEquals(new String[]{"Blocks", "Blocks.png", "Dots", "Dots.png"}, names(appDir(R.string.cat_directory_name)));
        assertNotEquals("", prefs().getlast_sync_time());
        assertNull(TestSupport.startNext(2000));
    }

    @Test
    public void syncDownloadsNewFrameAndDropsRemovedCategory() throws Exception {
        TestSupport.startToFrames();
        File catalogue = TestSupport.catalogueFolder;
        // A copy under a new name makes a fifth frame in the catalogue; removing Blocks' files and
        // its folder drops that category.
        Files.copy(new File(catalogue, "frames/frame_sun.png").toPath(), new File(catalogue, "frames/frame_moon.png").toPath());
        for (File sticker : new File(catalogue, "stickers/Blocks").listFiles()) {
            sticker.delete();
        }
        new File(catalogue, "stickers/Blocks").delete();

        final Activity_Frames frames = TestSupport.startToFrames();
        final File moon = new File(appDir(R.string.frame_directory_name), "frame_moon.png");
        // The new file and the fifth frames row may land after the grid starts, so the test idles
        // up to 10000 ms for both.
        assertTrue(TestSupport.idleUntil(() -> moon.exists() && new FramesDbHelper(frames).getFramedata().getCount() == 5, 10000));
        assertFalse(new File(appDir(R.string.cat_directory_name), "Blocks").exists());
        // Column 2 of each category row is read as its name, and only Dots may remain.
        assertEquals(Arrays.asList("Dots"), categoryNames(new FramesDbHelper(frames).getStickercategory()));

        // A sync that can't reach the server still opens the frames.
        this.catalogue.server.stop();
        this.catalogue.server = null;
        TestSupport.launch();
        assertTrue(TestSupport.startNext(10000) instanceof Activity_Frames);
    }

    @Test
    public void syncOpensFramesOnceItsDownloadsHaveReported() throws Exception {
        // Frame downloads from serve block on this latch, so the test decides when the sync's one
        // download finishes.
        CountDownLatch gate = new CountDownLatch(1);
        // The answer adds one new frame, late.png, with sync time "2" (see syncAnswer).
        HttpServer server = serve(syncAnswer("\"newFrames\":[{\"id\":\"3\",\"category_id\":\"1\",\"name\":\"x\",\"photo\":\"late.png\"}]"), gate);
        try {
            File frameDir = finishedFirstRun();
            TestSupport.grantPermissions();
            TestSupport.launch();
            // While the download is held, nothing may start within 3000 ms and the stored sync
            // time stays "1", so the grid waits for the download to report.
            assertNull(TestSupport.startNext(3000));
            assertEquals("1", prefs().getlast_sync_time());
            gate.countDown();
            assertTrue(TestSupport.startNext(10000) instanceof Activity_Frames);
            assertTrue(new File(frameDir, "late.png").exists());
            // Once the download has reported, the stored time becomes the answer's "2".
            assertEquals("2", prefs().getlast_sync_time());
        } finally {
            // Counting down again releases a handler still blocked on the latch if an assertion
            // failed first, before the server is stopped.
            gate.countDown();
            server.stop(0);
        }
    }

    @Test
    public void syncRefusesNamesThatEscapeTheirFolder() throws Exception {
        // A server answering with names that lead out of the frame and category folders.
        HttpServer hostile = serve(syncAnswer("\"newFrames\":[{\"id\":\"3\",\"category_id\":\"1\",\"name\":\"x\",\"photo\":\"../evil.png\"}],"
                + "\"deletedFrames\":[{\"id\":\"4\",\"photo\":\"../keep.png\"}],"
                + "\"deletedStickersCategory\":[{\"id\":\"5\",\"photo\":\"x.png\",\"name\":\"..\",\"photo_url\":\"x/\"}]"), new CountDownLatch(0));
        try {
            File frameDir = finishedFirstRun();
            // keep.png sits beside the frames folder, where "../keep.png" from the deleted frame
            // would lead.
            File keep = new File(frameDir.getParentFile(), "keep.png");
            keep.createNewFile();

            TestSupport.grantPermissions();
            TestSupport.launch();
            Activity frames = TestSupport.startNext(10000);
            assertTrue(frames instanceof Activity_Frames);
            // Idles a full 1000 ms so the sync has time to act before the checks.
            TestSupport.idleUntil(() -> false, 1000);
            assertTrue(keep.exists());
            // A category named ".." would point at the app root that holds the frames folder, so
            // the frames folder must still exist.
            assertTrue(frameDir.isDirectory());
            // evil.png would land beside the frames folder if "../evil.png" were followed.
            assertFalse(new File(frameDir.getParentFile(), "evil.png").exists());
            // The refused frame must not be stored as a row either.
            assertEquals(0, new FramesDbHelper(frames).Checkifframesexist("3").getCount());
        } finally {
            hostile.stop(0);
        }
    }

    @Test
    public void resumeDownloadsWhatAnInterruptedFirstRunLeftAndWhatIsNew() throws Exception {
        Activity_Frames frames = TestSupport.startToFrames();
        // Leave what a first run stopped part way leaves: no sync time, a frame and a category
        // row still "0" and their images missing.
        FramesDbHelper db = new FramesDbHelper(frames);
        Cursor frame = db.getFramedata();
        frame.moveToFirst();
        // Column 1 is passed as the row key and column 4 is the image's file name, as these calls
        // use them.
        db.update_frame_data(frame.getString(1), "0");
        File frameFile = new File(appDir(R.string.frame_directory_name), frame.getString(4));
        frameFile.delete();
        Cursor category = db.getStickercategory();
        category.moveToFirst();
        // For a category row, column 1 is the key and column 3 the image's file name.
        db.update_stickercat_data(category.getString(1), "0");
        File categoryFile = new File(appDir(R.string.cat_directory_name), category.getString(3));
        categoryFile.delete();
        new SharedPreferenceManager(frames).setlast_synced("");
        // Meanwhile the catalogue has a new frame, and no new sticker category.
        File catalogueFrames = new File(TestSupport.catalogueFolder, "frames");
        Files.copy(new File(catalogueFrames, "frame_sun.png").toPath(), new File(catalogueFrames, "frame_moon.png").toPath());

        // The next start must fetch both missing images and the new frame, leave no remaining rows
        // and save a sync time.
        frames = TestSupport.startToFrames();
        assertTrue(frameFile.exists());
        assertTrue(categoryFile.exists());
        assertTrue(new File(appDir(R.string.frame_directory_name), "frame_moon.png").exists());
        db = new FramesDbHelper(frames);
        assertEquals(0, db.getRemainingFramedata().getCount() + db.getRemainingStickerdata().getCount());
        assertNotEquals("", prefs().getlast_sync_time());
        // After that nothing more may start within 2000 ms.
        assertNull(TestSupport.startNext(2000));
    }

    /** What a finished first run leaves: the frames folder, a sync time and the frame category. */
    private static File finishedFirstRun() {
        File frameDir = appDir(R.string.frame_directory_name);
        frameDir.mkdirs();
        // prefs() makes a new manager on each call, but all of them write the same application
        // preferences.
        prefs().setlast_synced("1");
        prefs().setCategory_id("1");
        return frameDir;
    }

    /** A getnewdata answer whose sync time is "2", with the given lists. */
    private static String syncAnswer(String lists) {
        // frame_photo_url points frame downloads at this test server's /frames path, where serve
        // answers with a real image.
        return "{\"status\":\"success\",\"message\":\"ok\",\"frame_photo_url\":\"http://localhost:" + TestSupport.PORT + "/frames\",\"last_synced\":\"2\"," + lists + "}";
    }

    /**
     * Serves json in place of the catalogue, and a frame image under /frames/ once gate is open.
     */
    private HttpServer serve(String json, CountDownLatch gate) throws IOException {
        // The rule's server is stopped first so this one can bind the same loopback port; every
        // path gets the JSON except those under /frames/.
        catalogue.server.stop();
        catalogue.server = null;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TestSupport.PORT), 0);
        server.createContext("/", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().startsWith("/frames/")) {
                try {
                    // Holds this handler thread until the test opens the gate; a latch made with
                    // count 0 returns at once.
                    gate.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, then still serves the image.
                    Thread.currentThread().interrupt();
                }
                body = Files.readAllBytes(new File(TestSupport.catalogueFolder, "frames/frame_sun.png").toPath());
            }
            // Asks the client to close each connection after its one response.
            exchange.getResponseHeaders().set("Connection", "close");
            // The body is complete before the headers are sent, so its exact length is given.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static SharedPreferenceManager prefs() {
        return new SharedPreferenceManager(RuntimeEnvironment.getApplication());
    }

    /** A folder under the app's private root, named by a string resource. */
    static File appDir(int nameId) {
        Application app = RuntimeEnvironment.getApplication();
        // getDir opens the private folder named by app_name_new, creating it if needed, and the
        // wanted folder is looked up under it.
        File root = app.getDir(app.getString(R.string.app_name_new), Context.MODE_PRIVATE);
        return new File(root, app.getString(nameId));
    }

    static String[] names(File dir) {
        // list gives null for a missing folder and Arrays.sort would then throw; sorting makes the
        // comparison independent of listing order.
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    private static List<String> categoryNames(Cursor cursor) {
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Column 2 holds the category name.
            names.add(cursor.getString(2));
        }
        return names;
    }
}
