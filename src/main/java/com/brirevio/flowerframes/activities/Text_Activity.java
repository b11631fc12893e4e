/*
 * Edits the text sticker owned by TestImageCaptureActivity through an EditText preview. On open, a
 * sticker that already has text is copied into the field with its colour, typeface and pixel size.
 * The font-name, font-size and colour controls then change only the preview. Done copies the
 * preview back onto the sticker, resizes it and redraws the shared sticker view, while cancel or
 * back leaves the sticker unchanged. The two lists work as toggled panels that fade in and out,
 * and opening one closes the other.
 */
package com.brirevio.flowerframes.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.stickerview.StickerView;
import com.brirevio.flowerframes.textclasses.ColorPickerDialog;
import com.brirevio.flowerframes.textclasses.FontTypeface_Adapter;
import com.brirevio.flowerframes.textclasses.Font_TextSize_Adapter;
import com.brirevio.flowerframes.textclasses.TypefaceManager;

public class Text_Activity extends AppCompatActivity {
    /**
     * Display names from R.array.font_name; setTface matches them literally, so an entry only has
     * an effect if it equals one of its cases.
     */
    String[] fonttypeface_name;
    FontTypeface_Adapter fontTypeface_adapter;
    Font_TextSize_Adapter font_textSize_adapter;
    /**
     * Static so the preview field can be reached as Text_Activity.et_text; it is reassigned on
     * every onCreate.
     */
    public static EditText et_text;
    StickerView sticker_view;
    ListView lv_fontname, lv_fontsize;
    /**
     * Sizes in sp from R.array.font_size, in the same order as the rows of the size list.
     */
    int[] font_textsize_array;
    TypefaceManager typefaceManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme1);
        setContentView(R.layout.text_popup);

        // The sticker view is a static field of the capture screen and must already exist there;
        // Done redraws it.
        sticker_view = TestImageCaptureActivity.sticker_view;

        et_text = findViewById(R.id.et_text);

        fonttypeface_name = getResources().getStringArray(R.array.font_name);
        font_textsize_array = getResources().getIntArray(R.array.font_size);

        fontTypeface_adapter = new FontTypeface_Adapter(Text_Activity.this, fonttypeface_name);
        font_textSize_adapter = new Font_TextSize_Adapter(Text_Activity.this, font_textsize_array);


        // Only a sticker that already has text pre-fills the field; for an empty one the EditText
        // keeps its layout defaults.
        if (!TestImageCaptureActivity.textsticker.getText().equals("")) {
            Text_Activity.et_text.setText(TestImageCaptureActivity.textsticker.getText());
            // Moves the cursor to the end so typing continues after the existing text.
            Text_Activity.et_text.setSelection(Text_Activity.et_text.getText().toString().length());
            System.out.println("array text color-->" + TestImageCaptureActivity.textsticker.getTextColor());
            et_text.setTextColor(TestImageCaptureActivity.textsticker.getTextColor());
            Text_Activity.et_text.setTypeface(TestImageCaptureActivity.textsticker.getTypeface());
            // Pixel units match what Done stores, because getTextSize returns pixels, so the size
            // keeps the same unit both ways.
            et_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, TestImageCaptureActivity.textsticker.getMaxTextSize());
        }


        TextView tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView tv_done = findViewById(R.id.tv_done);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Text, colour, typeface and maximum size are all set before resizeText so the fit
                // is computed from the final values, and the view is invalidated afterwards so the
                // new text is drawn.
                TestImageCaptureActivity.textsticker.setText(et_text.getText().toString());
                TestImageCaptureActivity.textsticker.setTextColor(et_text.getCurrentTextColor());
                TestImageCaptureActivity.textsticker.setTypeface(et_text.getTypeface());
                // Example: picking 20 sp on a screen whose text scale is 2.0 makes getTextSize
                // return 40, stored as a 40 px maximum.
                TestImageCaptureActivity.textsticker.setMaxTextSize(et_text.getTextSize());
                TestImageCaptureActivity.textsticker.resizeText();
                sticker_view.invalidate();
                finish();
            }
        });

        lv_fontname = findViewById(R.id.fontname_list);
        lv_fontsize = findViewById(R.id.fontsize_list);

        lv_fontname.setAdapter(fontTypeface_adapter);
        lv_fontsize.setAdapter(font_textSize_adapter);


        /*set font property*/
        findViewById(R.id.toolbar_font).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the font list first hides the size list so only one panel shows; a
                // second tap on the same button hides the list again.
                if (lv_fontsize.getVisibility() == View.VISIBLE) {
                    View_fadout(lv_fontsize);
                }
                if (lv_fontname.getVisibility() != View.VISIBLE) {
                    View_fadin(lv_fontname);
                } else {
                    View_fadout(lv_fontname);
                }
            }
        });
        findViewById(R.id.toolbar_fontsize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lv_fontname.getVisibility() == View.VISIBLE) {
                    View_fadout(lv_fontname);
                }
                if (lv_fontsize.getVisibility() != View.VISIBLE) {
                    View_fadin(lv_fontsize);
                } else {
                    View_fadout(lv_fontsize);
                }
            }
        });
        //Font Name click
        lv_fontname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index goes straight into fonttypeface_name, so the adapter rows must
                // follow the array's order.
                setTface(fonttypeface_name[i], et_text);
                View_fadout(lv_fontname);
            }
        });
        //Font size
        lv_fontsize.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setfontsize(font_textsize_array[i], et_text);
                View_fadout(lv_fontsize);
            }
        });
        findViewById(R.id.toolbar_fontcolor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked colour only tints the preview; it reaches the sticker when Done is
                // tapped.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(Text_Activity.this, -1, new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        et_text.setTextColor(color);
                    }
                });
                colorPickerDialog.show();
            }
        });
    }

    // set font typeface
    public void setTface(String str, EditText text_main) {
        typefaceManager = new TypefaceManager(Text_Activity.this.getAssets(), Text_Activity.this);
        if (text_main != null) {
            if (str.equals("Aller Display")) {
                text_main.setTypeface(typefaceManager.getAller_Display());
            } else if (str.equals("Aller Lt")) {
                text_main.setTypeface(typefaceManager.getAller_Lt());
            } else if (str.equals("Aller Regular")) {
                text_main.setTypeface(typefaceManager.getAller_Regular());
            } else if (str.equals("Andale Mono")) {
                text_main.setTypeface(typefaceManager.getAndale_Mono());
            } else if (str.equals("Apple Braille")) {
                text_main.setTypeface(typefaceManager.getApple_Braille());
            } else if (str.equals("Arial Rounded Bold")) {
                text_main.setTypeface(typefaceManager.getArial_Rounded_Bold());
            } else if (str.equals("Arial Black")) {
                text_main.setTypeface(typefaceManager.getArial_Black());
            } else if (str.equals("Arial Narrow")) {
                text_main.setTypeface(typefaceManager.getArial_Narrow());
            } else if (str.equals("Baskerville")) {
                text_main.setTypeface(typefaceManager.getBaskerville());
            } else if (str.equals("BigCaslon")) {
                text_main.setTypeface(typefaceManager.getBigCaslon());
            } else if (str.equals("Caviar Dreams")) {
                text_main.setTypeface(typefaceManager.getCaviar_Dreams());
            } else if (str.equals("Chalkboard")) {
                text_main.setTypeface(typefaceManager.getChalkboard());
            } else if (str.equals("Futura Medium")) {
                text_main.setTypeface(typefaceManager.getFutura_Medium());
            } else if (str.equals("GillSans")) {
                text_main.setTypeface(typefaceManager.getGillSans());
            } else if (str.equals("Keyboard")) {
                text_main.setTypeface(typefaceManager.getKeyboard());
            } else if (str.equals("Ostrich Black")) {
                text_main.setTypeface(typefaceManager.getOstrich_Black());
            } else if (str.equals("Ostrich Light")) {
                text_main.setTypeface(typefaceManager.getOstrich_Light());
            } else if (str.equals("Ostrich Regular")) {
                text_main.setTypeface(typefaceManager.getOstrich_Regular());
            } else if (str.equals("Oswald Heavy")) {
                text_main.setTypeface(typefaceManager.getOswald_Heavy());
            } else if (str.equals("Oswald Light")) {
                text_main.setTypeface(typefaceManager.getOswald_Light());
            } else if (str.equals("Oswald Medium")) {
                text_main.setTypeface(typefaceManager.getOswald_Medium());
            } else if (str.equals("Oswald Regular")) {
                text_main.setTypeface(typefaceManager.getOswald_Regular());
            } else if (str.equals("Oswald Stencil")) {
                text_main.setTypeface(typefaceManager.getOswald_Stencil());
            } else if (str.equals("System San Francisco Display Regular")) {
                text_main.setTypeface(typefaceManager.getSystem_San_Francisco_Display_Regular());
            } else if (str.equals("Verdana")) {
                text_main.setTypeface(typefaceManager.getVerdana());
            }
        }
    }

    // Text Font Size
    public void setfontsize(int size, EditText set) {
        set.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    // set animation
    public void View_fadout(final View v) {
        v.animate().translationY(v.getHeight())
                .alpha(0.0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.INVISIBLE);
                    }
                });
    }

    // set animation
    public void View_fadin(final View v) {

        v.animate().translationY(0)
                .alpha(1.0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationEnd(animation);
                        v.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_nochange, R.anim.slide_down);
    }
}
