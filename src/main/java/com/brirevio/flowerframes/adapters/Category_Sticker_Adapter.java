/*
 * Binds a list of sticker categories to a RecyclerView, with one cell per category that shows its
 * image and, optionally, a bottom marker view. Each cell's width is forced to a quarter of the
 * screen width, so four cells span a row on any device. The image address is the item's photo_url
 * joined directly to its photo and loaded by Glide. Building the adapter also opens the frames
 * database through FramesDbHelper.
 */
package com.brirevio.flowerframes.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.arraylist.Category_Sticker_Arraylist;
import com.brirevio.flowerframes.arraylist.Sticker_Arraylist;
import com.brirevio.flowerframes.utility.ConnectionDetector;
import com.brirevio.flowerframes.utility.FramesDbHelper;
import com.brirevio.flowerframes.utility.GlobalFunction;
import com.brirevio.flowerframes.utility.SharedPreferenceManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class Category_Sticker_Adapter extends RecyclerView.Adapter<Category_Sticker_Adapter.Category_Sticker_Viewholder> {
    Activity context;
    LayoutInflater inflater;
    int responseCode;
    HttpURLConnection con;
    ArrayList<Sticker_Arraylist> sticker_arraylist = new ArrayList<>();
    ConnectionDetector connectionDetector;
    GlobalFunction globalFunction;
    ArrayList<Category_Sticker_Arraylist> category_sticker_arraylist;
    FramesDbHelper framesDbHelper;
    SharedPreferenceManager sharedPreferenceManager;

    /**
     * The caller's list is kept by reference, not copied, so later edits such as setView_vis
     * appear on the next bind once the adapter is notified. Opening the database here means every
     * new adapter opens it as a side effect.
     */
    public Category_Sticker_Adapter(Activity context, ArrayList<Category_Sticker_Arraylist> category_sticker_arraylist) {
        this.context = context;
        this.category_sticker_arraylist = category_sticker_arraylist;
        connectionDetector = new ConnectionDetector(context);
        globalFunction = new GlobalFunction(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharedPreferenceManager = new SharedPreferenceManager(context);
        framesDbHelper = new FramesDbHelper(context);
        framesDbHelper.openDataBase();
    }

    @NonNull
    @Override
    public Category_Sticker_Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_category_item, parent, false);
        return new Category_Sticker_Viewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final Category_Sticker_Viewholder holder, final int position) {
        // Integer division drops the remainder, so a 1080 px screen gives 270 px cells and a 1082
        // px screen also gives 270 px, leaving 2 px unused at the row's end.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        int desiredelementinrow = 4;
        int cellWidth = screenWidth / desiredelementinrow;
        // The width is changed on the existing layout params, and requestLayout makes the recycled
        // view measure again with the new width.
        holder.ll_emoji.getLayoutParams().width = cellWidth;
        holder.ll_emoji.requestLayout();

        // Only the exact lowercase string "yes" shows the marker, and any other value hides it
        // with GONE so it takes no space. A null view_vis throws here.
        if (category_sticker_arraylist.get(position).getView_vis().equals("yes")) {
            holder.bottom_view.setVisibility(View.VISIBLE);
        } else {
            holder.bottom_view.setVisibility(View.GONE);
        }
        // The two strings are joined with no separator added, so photo_url must already end where
        // photo begins.
        Glide.with(context).load(category_sticker_arraylist.get(position).getPhoto_url() + category_sticker_arraylist.get(position).getPhoto()).apply(new RequestOptions()).into(holder.iv_emoji);

    }

    /**
     * The result is truncated toward zero, so 5 dp at density 2.75 gives 13 px, not 14.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public int getItemCount() {
        return category_sticker_arraylist.size();
    }

    /**
     * Caches the three child views found once per inflated cell, so binding does not search the
     * view tree again.
     */
    public class Category_Sticker_Viewholder extends RecyclerView.ViewHolder {
        LinearLayout ll_emoji;
        ImageView iv_emoji;
        View bottom_view;

        public Category_Sticker_Viewholder(View itemView) {
            super(itemView);
            ll_emoji = itemView.findViewById(R.id.ll_emoji);
            bottom_view = itemView.findViewById(R.id.bottom_view);
            iv_emoji = itemView.findViewById(R.id.iv_emoji);

        }
    }
}
