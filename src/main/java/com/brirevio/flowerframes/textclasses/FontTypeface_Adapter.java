package com.brirevio.flowerframes.textclasses;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.brirevio.flowerframes.R;

/**
 * List adapter of the font names in Text_Activity, one row per name.
 */
public class FontTypeface_Adapter extends ArrayAdapter<String> {

    public FontTypeface_Adapter(Context context, String[] font_name) {
        super(context, R.layout.text_list_item, R.id.tv_item, font_name);
    }
}
