/*
 * Builds a title-less dialog around a grid of twenty fixed colours. The adapter paints each cell's
 * background as a border colour and its inner swatch view with the colour itself. A click passes
 * the tapped colour to the listener given at construction and dismisses the dialog. The initial
 * colour only marks a swatch and is never reported back, so closing the dialog without a tap calls
 * nothing.
 */
package com.brirevio.flowerframes.textclasses;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.brirevio.flowerframes.R;

/**
 * A grid of colour swatches. The initial colour's swatch has a dark border; a tap on a swatch
 * hands its colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
    /**
     * The hex entries are 0xAARRGGBB with full alpha, the same form as the Color constants.
     */
    private static final int[] colors = {
            Color.WHITE, Color.LTGRAY, Color.GRAY, Color.DKGRAY, Color.BLACK,
            Color.RED, 0xFFFF9800, Color.YELLOW, 0xFF8BC34A, Color.GREEN,
            Color.CYAN, 0xFF03A9F4, Color.BLUE, 0xFF9C27B0, Color.MAGENTA,
            0xFFE91E63, 0xFF795548, 0xFF800000, 0xFF008080, 0xFF000080};
    private final int initialColor;
    private final OnColorSelectedListener listener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.initialColor = initialColor;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features have to be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.color_picker_dialog);

        GridView gv_colors = (GridView) findViewById(R.id.gv_colors);
        gv_colors.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return colors.length;
            }

            @Override
            public Object getItem(int position) {
                return colors[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cells are recycled, so both colours below are set on every call, not only on
                // inflation.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.color_picker_item, parent, false);
                }
                // An exact int comparison: an initial colour that is not in the table, such as one
                // with partial alpha, marks no swatch.
                convertView.setBackgroundColor(colors[position] == initialColor ? Color.BLACK : Color.LTGRAY);
                convertView.findViewById(R.id.view_swatch).setBackgroundColor(colors[position]);
                return convertView;
            }
        });
        gv_colors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listener.onColorSelected(colors[i]);
                dismiss();
            }
        });
    }
}
