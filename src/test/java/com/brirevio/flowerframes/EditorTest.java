package com.brirevio.flowerframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.brirevio.flowerframes.activities.Activity_Frames;
import com.brirevio.flowerframes.activities.PipFrames_Activity;
import com.brirevio.flowerframes.activities.TestImageCaptureActivity;
import com.brirevio.flowerframes.activities.Text_Activity;
import com.brirevio.flowerframes.stickerview.StickerView;
import com.brirevio.flowerframes.utility.FramesDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import catalogue.CatalogueServer;

/** The editor, reached from the frames grid with a gallery photo: photo, frame, frame change, stickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    private CatalogueServer server;
    private Activity_Frames grid;
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startCatalogue();
        // A phone has an ANDROID_ID, which the grid's banner request hashes, and mounted storage.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grid = TestSupport.startToFrames();
        // A 200x100 gallery photo: left half red, right half blue.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, 100, 100, red);
        File file = new File(grid.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = Uri.fromFile(file);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A finger's tap at the middle of the recycler's child n. */
    private static void tap(RecyclerView list, int n) {
        assertTrue(TestSupport.idleUntil(() -> list.getChildCount() > n, 5000));
        View child = list.getChildAt(n);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps frame n on the grid, Gallery in its dialog, answers the picker with the photo; returns what the grid started. */
    private Intent pickFromGallery(int n) {
        while (shadowOf(grid).getNextStartedActivity() != null || shadowOf(grid).getNextStartedActivityForResult() != null) {
        }
        tap(grid.findViewById(R.id.recyclerview_frames), n);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonGalleryOpen).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(grid).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        return shadowOf(grid).getNextStartedActivity();
    }

    private TestImageCaptureActivity openEditor(int n) {
        return (TestImageCaptureActivity) TestSupport.start(pickFromGallery(n));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour of the border of the downloaded frame at this grid position, read from the catalogue's file. */
    private int frameColour(int position) {
        Cursor c = new FramesDbHelper(grid).getFramedata();
        c.moveToPosition(position);
        return BitmapFactory.decodeFile(new File(TestSupport.catalogueFolder, "frames/" + c.getString(4)).getPath()).getPixel(0, 0);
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
        int s = view.getWidth();
        assertTrue(s > 0);
        assertEquals(s, view.getHeight());
        Bitmap shown = draw(view);
        assertEquals(frameColour(1), shown.getPixel(s / 40, s / 2));
        // The 2:1 photo fills the middle half of the height: red left, blue right.
        assertEquals(Color.RED, shown.getPixel(s / 4, s / 2));
        assertEquals(Color.BLUE, shown.getPixel(3 * s / 4, s / 2));
        // Above it, inside the frame, the blurred copy mixes the two halves where they meet.
        int blurred = shown.getPixel(s / 2, s / 8);
        assertTrue(Integer.toHexString(blurred), Color.red(blurred) > 40 && Color.blue(blurred) > 40);
    }

    @Test
    public void pickerResultSwapsTheFrame() {
        TestImageCaptureActivity editor = openEditor(0);
        editor.findViewById(R.id.tv_frames).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        PipFrames_Activity picker = Robolectric.buildActivity(PipFrames_Activity.class, request.intent).setup().get();
        tap(picker.findViewById(R.id.recyclerview_frames), 3);
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, TestImageCaptureActivity.position);
        StickerView view = TestImageCaptureActivity.sticker_view;
        assertNotEquals(frameColour(0), frameColour(3));
        assertEquals(frameColour(3), draw(view).getPixel(view.getWidth() / 40, view.getHeight() / 2));
    }

    @Test
    public void stickerLandsOnPhotoAndDrags() throws IOException {
        TestImageCaptureActivity editor = openEditor(0);
        StickerView view = TestImageCaptureActivity.sticker_view;
        int s = view.getWidth();
        File dot = new File(TestSupport.catalogueFolder, "stickers/Dots/green_dot.png");
        Bitmap sticker = BitmapFactory.decodeFile(dot.getPath());
        int green = sticker.getPixel(48, 48);
        TestImageCaptureActivity.loadtext_sticker(new BitmapDrawable(editor.getResources(), sticker));
        assertEquals(green, draw(view).getPixel(s / 2, s / 2));

        // Dragged a quarter of the canvas to the left.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, s / 2f, s / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, s / 2f - s / 8f, s / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, s / 4f, s / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, s / 4f, s / 2f, 0));
        Bitmap shown = draw(view);
        assertEquals(green, shown.getPixel(s / 4, s / 2));
        assertNotEquals(green, shown.getPixel(s / 2 + s / 8, s / 2));

        // A text typed in the text screen joins them; the picture is kept to look at.
        editor.findViewById(R.id.tv_text).performClick();
        Text_Activity text = (Text_Activity) TestSupport.start(shadowOf(editor).getNextStartedActivity());
        Text_Activity.et_text.setText("Flowers");
        text.findViewById(R.id.tv_done).performClick();
        View screen = editor.getWindow().getDecorView();
        File png = new File("target/screens/editor.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            draw(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
