package com.brirevio.flowerframes.textclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirevio.flowerframes.R;

/**
 * List adapter of the font names in Text_Activity, one row per name.
 */
public class FontTypeface_Adapter extends BaseAdapter {
    Context context;
    String[] font_name;
    LayoutInflater inflater;

    public FontTypeface_Adapter(Context context, String[] font_name) {
        this.context = context;
        this.font_name = font_name;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return font_name.length;
    }

    @Override
    public Object getItem(int position) {
        return font_name[position];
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
        tv_item.setText(font_name[position]);
        return convertView;
    }
}
