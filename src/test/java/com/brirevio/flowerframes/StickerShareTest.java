package com.brirevio.flowerframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.brirevio.flowerframes.activities.Category_Sticker_Activity;
import com.brirevio.flowerframes.activities.ShareImageActivity;
import com.brirevio.flowerframes.activities.TestImageCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import catalogue.CatalogueServer;

/** The sticker screen and the share screen, reached from the editor after the first-run download. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CatalogueServer server;
    private TestImageCaptureActivity editor;

    @Before
    public void openEditor() throws Exception {
        server = TestSupport.startCatalogue();
        // A phone always has one; the frames grid reads it for its banner.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        TestSupport.startToFrames();
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor = (TestImageCaptureActivity) TestSupport.start(new Intent(app, TestImageCaptureActivity.class)
                .putExtra("image", Uri.fromFile(photo).toString()).putExtra("selection_id", 2).putExtra("position", 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Category_Sticker_Activity openStickers() {
        editor.findViewById(R.id.tv_stickers).performClick();
        return (Category_Sticker_Activity) TestSupport.start(shadowOf(editor).getNextStartedActivity());
    }

    private static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void downloadAllThenTappedStickerLandsOnThePhoto() {
        Category_Sticker_Activity stickers = openStickers();
        assertEquals(2, Category_Sticker_Activity.rv_categories.getAdapter().getItemCount());
        assertEquals("Blocks", Category_Sticker_Activity.selected_category_name);
        final GridView grid = Category_Sticker_Activity.gridView_list;
        assertEquals(View.GONE, grid.getVisibility());
        stickers.findViewById(R.id.tv_download_all).performClick();
        assertTrue(TestSupport.idleUntil(() -> grid.getVisibility() == View.VISIBLE
                && grid.getAdapter().getCount() == 3, 20000));

        Bitmap sticker = BitmapFactory.decodeFile(new File(TestSupport.catalogueFolder, "stickers/Blocks/orange_block.png").getPath());
        int before = centre(TestImageCaptureActivity.sticker_view);
        int after = before;
        // One tap in four shows an interstitial instead (none is ever filled here): open and tap again.
        for (int tries = 0; tries < 20 && after == before; tries++) {
            stickers = openStickers();
            GridView listed = Category_Sticker_Activity.gridView_list;
            assertEquals(3, listed.getAdapter().getCount());
            listed.performItemClick(listed.getAdapter().getView(0, null, listed), 0, 0);
            assertTrue(stickers.isFinishing());
            after = centre(TestImageCaptureActivity.sticker_view);
        }
        assertEquals(sticker.getPixel(48, 48), after);
    }

    @Test
    public void categoryGoneFromServerShowsItsMessage() {
        Category_Sticker_Activity stickers = openStickers();
        for (File f : new File(TestSupport.catalogueFolder, "stickers/" + Category_Sticker_Activity.selected_category_name).listFiles()) {
            f.delete();
        }
        final String message = "Unknown sticker category " + Category_Sticker_Activity.selected_category_id;
        stickers.findViewById(R.id.tv_download_all).performClick();
        assertTrue(TestSupport.idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    /** The newest image file the share screen wrote under folder/app_name_new. */
    private File newest(File folder) {
        File newest = null;
        for (File f : new File(folder, app.getString(R.string.app_name_new)).listFiles()) {
            if (newest == null || f.lastModified() >= newest.lastModified()) {
                newest = f;
            }
        }
        return newest;
    }

    private Bitmap shared(ShareImageActivity share) throws Exception {
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        share.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void doneShowsCompositionSaveWritesItShareSendsIt() throws Exception {
        editor.findViewById(R.id.tv_done).performClick();
        ShareImageActivity share = (ShareImageActivity) TestSupport.start(shadowOf(editor).getNextStartedActivity());
        ImageView shown = share.findViewById(R.id.backgroung_image_view);
        assertSame(TestImageCaptureActivity.finalbitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        share.findViewById(R.id.ll_save).performClick();
        Bitmap saved = BitmapFactory.decodeFile(newest(Environment.getExternalStorageDirectory()).getPath());
        assertTrue(saved.sameAs(TestImageCaptureActivity.finalbitmap));
        assertTrue(shared(share).sameAs(TestImageCaptureActivity.finalbitmap));

        // Without external storage the file goes under the private files folder; it is shared too.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertTrue(shared(share).sameAs(BitmapFactory.decodeFile(newest(app.getFilesDir()).getPath())));
    }
}
