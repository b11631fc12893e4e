package com.brirevio.flowerframes.textclasses;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.brirevio.flowerframes.R;

import java.util.ArrayList;

/**
 * List adapter of the text sizes (sp) in Text_Activity, one row per size.
 */
public class Font_TextSize_Adapter extends ArrayAdapter<String> {

    public Font_TextSize_Adapter(Context context, int[] font_size) {
        super(context, R.layout.text_list_item, R.id.tv_item, new ArrayList<String>());
        for (int size : font_size) {
            add(String.valueOf(size));
        }
    }
}
