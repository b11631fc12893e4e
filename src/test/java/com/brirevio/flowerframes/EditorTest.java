/*
 * Robolectric tests of the path from the frames grid into the editor, and of the editor's layers.
 * setUp starts the app at the grid and writes a small two-colour PNG to the cache folder.
 * pickFromGallery drives a grid tap, the dialog's gallery button and a faked picker result, then
 * returns what the grid started. The layer and frame helpers compare the editor's image views with
 * the frame files behind the database rows. The sticker test traces box positions through
 * loadtext_sticker, addSticker and the view's touch handling.
 */
package com.brirevio.flowerframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brirevio.flowerframes.activities.Activity_Frames;
import com.brirevio.flowerframes.activities.PipFrames_Activity;
import com.brirevio.flowerframes.activities.TestImageCaptureActivity;
import com.brirevio.flowerframes.stickerview.StickerView;
import com.brirevio.flowerframes.utility.FramesDbHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The editor, reached from the frames grid with a gallery photo: photo, frame, frame change, stickers. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    @Rule
    public final TestSupport.Catalogue catalogue = new TestSupport.Catalogue();

    private Activity_Frames grid;
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        grid = TestSupport.startToFrames();
        // A 200x100 gallery photo: left half red, right half blue.
        int[] pixels = new int[200 * 100];
        for (int i = 0; i < pixels.length; i++) {
            // i % 200 is the column, so columns 0 to 99 are red and 100 to 199 are blue.
            pixels[i] = i % 200 < 100 ? Color.RED : Color.BLUE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 200, 100, Bitmap.Config.ARGB_8888);
        File file = new File(grid.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded photo keeps the exact red and blue that the pixel
            // asserts compare against.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = Uri.fromFile(file);
    }

    /** Taps frame n on the grid, Gallery in its dialog, answers the picker with the photo; returns what the grid started. */
    private Intent pickFromGallery(int n) {
        // Drains intents left over from startup, so the reads at the end see only this pick's
        // intents.
        while (shadowOf(grid).getNextStartedActivity() != null || shadowOf(grid).getNextStartedActivityForResult() != null) {
        }
        TestSupport.tapItem(grid.findViewById(R.id.recyclerview_frames), n);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGalleryOpen).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Answers the picker request as if the gallery returned the photo's URI. The grid reacts
        // by starting the activity read on the next line.
        shadowOf(grid).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        return shadowOf(grid).getNextStartedActivity();
    }

    private TestImageCaptureActivity openEditor(int n) {
        return (TestImageCaptureActivity) TestSupport.start(pickFromGallery(n));
    }

    /** The bitmap the editor's canvas shows in its child n: 0 the blurred copy, 1 the photo, 2 the frame. */
    private static Bitmap layer(int n) {
        return ((BitmapDrawable) ((ImageView) TestImageCaptureActivity.sticker_view.getChildAt(n)).getDrawable()).getBitmap();
    }

    /** The downloaded frame at this grid position, read from the catalogue's file. */
    private Bitmap frame(int position) {
        Cursor c = new FramesDbHelper(grid).getFramedata();
        // Uses the same cursor and column 4 as loadframe, so the comparison uses the file
        // loadframe decodes for that position.
        c.moveToPosition(position);
        return BitmapFactory.decodeFile(new File(TestSupport.catalogueFolder, "frames/" + c.getString(4)).getPath());
    }

    @Test
    public void galleryPhotoOnGridOpensEditorWithExtras() {
        Intent editor = pickFromGallery(2);
        assertEquals(TestImageCaptureActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.toString(), editor.getStringExtra("image"));
        assertEquals(2, editor.getIntExtra("selection_id", 0));
        assertEquals(2, editor.getIntExtra("position", -1));
    }

    @Test
    public void editorShowsPhotoInFrameOverItsBlurredCopy() {
        openEditor(1);
        StickerView view = TestImageCaptureActivity.sticker_view;
        assertTrue(view.getWidth() > 0);
        assertEquals(view.getWidth(), view.getHeight());
        assertTrue(layer(2).sameAs(frame(1)));
        // The photo layer keeps the PNG's 200x100 pixel grid, so (50, 50) falls in the red half
        // and (150, 50) in the blue half.
        assertEquals(Color.RED, layer(1).getPixel(50, 50));
        assertEquals(Color.BLUE, layer(1).getPixel(150, 50));
        // Under them, the blurred copy mixes the photo's two halves where they meet.
        Bitmap blurred = layer(0);
        int middle = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
        // Both channels above 40 means the blur pulled colour across the seam; on failure, the hex
        // string names the pixel.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 40 && Color.blue(middle) > 40);
    }

    @Test
    public void pickerResultSwapsTheFrame() {
        TestImageCaptureActivity editor = openEditor(0);
        editor.findViewById(R.id.tv_frames).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // The picker is built from the very intent the editor sent. Tapping item 3 finishes it, as
        // the next assert checks.
        PipFrames_Activity picker = Robolectric.buildActivity(PipFrames_Activity.class, request.intent).setup().get();
        TestSupport.tapItem(picker.findViewById(R.id.recyclerview_frames), 3);
        assertTrue(picker.isFinishing());
        // Feeding the picker's code and data back runs the editor's onActivityResult under
        // PICK_FRAME.
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, TestImageCaptureActivity.position);
        // Frames 0 and 3 must differ, or the swap assert below could pass without any swap.
        assertFalse(frame(0).sameAs(frame(3)));
        assertTrue(layer(2).sameAs(frame(3)));
    }

    @Test
    public void stickerLandsOnPhotoAndDrags() {
        TestImageCaptureActivity editor = openEditor(0);
        StickerView view = TestImageCaptureActivity.sticker_view;
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        File dot = new File(TestSupport.catalogueFolder, "stickers/Dots/green_dot.png");
        BitmapDrawable sticker = new BitmapDrawable(editor.getResources(), BitmapFactory.decodeFile(dot.getPath()));
        TestImageCaptureActivity.loadtext_sticker(sticker);
        // Drawn over the photo in a square box a third of the canvas wide, in the middle.
        view.draw(canvas);
        // Worked example: a 600 px canvas gives w = 200 and at = 200. The square dot then gets
        // bounds (200, 200, 400, 400).
        int s = view.getWidth(), w = s / 3, at = (s - w) / 2;
        assertEquals(new Rect(at, at, at + w, at + w), sticker.getBounds());

        // Dragged a quarter of the canvas to the left.
        float x = s / 2f, y = s / 2f;
        int d = s / 4;
        long now = SystemClock.uptimeMillis();
        // DOWN at the centre falls inside the sticker's box, so StickerView starts a drag instead
        // of declining the touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - d / 2, y, 0));
        // Offsets count from the down point, not from the previous move, so the half step leaves
        // no trace in the end position.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x - d, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x - d, y, 0));
        // Drawing again makes DrawableSticker.draw push the moved box into the drawable's bounds.
        view.draw(canvas);
        assertEquals(new Rect(at - d, at, at - d + w, at + w), sticker.getBounds());
    }
}
