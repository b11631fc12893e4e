/*
 * Robolectric tests of the permission screen that Splash opens while storage access is not
 * granted. Each test launches the app and takes the started GetPermission screen. It taps the
 * allow button and answers the pending permission requests one at a time until
 * TestSupport.allowLastRequest gives -1, after which the first-run download should open the frames
 * grid. Before that, the served catalogue is changed to cover a stopped server, a catalogue
 * without frames and one without sticker categories. SplashTest also uses deleteFrames and
 * deleteStickers.
 */
package com.brirevio.flowerframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brirevio.flowerframes.activities.Activity_Frames;
import com.brirevio.flowerframes.activities.GetPermission;
import com.brirevio.flowerframes.utility.SharedPreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The permission screen: camera, then read and write storage, then the first-run download. */
@RunWith(RobolectricTestRunner.class)
public class GetPermissionTest {
    @Rule
    public final TestSupport.Catalogue catalogue = new TestSupport.Catalogue();

    @Test
    public void allowingEachPermissionDownloadsCatalogueAndOpensFrames() {
        TestSupport.launch();
        GetPermission permission = (GetPermission) TestSupport.startNext(10000);
        permission.findViewById(R.id.tv_allow_permission).performClick();
        List<Integer> codes = new ArrayList<>();
        // Each answered request gives its request code and the loop stops at -1; collecting the
        // codes checks that the screen asks three times and in this order.
        for (int code; (code = TestSupport.allowLastRequest(permission)) != -1; ) {
            codes.add(code);
        }
        assertEquals(Arrays.asList(111, 112, 113), codes);

        assertTrue(TestSupport.startNext(30000) instanceof Activity_Frames);
        // The app's frames folder must hold exactly the files the catalogue serves under frames,
        // compared as sorted names.
        assertArrayEquals(SplashTest.names(new File(TestSupport.catalogueFolder, "frames")),
                SplashTest.names(SplashTest.appDir(R.string.frame_directory_name)));
        // Each of the two catalogue categories, Blocks and Dots, leaves two entries: its bare name
        // and its .png image.
        assertArrayEquals(new String[]{"Blocks", "Blocks.png", "Dots", "Dots.png"},
                SplashTest.names(SplashTest.appDir(R.string.cat_directory_name)));
    }

    @Test
    public void failedDownloadSaysSoAndAllowTriesAgain() throws Exception {
        // With the server stopped, the first-run download cannot connect.
        catalogue.server.stop();
        GetPermission permission = allowAll();
        Application app = RuntimeEnvironment.getApplication();
        // The internet_not_available toast must appear within 10000 ms, and then nothing may start
        // within 1000 ms, so the user stays on the permission screen.
        assertTrue(TestSupport.idleUntil(() -> app.getString(R.string.internet_not_available).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(TestSupport.startNext(1000));

        // A new catalogue server replaces the stopped one, and a second tap on allow retries the
        // download with no further request answered.
        catalogue.server = TestSupport.startCatalogue();
        permission.findViewById(R.id.tv_allow_permission).performClick();
        assertTrue(TestSupport.startNext(30000) instanceof Activity_Frames);
    }

    @Test
    public void catalogueWithoutFramesStillOpensFrames() {
        deleteFrames();
        allowAll();
        assertTrue(TestSupport.startNext(30000) instanceof Activity_Frames);
    }

    @Test
    public void catalogueWithoutStickerCategoriesSavesSyncTimeAndOpensFrames() {
        deleteStickers();
        allowAll();
        assertTrue(TestSupport.startNext(30000) instanceof Activity_Frames);
        // An empty string would mean that no sync time was stored after the download.
        assertNotEquals("", new SharedPreferenceManager(RuntimeEnvironment.getApplication()).getlast_sync_time());
    }

    /** Launches the app and allows every permission that the permission screen asks for. */
    private static GetPermission allowAll() {
        TestSupport.launch();
        GetPermission permission = (GetPermission) TestSupport.startNext(10000);
        permission.findViewById(R.id.tv_allow_permission).performClick();
        // The body is empty because each call answers one request; the loop ends when -1 comes
        // back.
        while (TestSupport.allowLastRequest(permission) != -1) {
        }
        return permission;
    }

    /** Leaves the served catalogue without any frame. */
    static void deleteFrames() {
        // Only the files are removed and the frames folder stays, empty; listFiles gives null if
        // the folder is missing, and the loop would then throw.
        for (File frame : new File(TestSupport.catalogueFolder, "frames").listFiles()) {
            frame.delete();
        }
    }

    /** Leaves the served catalogue without any sticker category. */
    static void deleteStickers() {
        // Each category folder is emptied first, because File.delete does not remove a folder that
        // still holds files.
        for (File category : new File(TestSupport.catalogueFolder, "stickers").listFiles()) {
            for (File file : category.listFiles()) {
                file.delete();
            }
            category.delete();
        }
    }
}
