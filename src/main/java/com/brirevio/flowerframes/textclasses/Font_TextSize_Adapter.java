package com.brirevio.flowerframes.textclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirevio.flowerframes.R;

/**
 * List adapter of the text sizes (sp) in Text_Activity, one row per size.
 */
public class Font_TextSize_Adapter extends BaseAdapter {
    Context context;
    int[] font_size;
    LayoutInflater inflater;

    public Font_TextSize_Adapter(Context context, int[] font_size) {
        this.context = context;
        this.font_size = font_size;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return font_size.length;
    }

    @Override
    public Object getItem(int position) {
        return font_size[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.text_list_item, parent, false);
        }
        TextView tv_item = (TextView) convertView.findViewById(R.id.tv_item);
        tv_item.setText(String.valueOf(font_size[position]));
        return convertView;
    }
}
