/*
 * Feeds a RecyclerView with image cells inflated from the subdisply layout, one per ImageItem in
 * the list given to the constructor. Each cell has an ImageView and a ProgressBar. bindImage shows
 * the bar, starts a Glide load of the item's URL, and hides the bar through a RequestListener
 * whether the load succeeds or fails. Taps on a cell go, along with its adapter position, to the
 * ItemClickListener last set through setOnItemClickListener. Nothing is reported while no listener
 * is set.
 */
package com.Pelnerex.Aprilfool.Design;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    /**
     * The list is kept by reference, so later changes to it show up in getItemCount and bindImage
     * once the adapter is notified.
     */
    public ThumbnailAdapter(ArrayList<ImageItem> images, int layoutId, Context context) {
        this.images = images;
        this.layoutId = layoutId;
        this.context = context;
    }

    private ItemClickListener itemClickListener;

    private ArrayList<ImageItem> images;
    private int layoutId;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because each holder this adapter receives was built by inflateViewHolder.
        bindImage((ThumbnailViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ThumbnailViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // attachToRoot is false because RecyclerView adds the cell to its parent itself.
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subdisply, parent, false);
        return new ThumbnailViewHolder(itemView);
    }

    public void bindImage(final ThumbnailViewHolder holder, int position) {
        // Holders are recycled and an earlier bind may have hidden the bar, so it is shown again
        // on every bind.
        holder.progressBar.setVisibility(View.VISIBLE);
        ImageItem imageItem = images.get(position);
        // Hides the progress bar once the thumbnail is ready or has failed.
        Glide.with(context).load(imageItem.getImageUrl()).thumbnail(0.20f).override(240,120).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                // Returning false lets Glide go on and put the image into the target. Returning
                // true would stop the image from being displayed.
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                // Returning false here lets Glide apply its own error handling to the target as
                // well.
                return false;
            }
        }).into(holder.imageView);
    }


    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setOnItemClickListener(final ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private ImageView imageView;
        ProgressBar progressBar;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView12);
            // The bar belongs to the holder and lives as long as the cell, so the Glide callbacks
            // above can reach it.
            progressBar = (ProgressBar)itemView.findViewById(R.id.progressbar);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) while the data is changing.
                // Listeners should check it before indexing the list.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
