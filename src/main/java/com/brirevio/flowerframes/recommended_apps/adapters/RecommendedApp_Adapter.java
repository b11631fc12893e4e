/*
 * Binds a list of name, link and icon entries to rows inflated from recommended_app_item. Each row
 * shows the name and loads the icon with Glide into its image view. A tap starts an ACTION_VIEW
 * intent on the link through the activity the adapter was given. The list is held by reference, so
 * the item count follows whatever the list holds when it is asked.
 */
package com.brirevio.flowerframes.recommended_apps.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brirevio.flowerframes.R;
import com.brirevio.flowerframes.recommended_apps.models.RecommendedApp_Arraylist;

import java.util.ArrayList;

/**
 * Horizontal strip of recommended apps, each its icon and name; a tap opens the app's link.
 */
public class RecommendedApp_Adapter extends RecyclerView.Adapter<RecommendedApp_Adapter.RecommendedApp_Viewholder> {
    /**
     * An Activity, so starting the link from a row needs no new-task flag.
     */
    Activity context;
    ArrayList<RecommendedApp_Arraylist> recommendedApp_arraylist;

    public RecommendedApp_Adapter(Activity context, ArrayList<RecommendedApp_Arraylist> recommendedApp_arraylist) {
        this.context = context;
        this.recommendedApp_arraylist = recommendedApp_arraylist;
    }

    @NonNull
    @Override
    public RecommendedApp_Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because the
        // RecyclerView attaches it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_app_item, parent, false);
        return new RecommendedApp_Viewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendedApp_Viewholder holder, final int position) {
        holder.tv_app_name.setText(recommendedApp_arraylist.get(position).getName());
        // The icon is an image URL; an empty or failing one leaves the placeholder showing.
        Glide.with(context).load(recommendedApp_arraylist.get(position).getIcon()).apply(new RequestOptions().placeholder(R.drawable.recommended_app_placeholder)).into(holder.iv_app_icon);
        // The listener captures this bind's position. Rows are rebound when reused, so each tap
        // reads the entry the row last showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A link that no installed app can open makes startActivity throw
                // ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(recommendedApp_arraylist.get(position).getLink()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return recommendedApp_arraylist.size();
    }

    public class RecommendedApp_Viewholder extends RecyclerView.ViewHolder {
        ImageView iv_app_icon;
        TextView tv_app_name;

        public RecommendedApp_Viewholder(View itemView) {
            super(itemView);
            iv_app_icon = itemView.findViewById(R.id.iv_app_icon);
            tv_app_name = itemView.findViewById(R.id.tv_app_name);
        }
    }
}
