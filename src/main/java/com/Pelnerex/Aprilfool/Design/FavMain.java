/*
 * Shows the saved favorite wallpapers in a two-column staggered grid, with a banner ad above it.
 * onCreate reads the favorites from WallpaperDatabase at once, then starts FavLoadTask, whose
 * background step does no work. The task's post step builds the grid and closes the progress
 * dialog on the main thread. buildImageList fills the images field, and onItemClick hands that
 * same list and the tapped position to a FullViewFragment. The AdMob banner falls back to a
 * Facebook banner only when the AdMob load fails.
 */
package com.Pelnerex.Aprilfool.Design;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class FavMain extends Activity implements ItemClickListener {

    WallpaperDatabase store;
    Context context = this;
    /**
     * Stays null until onCreate reads the database, and buildImageList calls size() on it, so it
     * has to be set before the task's post step runs.
     */
    List<ImageItem> favorites = null;
    RecyclerView recyclerView;
    ArrayList<ImageItem> images;
    RelativeLayout bannerLayout;
    /**
     * Kept in a field so onDestroy can reach the task's progress dialog.
     */
    FavLoadTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favrecyclerview);
        bannerLayout = (RelativeLayout) findViewById(R.id.bnr);
        // Each ad listener makes bannerLayout visible only once an ad has actually loaded.
        loadAdMobBanner(bannerLayout, context, AdIds.adMobBannerId);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view2);
        store = new WallpaperDatabase(this);
        // Read on the main thread before the task starts, so the task itself needs no database
        // access.
        favorites = store.getFavorites();
        task = new FavLoadTask();
        task.execute();
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog with its window; dismissing it again later does nothing.
        task.dialog.dismiss();
        super.onDestroy();
    }

    //==============LOAD ADMOB BANNER==================
    public void loadAdMobBanner(RelativeLayout bannerLayout, Context context, String adUnitId) {
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this.context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        bannerLayout.addView(adView);

        adView.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdLoaded() {
                bannerLayout.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                loadFacebookBanner(bannerLayout, context);
            }
        });
    }

    //===========LOAD FACEBOOK AD BANNER======================
    public void loadFacebookBanner(final RelativeLayout bannerLayout, Context context) {
        try {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, AdIds.facebookBannerId.toString().trim() , com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            bannerLayout.addView(adView);
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    bannerLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

                }
            });
            adView.loadAd();

        } catch (Exception e) {

        }
    }

    /**
     * Called from the task's post step, after favorites is set; registering this activity as the
     * click listener is what routes taps to onItemClick.
     */
    private void setupRecycler() {
        final RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler_view2);
        // Two vertical columns; the staggered manager lets tiles of different heights pack without
        // gaps.
        recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));  // 2 columns //
        ArrayList<ImageItem> imageItems = buildImageList();
        FavoriteAdapter listAdapter = new FavoriteAdapter(imageItems, R.layout.favrecyclerview, context);
        recycler.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(this);
    }

    /**
     * Copies each favorite's id and image URL into new ImageItems and keeps them in the images
     * field. onItemClick passes that same list, so a grid position indexes it directly. An empty
     * favorites list gives an empty grid.
     */
    private ArrayList<ImageItem> buildImageList() {
        images = new ArrayList<ImageItem>();
        for (int i = 0; i < favorites.size(); i++) {
            ImageItem item = new ImageItem();
            item.setId(favorites.get(i).getId());
            item.setImageUrl(favorites.get(i).getImageUrl());
            images.add(item);
        }
        return images;
    }

    @Override
    public void onItemClick(View v, int position) {
        Bundle args = new Bundle();
        // The whole list travels with the index, so the fragment can start at the tapped image and
        // still reach the others.
        args.putSerializable("images", images);
        args.putInt("position", position);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        FullViewFragment newFragment = FullViewFragment.newInstance();
        newFragment.setArguments(args);
        // show adds the fragment under the tag slideshow and commits the transaction itself.
        newFragment.show(ft, "slideshow");
    }

    /**
     * Its pre and post steps run on the main thread around an empty background step, so in effect
     * it shows a progress dialog until the grid is built.
     */
    private class FavLoadTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in a field so both onPostLoad and the activity's onDestroy can close it.
            dialog = new ProgressDialog(FavMain.this.context);
            dialog.setMessage("Loading...");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadData(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onPostLoad(aVoid);
        }

        protected void onPostLoad(Void aVoid) {
            // The grid is built here because view work must run on the main thread, and
            // onPostExecute is called there.
            super.onPostExecute(aVoid);
            setupRecycler();
            dialog.dismiss();
        }

        /**
         * Returns null without doing anything, because onCreate has already loaded favorites.
         */
        protected Void loadData(Void... params) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
