/*
 * Robolectric tests that run the app from launch into the frames grid against the catalogue from
 * the TestSupport.Catalogue rule. They check the grid's rows, the photo dialog a tap opens, the
 * check marks and the ad banner row. The first test reaches the grid through
 * TestSupport.startToFrames. The second reports a remove_ad purchase to Splash, then follows each
 * started activity until the grid opens, so that the stored purchase decides whether the banner
 * shows.
 */
package com.brirevio.flowerframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirevio.flowerframes.activities.Activity_Frames;
import com.brirevio.flowerframes.activities.Splash;
import com.brirevio.flowerframes.utility.SharedPreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The frames grid and the remove-ads state it shows. */
@RunWith(RobolectricTestRunner.class)
public class FramesGridTest {
    @Rule
    public final TestSupport.Catalogue catalogue = new TestSupport.Catalogue();

    @Test
    public void gridListsDownloadedFramesAndTapOpensPhotoDialog() {
        Activity_Frames grid = TestSupport.startToFrames();
        RecyclerView frames = grid.findViewById(R.id.recyclerview_frames);
        // Four rows, one for each frame the served catalogue holds; SplashTest expects the same
        // four rows in the frames table.
        assertEquals(4, frames.getAdapter().getItemCount());
        // Billing answers unpaid here, so the banner row stays for the ad.
        assertFalse(new SharedPreferenceManager(grid).get_Remove_Ad());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.ll_add).getVisibility());

        // Tapping row 1, the second frame, should open the photo dialog with a gallery button,
        // store 1 as the chosen index and move the check mark from row 0 to row 1.
        TestSupport.tapItem(frames, 1);
        // The dialog may appear only after queued work runs, so the test idles up to 2000 ms until
        // one is shown.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.buttonGalleryOpen));
        assertEquals(1, Activity_Frames.image_position);
        assertEquals(View.VISIBLE, frames.getChildAt(1).findViewById(R.id.iv_check).getVisibility());
        assertEquals(View.GONE, frames.getChildAt(0).findViewById(R.id.iv_check).getVisibility());
        // The stored scroll position reads "0" after a tap with no scrolling.
        assertEquals("0", new SharedPreferenceManager(grid).getlastscroll());
    }

    @Test
    public void removeAdPurchaseHidesTheBanner() {
        TestSupport.grantPermissions();
        Activity splash = TestSupport.launch();
        // What the store reports once the purchase goes through.
        ((Splash) splash).onProductPurchased("remove_ad", null);
        Activity activity = splash;
        // Splash may start more than one activity before the grid, so each started one is taken in
        // turn, waiting up to 30000 ms each, until an Activity_Frames comes.
        while (!(activity instanceof Activity_Frames)) {
            activity = TestSupport.startNext(30000);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.ll_add).getVisibility());
    }
}
