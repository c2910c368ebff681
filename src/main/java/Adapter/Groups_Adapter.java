/*
 * Shows a list of Group rows as cells built from item_list2, each with a title and a thumbnail,
 * and opens the List activity for the group that is tapped. Each time a cell is bound, the myLang
 * preference picks which name to show: Name when it equals "fa", otherwise Name_Ar. The same test
 * picks the Title extra sent on tap. Thumbnails come from the shared ImageLoader instance and use
 * the appicon drawable while loading, on failure and for an empty URI.
 */
package Adapter;

import Models.Group;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pixplicity.easyprefs.library.Prefs;

import ir.norrivel.mh.islamicplaces.R;
import ir.norrivel.mh.islamicplaces.SquareImageView;

import java.util.List;

public class Groups_Adapter extends RecyclerView.Adapter<Groups_Adapter.Holder> {
    /**
     * A list position indexes straight into this list. The adapter keeps the reference it was
     * given, so any change to the list needs a notify call before the cells match it again.
     */
    List<Group> Groups;
    /**
     * Used to start the List activity when a cell is tapped.
     */
    Activity activity;

    public Groups_Adapter(List<Group> Groups,Activity activity) {
        this.Groups = Groups;
        this.activity=activity;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list2, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int i) {
        // The default "" means an unset preference takes the else branch and shows Name_Ar.
        if (Prefs.getString("myLang", "").equals("fa")) {
            holder.title.setText(Groups.get(i).getName());
        }else {
            holder.title.setText(Groups.get(i).getName_Ar());
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // A new options object is built on every bind. resetViewBeforeLoading clears a recycled
        // cell's old image before the new one loads.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.appicon)
                .showImageForEmptyUri(R.drawable.appicon)
                .showImageOnLoading(R.drawable.appicon).build();
        // The image URL is a fixed thumbnail base followed by the group's Pic value.
        imageLoader.displayImage("http://content-host.example/Files/Thumb/" +Groups.get(i).getPic(), holder.pic, defaultOptions);



        // The listener captures the position i passed to this bind, so a tap reads the group that
        // was at that index when the cell was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent is built from the application context, but it is started from the
                // activity below, so it opens in the current task.
                Intent intent = new Intent(activity.getApplicationContext(), ir.norrivel.mh.islamicplaces.List.class);
                // The List activity gets the group id under "GroupID" and the same localized name
                // under "Title".
                intent.putExtra("GroupID", Groups.get(i).getGroupID());
                if (Prefs.getString("myLang", "").equals("fa")) {
                    intent.putExtra("Title", Groups.get(i).getName());
                }else {
                    intent.putExtra("Title", Groups.get(i).getName_Ar());
                }
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return Groups.size();
    }

    /**
     * Looks up the title and thumbnail views once for each inflated cell, so binding does not
     * search the view tree again.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView title;
        SquareImageView pic;

        public Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            pic = itemView.findViewById(R.id.pic);
        }
    }
}
