package com.brirevio.flowerframes.stickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.AdapterView;
import android.widget.EditText;

import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.TestSupport;
import com.brirevio.flowerframes.activities.TestImageCaptureActivity;
import com.brirevio.flowerframes.activities.Text_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Text_Activity opened from the editor's text control; in this package to read the sticker's maximum size. */
@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {
    Text_Activity text;
    EditText et_text;

    @Before
    public void openFromEditor() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestImageCaptureActivity.class)
                .putExtra("image", Uri.fromFile(photo).toString()).putExtra("selection_id", 2).putExtra("position", 0);
        TestImageCaptureActivity editor = Robolectric.buildActivity(TestImageCaptureActivity.class, intent).setup().get();
        editor.findViewById(R.id.tv_text).performClick();
        text = (Text_Activity) TestSupport.start(shadowOf(editor).getNextStartedActivity());
        et_text = Text_Activity.et_text;
    }

    /** Taps the toolbar button, then row i of the list it opens. */
    private void pick(int toolbar, int list, int i) {
        text.findViewById(toolbar).performClick();
        AdapterView<?> view = text.findViewById(list);
        view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
    }

    /** Opens the colour picker, taps swatch i and returns its colour. */
    private int pickColour(int i) {
        text.findViewById(R.id.toolbar_fontcolor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> grid = dialog.findViewById(R.id.gv_colors);
        grid.performItemClick(grid.getChildAt(i), i, i);
        assertFalse(dialog.isShowing());
        return (Integer) grid.getItemAtPosition(i);
    }

    @Test
    public void eachFontPickChangesTheTypeface() {
        assertEquals(25, text.getResources().getStringArray(R.array.font_name).length);
        for (int i = 0; i < 25; i++) {
            Typeface before = et_text.getTypeface();
            pick(R.id.toolbar_font, R.id.fontname_list, i);
            assertNotSame("font " + i, before, et_text.getTypeface());
        }
    }

    @Test
    public void sizePickChangesTheSize() {
        int[] sizes = text.getResources().getIntArray(R.array.font_size);
        pick(R.id.toolbar_fontsize, R.id.fontsize_list, sizes.length - 1);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizes[sizes.length - 1], text.getResources().getDisplayMetrics());
        assertEquals(px, et_text.getTextSize(), 0.01f);
    }

    @Test
    public void colourPickChangesTheColour() {
        int before = et_text.getCurrentTextColor();
        int colour = pickColour(5);
        assertNotEquals(before, colour);
        assertEquals(colour, et_text.getCurrentTextColor());
    }

    @Test
    public void doneCarriesTextFontSizeAndColour() {
        et_text.setText("Hello");
        pick(R.id.toolbar_font, R.id.fontname_list, 8);
        pick(R.id.toolbar_fontsize, R.id.fontsize_list, 10);
        int colour = pickColour(5);
        text.findViewById(R.id.tv_done).performClick();
        TextSticker sticker = TestImageCaptureActivity.textsticker;
        assertEquals("Hello", sticker.getText());
        assertEquals(colour, sticker.getTextColor());
        assertSame(et_text.getTypeface(), sticker.getTypeface());
        assertEquals(et_text.getTextSize(), sticker.maxTextSize, 0f);
        assertTrue(text.isFinishing());
    }

    @Test
    public void reopenedForColourKeepsTheEarlierSize() {
        et_text.setText("Hello");
        pick(R.id.toolbar_fontsize, R.id.fontsize_list, 20);
        text.findViewById(R.id.tv_done).performClick();
        float size = TestImageCaptureActivity.textsticker.maxTextSize;
        text = (Text_Activity) TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), Text_Activity.class));
        pickColour(5);
        text.findViewById(R.id.tv_done).performClick();
        assertEquals(size, TestImageCaptureActivity.textsticker.maxTextSize, 0f);
    }

    @Test
    public void cancelCarriesNothing() {
        et_text.setText("Hello");
        pick(R.id.toolbar_font, R.id.fontname_list, 8);
        pick(R.id.toolbar_fontsize, R.id.fontsize_list, 10);
        pickColour(5);
        text.findViewById(R.id.tv_cancel).performClick();
        TextSticker sticker = TestImageCaptureActivity.textsticker;
        assertEquals("", sticker.getText());
        assertEquals(Color.WHITE, sticker.getTextColor());
        assertNull(sticker.getTypeface());
        assertEquals(0f, sticker.maxTextSize, 0f);
        assertTrue(text.isFinishing());
    }
}
