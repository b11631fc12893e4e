package com.brirevio.flowerframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirevio.flowerframes.activities.Activity_Frames;
import com.brirevio.flowerframes.activities.GetPermission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        for (int code; (code = TestSupport.allowLastRequest(permission)) != -1; ) {
            codes.add(code);
        }
        assertEquals(Arrays.asList(111, 112, 113), codes);

        assertTrue(TestSupport.startNext(30000) instanceof Activity_Frames);
        assertArrayEquals(SplashTest.names(new File(TestSupport.catalogueFolder, "frames")),
                SplashTest.names(SplashTest.appDir(R.string.frame_directory_name)));
        assertArrayEquals(new String[]{"Blocks", "Blocks.png", "Dots", "Dots.png"},
                SplashTest.names(SplashTest.appDir(R.string.cat_directory_name)));
    }
}
