/*
 * A BaseAdapter that shows sticker images. Each row inflates custom_sticker_image and loads the
 * sticker's photo_url joined to its photo with Glide. getItem and getItemId both return the
 * position itself, not the Sticker_Arraylist entry. The constructor opens the frames database
 * through FramesDbHelper.
 */
package com.brirevio.flowerframes.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.arraylist.Sticker_Arraylist;
import com.brirevio.flowerframes.utility.FramesDbHelper;
import com.brirevio.flowerframes.utility.GlobalFunction;

import java.util.ArrayList;

public class Sticker_Adapter extends BaseAdapter {
    Activity context;
    ArrayList<Sticker_Arraylist> sticker_arraylist;
    private static LayoutInflater inflater = null;
    FramesDbHelper framesDbHelper;
    GlobalFunction globalFunction;

    public Sticker_Adapter(Activity context, ArrayList<Sticker_Arraylist> sticker_arraylist) {
        this.context = context;
        this.sticker_arraylist = sticker_arraylist;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        framesDbHelper = new FramesDbHelper(context);
        framesDbHelper.openDataBase();
        globalFunction = new GlobalFunction(context);
    }

    @Override
    public int getCount() {
        return sticker_arraylist.size();
    }

    /**
     * A caller of getItem gets back the boxed position, so it must index sticker_arraylist itself
     * to reach the sticker.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row and a new holder. Because the
        // parent is null, the root's layout params from the XML are not applied.
        final Holder holder = new Holder();
        final View rowView = inflater.inflate(R.layout.custom_sticker_image, null);

        holder.img = rowView.findViewById(R.id.thumbnails_imageView);
        // Prints the full image address to standard output on every row bind.
        System.out.println("path-->" + sticker_arraylist.get(position).getPhoto_url() + sticker_arraylist.get(position).getPhoto());
        Glide.with(context).load(sticker_arraylist.get(position).getPhoto_url() + sticker_arraylist.get(position).getPhoto()).apply(new RequestOptions()).into(holder.img);

        return rowView;
    }

    public class Holder {
        ImageView img;
    }
}
