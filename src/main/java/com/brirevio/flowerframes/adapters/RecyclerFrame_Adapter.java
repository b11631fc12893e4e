/*
 * Shows frame thumbnails in square cells whose size comes from the screen's width and its physical
 * size. It marks one frame with a check icon, and it loads each thumbnail through Glide at exactly
 * the cell size. The selected index is read from a static image_position field: from
 * Activity_Frames when from is "mainframesactivity", and from PipFrames_Activity for any other
 * value. Every bind computes the size again and writes it to the shared layout_width and
 * layout_height fields before using it.
 */
package com.brirevio.flowerframes.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.activities.Activity_Frames;
import com.brirevio.flowerframes.activities.PipFrames_Activity;
import com.brirevio.flowerframes.arraylist.Frame_Arraylist;
import com.brirevio.flowerframes.utility.GlobalFunction;

import java.util.ArrayList;

public class RecyclerFrame_Adapter extends RecyclerView.Adapter<RecyclerFrame_Adapter.RecommendedApp_Viewholder> {
    DisplayMetrics displaymetrics;
    ArrayList<Frame_Arraylist> frame_arraylist = new ArrayList<>();
    private static LayoutInflater inflater = null;
    int mSelectedPosition = 0;
    String[] arr_image;
    GlobalFunction globalFunction;
    Activity context;
    String from;
    int layout_width, layout_height;

    public RecyclerFrame_Adapter(Activity context, ArrayList<Frame_Arraylist> frame_arraylist, String from) {
        globalFunction = new GlobalFunction(context);
        displaymetrics = context.getResources().getDisplayMetrics();
        this.context = context;
        this.frame_arraylist = frame_arraylist;
        this.from = from;
    }

    @NonNull
    @Override
    public RecommendedApp_Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnails_image_set_size, parent, false);
        return new RecommendedApp_Viewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecommendedApp_Viewholder holder, final int position) {


        // The number per row is how many 100 dp widths fit across the screen, truncated. For
        // example, 1080 px at density 3 gives 300 px per cell, and 3.6 is truncated to 3.
        int screenWidth = displaymetrics.widthPixels;
        final float scale = context.getResources().getDisplayMetrics().density;
        float pixels = 100 * scale;

        int desiredelementinrow = (int) (screenWidth / pixels);
        // A screen larger than 5.0 inches uses that count, so 1440 px at density 2 gives 7 cells
        // of 205 px. A smaller screen always uses three cells per row.
        if (globalFunction.getScreeninches() > 5.0) {
            layout_width = layout_height = screenWidth / desiredelementinrow;
        } else {
            layout_width = layout_height = screenWidth / 3;
        }

        // The 5 dp taken off the cell leaves room between neighbours. The image inside is a
        // further 15 dp smaller, which leaves a margin around it inside the cell.
        layout_width = layout_width - dpToPx(5);
        layout_height = layout_height - dpToPx(5);


        // The tag records the bound position on the cell view itself.
        holder.ll_main.setTag(position);
        holder.ll_main.getLayoutParams().width = layout_width;
        holder.ll_main.getLayoutParams().height = layout_height;
        holder.ll_main.requestLayout();

        holder.img.getLayoutParams().width = layout_width - dpToPx(15);
        holder.img.getLayoutParams().height = layout_height - dpToPx(15);
        holder.img.requestLayout();

        // Calling equals on from throws if the adapter was built with a null from.
        if (from.equals("mainframesactivity")) {
            if (position == Activity_Frames.image_position) {
                holder.iv_check.setVisibility(View.VISIBLE);
            } else {
                holder.iv_check.setVisibility(View.GONE);
            }
        } else {
            if (position == PipFrames_Activity.image_position) {
                holder.iv_check.setVisibility(View.VISIBLE);
            } else {
                holder.iv_check.setVisibility(View.GONE);
            }
        }


        int width = layout_width;
        int height = layout_height;
        // The override makes Glide decode the bitmap at the cell's pixel size. With
        // DiskCacheStrategy.NONE nothing goes to the disk cache, so a thumbnail that drops out of
        // the memory cache is fetched again.
        Glide.with(context).load(frame_arraylist.get(position).getPhoto_url() + frame_arraylist.get(position).getPhoto()).apply(new RequestOptions().override(width, height).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE)).into(holder.img);

    }

    @Override
    public int getItemCount() {
        return frame_arraylist.size();
    }

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public class RecommendedApp_Viewholder extends RecyclerView.ViewHolder {
        LinearLayout ll_main;
        ImageView img, iv_check;

        public RecommendedApp_Viewholder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.thumbnails_imageView);
            ll_main = itemView.findViewById(R.id.ll_main);
            iv_check = itemView.findViewById(R.id.iv_check);
        }
    }
}
