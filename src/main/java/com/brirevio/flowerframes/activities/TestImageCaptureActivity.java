/*
 * Builds the editing screen from two intent extras. It decodes the photo at the "image" URI into
 * both a sharp layer and a blurred background, and shows the frame at row "position" of the frame
 * database. The bottom controls open the frame picker for a result, open the sticker and text
 * screens, and on done render the whole sticker view into finalbitmap before opening the share
 * screen. position, sticker_view, finalbitmap and textsticker are static, so they keep the last
 * editor's values until the next onCreate replaces them.
 */
package com.brirevio.flowerframes.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.stickerview.DrawableSticker;
import com.brirevio.flowerframes.stickerview.StickerView;
import com.brirevio.flowerframes.stickerview.TextSticker;
import com.brirevio.flowerframes.utility.BlurBuilder;
import com.brirevio.flowerframes.utility.FramesDbHelper;
import com.brirevio.flowerframes.utility.GlobalFunction;

import java.io.File;

/**
 * The editor: the photo from the "image" URI under the frame at "position", over a blurred copy
 * of the photo, in a square sticker view. The other screens reach it through the statics.
 */
public class TestImageCaptureActivity extends AppCompatActivity {
    /**
     * Row index into the frame cursor; onActivityResult replaces it with the picker's answer.
     */
    public static int position;
    public static StickerView sticker_view;
    /**
     * Filled only by the done button, with the view drawn at its size at that moment.
     */
    public static Bitmap finalbitmap;
    public static TextSticker textsticker;
    /**
     * Request code that onActivityResult matches to recognise the frame picker's answer.
     */
    int PICK_FRAME = 1;
    ImageView iv_back, iv_blur, iv_photo, iv_frame;
    FramesDbHelper framesDbHelper;
    GlobalFunction globalFunction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.AppTheme1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_image_capture);

        sticker_view = findViewById(R.id.sticker_view);
        // A text sticker left from an earlier photo belongs to the old view.
        textsticker = null;
        iv_back = findViewById(R.id.iv_back);
        iv_blur = findViewById(R.id.iv_blur);
        iv_photo = findViewById(R.id.iv_photo);
        iv_frame = findViewById(R.id.iv_frame);
        globalFunction = new GlobalFunction(this);
        framesDbHelper = new FramesDbHelper(this);
        // Opened before loadframe, which reads the frame rows through this helper.
        framesDbHelper.openDataBase();

        // getExtras() is used without a check, so the starting intent must carry both extras.
        position = getIntent().getExtras().getInt("position");
        try {
            Uri uri = Uri.parse(getIntent().getExtras().getString("image"));
            // The same decoded bitmap feeds both the sharp layer and the blurred one.
            Bitmap photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
            iv_photo.setImageBitmap(photo);
            iv_blur.setImageBitmap(BlurBuilder.blur(this, photo, 20f));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.imagenotfound), Toast.LENGTH_SHORT).show();
        }
        loadframe();

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tv_frames = findViewById(R.id.tv_frames);
        tv_frames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so that onActivityResult can swap the frame under
                // PICK_FRAME.
                startActivityForResult(new Intent(TestImageCaptureActivity.this, PipFrames_Activity.class), PICK_FRAME);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_nochange);
            }
        });

        TextView tv_stickers = findViewById(R.id.tv_stickers);
        tv_stickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TestImageCaptureActivity.this, Category_Sticker_Activity.class));
                overridePendingTransition(R.anim.slide_up, R.anim.slide_nochange);
            }
        });

        TextView tv_text = findViewById(R.id.tv_text);
        tv_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One text sticker per photo, as wide as most of the canvas and a fifth as tall.
                if (textsticker == null) {
                    textsticker = new TextSticker(sticker_view.getWidth() * 4 / 5, sticker_view.getHeight() / 5);
                    // addSticker centres the box. On a 500x500 view, the 400x100 box lands at left
                    // 50, top 200.
                    sticker_view.addSticker(textsticker);
                }
                // The text screen opens on every tap, whether the sticker was just made or already
                // existed.
                startActivity(new Intent(TestImageCaptureActivity.this, Text_Activity.class));
                overridePendingTransition(R.anim.slide_up, R.anim.slide_nochange);
            }
        });

        TextView tv_done = findViewById(R.id.tv_done);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ARGB_8888 keeps any area the view leaves unpainted transparent. draw renders the
                // children and then the stickers, because StickerView paints its stickers in
                // dispatchDraw.
                finalbitmap = Bitmap.createBitmap(sticker_view.getWidth(), sticker_view.getHeight(), Bitmap.Config.ARGB_8888);
                sticker_view.draw(new Canvas(finalbitmap));
                startActivity(new Intent(TestImageCaptureActivity.this, ShareImageActivity.class));
                overridePendingTransition(R.anim.slide_up, R.anim.slide_nochange);
            }
        });
    }

    /**
     * Shows the frame at position among the downloaded frames, the same rows in the same order as
     * the frames grid lists them; column 4 is the frame's file name in the frame folder.
     */
    private void loadframe() {
        Cursor cursor = framesDbHelper.getFramedata();
        if (cursor != null) {
            // moveToPosition is false when position is past the last row, and the frame layer then
            // keeps what it showed before.
            if (cursor.moveToPosition(position)) {
                File file = new File(globalFunction.getFrameDirectorypath() + File.separator + cursor.getString(4));
                iv_frame.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
            cursor.close();
        }
    }

    /**
     * The sticker takes a third of the canvas width and keeps its shape.
     */
    public static void loadtext_sticker(Drawable drawable) {
        // Uses the laid-out width, so it is 0 before layout.
        int width = sticker_view.getWidth() / 3;
        // Example: a 600 px canvas and a 100x50 drawable give a 200x100 sticker, since 200 * 50 /
        // 100 = 100.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        sticker_view.addSticker(new DrawableSticker(drawable, width, height));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FRAME && resultCode == RESULT_OK) {
            // A result without imageposition keeps the current frame index.
            position = data.getIntExtra("imageposition", position);
            loadframe();
        }
    }
}
