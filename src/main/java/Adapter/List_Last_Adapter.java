/*
 * Shows a list of Item rows as cells built from item_list, each with a localized title, a
 * thumbnail and an icon that marks a downloaded item. An item counts as downloaded when
 * filesDir/Islamic/<ItemID>/Index.html exists. That folder is where DownloadFileFromUrl saves and
 * unzips the item's archive. Tapping an item that is not downloaded shows the cell's progress bar
 * and passes that bar and the icon to a new DownloadFileFromUrl, which updates them when it
 * finishes. Tapping a downloaded item starts the Item activity with its ItemID.
 */
package Adapter;

import Models.Item;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pixplicity.easyprefs.library.Prefs;

import ir.norrivel.mh.islamicplaces.DownloadFileFromUrl;
import ir.norrivel.mh.islamicplaces.R;
import ir.norrivel.mh.islamicplaces.SquareImageView;

import java.io.File;
import java.util.List;

public class List_Last_Adapter extends RecyclerView.Adapter<List_Last_Adapter.Holder> {

    /**
     * Gives the files directory for the downloaded-file check and context for colors, the download
     * task and starting activities.
     */
    Activity activity;
    /**
     * Positions index straight into this list, and getItemCount returns its size.
     */
    List<Item> Items;

    public List_Last_Adapter(Activity activity, List<Item> Items) {
        this.activity = activity;
        this.Items = Items;

    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int i) {
        // Uses the same language test as the group list: Title when myLang is "fa", otherwise
        // Title_Ar, including when the preference is unset.
        if (Prefs.getString("myLang", "").equals("fa")) {
            holder.title.setText(Items.get(i).getTitle());
        } else {
            holder.title.setText(Items.get(i).getTitle_Ar());
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, and appicon covers the loading, failure and
        // empty-URI cases.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageOnFail(R.drawable.appicon)
                .showImageForEmptyUri(R.drawable.appicon)
                .showImageOnLoading(R.drawable.appicon).build();
        imageLoader.displayImage("http://content-host.example/Files/Thumb/" + Items.get(i).getPic(), holder.image, defaultOptions);



        // For ItemID 12 this is <filesDir>/Islamic/12/Index.html. Despite the name myDir, it is a
        // file path, and its existence is the only sign that an item is downloaded.
        final File myDir = new File(activity.getFilesDir() + "/Islamic", String.valueOf(Items.get(i).getItemID()) + "/" + "Index.html");
        // Both branches are needed because cells are recycled. Without the else branch, a recycled
        // cell could keep the done icon from an item bound to it earlier.
        if (myDir.exists()) {
            holder.Book_Download.setImageResource(R.drawable.done);
            // SRC_IN tints the done icon fully with the b1 color.
            holder.Book_Download.setColorFilter(ContextCompat.getColor(activity, R.color.b1), PorterDuff.Mode.SRC_IN);
        } else {
            holder.Book_Download.setImageDrawable(null);
            holder.Book_Download.clearColorFilter();
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is checked again at tap time, so an item whose download finished after
                // this bind opens instead of downloading again.
                if (!myDir.exists()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // The archive URL ends in the item's File value. The task saves the archive
                    // under Islamic/<ItemID>/ using the last segment of the URL path as its name.
                    new DownloadFileFromUrl(activity, Items.get(i), holder.progressBar, holder.Book_Download).execute("http://content-host.example/Files/" + Items.get(i).getFile());
                } else {
                    Intent intent = new Intent(activity, ir.norrivel.mh.islamicplaces.Item.class);
                    // The Item activity gets only the id, under the "ID" key.
                    intent.putExtra("ID", Items.get(i).getItemID());
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return Items.size();
    }

    /**
     * Holds the cell's thumbnail, title, progress bar and download-state icon. The last two are
     * passed to DownloadFileFromUrl on tap.
     */
    class Holder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView title;
        SquareImageView image;
        ImageView Book_Download;

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            progressBar = itemView.findViewById(R.id.progress);
            Book_Download = itemView.findViewById(R.id.book_download);
        }
    }
}
