/*
 * Feeds a RecyclerView with image cells inflated from the favsubdisplay layout, one per ImageItem
 * in the list given to the constructor. onCreateViewHolder builds a FavoriteViewHolder, and
 * onBindViewHolder has Glide load that item's URL into the cell. Taps go to the listener last
 * passed to setOnItemClickListener, along with the cell's adapter position.
 */
package com.Pelnerex.Aprilfool.Design;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter {

    /**
     * The list is kept by reference, so getItemCount and bindImage see whatever it holds when they
     * run.
     */
    public FavoriteAdapter(ArrayList<ImageItem> images, int layoutId, Context context) {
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
        bindImage((FavoriteViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public FavoriteViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favsubdisplay, parent, false);
        return new FavoriteViewHolder(itemView);
    }

    public void bindImage(final FavoriteViewHolder holder, int position) {
        ImageItem imageItem = images.get(position);
        // A copy at 20% of the size shows first as a preview. override decodes at 240 by 120
        // pixels, and ALL keeps both the source and the resized result in Glide's disk cache.
        Glide.with(context).load(imageItem.getImageUrl()).thumbnail(0.20f)
                .override(240,120)
                .crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setOnItemClickListener(final ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private ImageView imageView;


        public FavoriteViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView23);
            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter's
                // data is changing, so a listener should check it before indexing the list.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
