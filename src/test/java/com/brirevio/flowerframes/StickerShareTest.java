/*
 * Drives the sticker and share screens through Robolectric against a fresh copy of the sample
 * catalogue, served anew for each test. Each test starts from openEditor, which follows the app to
 * the frames grid with permissions granted and then opens the editor on a small blank photo. The
 * sticker tests go through Category_Sticker_Activity and check what the editor draws or what the
 * user is told. The share tests tap Done, then save and share on ShareImageActivity, and read back
 * both the written file and the chooser's content URI.
 */
package com.brirevio.flowerframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.brirevio.flowerframes.activities.Category_Sticker_Activity;
import com.brirevio.flowerframes.activities.ShareImageActivity;
import com.brirevio.flowerframes.activities.TestImageCaptureActivity;
import com.brirevio.flowerframes.utility.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** The sticker screen and the share screen, reached from the editor after the first-run download. */
@RunWith(RobolectricTestRunner.class)
public class StickerShareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The rule serves a fresh copy for every test, so files one test deletes from the catalogue
     * never reach the next.
     */
    @Rule
    public final TestSupport.Catalogue catalogue = new TestSupport.Catalogue();
    private TestImageCaptureActivity editor;

    @Before
    public void openEditor() throws Exception {
        // Runs launch through to the frames grid, so the editor opens only after the first run has
        // finished.
        TestSupport.startToFrames();
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 40x40 PNG in the cache becomes the photo the editor opens, passed as a file
            // URI string.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor = (TestImageCaptureActivity) TestSupport.start(new Intent(app, TestImageCaptureActivity.class)
                .putExtra("image", Uri.fromFile(photo).toString()).putExtra("selection_id", 2).putExtra("position", 0));
    }

    private Category_Sticker_Activity openStickers() {
        editor.findViewById(R.id.tv_stickers).performClick();
        // Starts the intent the editor queued when its sticker button was clicked, rather than a
        // fresh one.
        return (Category_Sticker_Activity) TestSupport.start(shadowOf(editor).getNextStartedActivity());
    }

    /** The bitmap drawn last when the view draws itself, whichever way its drawables draw bitmaps. */
    private static Bitmap drawnLast(View view) {
        // A one-slot array, because the anonymous canvas can only write to a final local; it stays
        // null if nothing draws a bitmap through these two overloads.
        final Bitmap[] last = new Bitmap[1];
        // The backing bitmap is never read; it only gives the canvas the view's size to draw into.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                last[0] = bitmap;
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                last[0] = bitmap;
            }
        });
        return last[0];
    }

    @Test
    public void downloadAllThenTappedStickerLandsOnThePhoto() {
        Category_Sticker_Activity stickers = openStickers();
        // The sample serves two categories, and the first, Blocks, is selected when the screen
        // opens.
        assertEquals(2, Category_Sticker_Activity.rv_categories.getAdapter().getItemCount());
        assertEquals("Blocks", Category_Sticker_Activity.selected_category_name);
        final GridView grid = Category_Sticker_Activity.gridView_list;
        assertEquals(View.GONE, grid.getVisibility());
        stickers.findViewById(R.id.tv_download_all).performClick();
        // The grid stays hidden until the whole download is done; idleUntil runs the looper and
        // background work for up to 20 seconds, until three stickers show.
        assertTrue(TestSupport.idleUntil(() -> grid.getVisibility() == View.VISIBLE
                && grid.getAdapter().getCount() == 3, 20000));

        // With ads on, one tap in four shows an interstitial instead; ads are removed here.
        new SharedPreferenceManager(app).set_Remove_Ad(true);
        // The row view is built fresh from the adapter, and position 0 and id 0 select the first
        // sticker.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Picking a sticker closes the sticker screen and hands the sticker to the editor.
        assertTrue(stickers.isFinishing());
        // Drawn last, over the photo and the frame: the first block's picture.
        Bitmap sticker = BitmapFactory.decodeFile(new File(TestSupport.catalogueFolder, "stickers/Blocks/orange_block.png").getPath());
        // sameAs compares size and pixels, so the editor must have drawn the served file itself as
        // its last bitmap.
        assertTrue(sticker.sameAs(drawnLast(TestImageCaptureActivity.sticker_view)));
    }

    @Test
    public void categoryGoneFromServerShowsItsMessage() {
        Category_Sticker_Activity stickers = openStickers();
        // Deletes every file of the selected category from the served copy, so the category is no
        // longer there to download.
        for (File f : new File(TestSupport.catalogueFolder, "stickers/" + Category_Sticker_Activity.selected_category_name).listFiles()) {
            f.delete();
        }
        // The expected toast carries the selected category's id, read after the screen has opened.
        final String message = "Unknown sticker category " + Category_Sticker_Activity.selected_category_id;
        stickers.findViewById(R.id.tv_download_all).performClick();
        assertTrue(TestSupport.idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void emptyCategoryLeavesNoDialogOpen() {
        Category_Sticker_Activity stickers = openStickers();
        String name = Category_Sticker_Activity.selected_category_name;
        for (File f : new File(TestSupport.catalogueFolder, "stickers/" + name).listFiles()) {
            // Keeps only the category's own picture, named after the category, so the category
            // exists but has no stickers.
            if (!f.getName().equals(name + ".png")) {
                f.delete();
            }
        }
        stickers.findViewById(R.id.tv_download_all).performClick();
        // Passes once the latest dialog has closed, within 10 seconds.
        assertTrue(TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
    }

    @Test
    public void failedSaveSaysSoAndSharesNothing() throws Exception {
        editor.findViewById(R.id.tv_done).performClick();
        ShareImageActivity share = (ShareImageActivity) TestSupport.start(shadowOf(editor).getNextStartedActivity());
        // A file stands where the picture folder goes, outside and then inside: nothing can be written.
        for (File folder : new File[]{Environment.getExternalStorageDirectory(), app.getFilesDir()}) {
            folder.mkdirs();
            // A plain file with the folder's name stops that folder from being created.
            new File(folder, app.getString(R.string.app_name_new)).createNewFile();
            share.findViewById(R.id.ll_save).performClick();
            assertEquals(app.getString(R.string.photonotsaved), ShadowToast.getTextOfLatestToast());
            // Drains the intents started so far, so the assertion below sees only what the share
            // tap starts.
            while (shadowOf(app).getNextStartedActivity() != null) {
            }
            share.findViewById(R.id.ll_share).performClick();
            assertNull(shadowOf(app).getNextStartedActivity());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        }
    }

    /** The newest image file the share screen wrote under folder/app_name_new. */
    private File newest(File folder) {
        File newest = null;
        for (File f : new File(folder, app.getString(R.string.app_name_new)).listFiles()) {
            // With >=, a tie in modification time goes to the file listed later.
            if (newest == null || f.lastModified() >= newest.lastModified()) {
                newest = f;
            }
        }
        return newest;
    }

    /** Taps share; the chooser must carry a content URI of the newest file under folder. Returns what it reads. */
    private Bitmap shared(ShareImageActivity share, File folder) throws Exception {
        // Drains earlier started intents, so the next one read is the chooser from this tap.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        share.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and the image's URI sits in that
        // inner intent's EXTRA_STREAM.
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority must be the package name plus ".provider".
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertEquals(newest(folder).getName(), uri.getLastPathSegment());
        // Reading through the content resolver proves the URI resolves to the image's bytes.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void doneShowsCompositionSaveWritesItShareSendsIt() throws Exception {
        editor.findViewById(R.id.tv_done).performClick();
        ShareImageActivity share = (ShareImageActivity) TestSupport.start(shadowOf(editor).getNextStartedActivity());
        Bitmap composition = TestImageCaptureActivity.finalbitmap;
        View canvas = TestImageCaptureActivity.sticker_view;
        // The composition must match the sticker view's laid-out size.
        assertEquals(canvas.getWidth(), composition.getWidth());
        assertEquals(canvas.getHeight(), composition.getHeight());
        ImageView shown = share.findViewById(R.id.backgroung_image_view);
        // The share screen must show the very bitmap the editor made, not a copy of it.
        assertSame(composition, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        // sameAs: the composition's size (and its pixels, which this host's drawing leaves blank).
        share.findViewById(R.id.ll_save).performClick();
        File external = Environment.getExternalStorageDirectory();
        assertTrue(BitmapFactory.decodeFile(newest(external).getPath()).sameAs(composition));
        assertTrue(shared(share, external).sameAs(composition));

        // Without external storage the file goes under the private files folder; it is shared too.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Share is tapped without saving again, so the share screen must write the file under the
        // files folder on its own before it shares it.
        assertTrue(shared(share, app.getFilesDir()).sameAs(composition));
    }
}
