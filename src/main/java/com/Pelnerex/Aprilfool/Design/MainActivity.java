/*
 * Shows the whole wallpaper collection in a two-column grid and seeds the database from a bundled
 * asset when needed. onCreate shows a toast if there is no network, reads the stored image count
 * and starts AssetLoadTask. In the background, the task compares that count with
 * expectedImageCount. On a mismatch it decodes the asset into ImageItems and inserts them, then
 * reads all rows into dbItems. Its post step builds imageItems, attaches a ThumbnailAdapter and
 * closes the dialog, and a tap opens a GalleryScreen with the list and position. Banners use the
 * same AdMob-then-Facebook fallback as the favorites screen.
 */
package com.Pelnerex.Aprilfool.Design;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements ItemClickListener {

    /**
     * Written on the worker thread in loadData and read on the main thread in buildImageList;
     * AsyncTask runs onPostExecute only after doInBackground returns, so the read sees the
     * finished list.
     */
    List<ImageItem> dbItems = null;
    RecyclerView recyclerView;
    ArrayList<ImageItem> imageItems;
    WallpaperDatabase store;
    /**
     * Row count taken in onCreate before the task starts; loadData compares it with
     * expectedImageCount.
     */
    int dbCount;
    AssetLoadTask task;
    ArrayList<ImageItem> assetItems;
    /**
     * The row count the database should have; any other count, such as 0 for an empty table, makes
     * loadData reload from the asset.
     */
    int expectedImageCount = 32;
    RelativeLayout bannerLayout;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bannerLayout = (RelativeLayout)findViewById(R.id.bnr);
        loadAdMobBanner(bannerLayout, context, AdIds.adMobBannerId);
        // The connectivity check only warns with a toast; loading continues either way.
        final ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {

            Toast.makeText(context, "please check your internet connection", Toast.LENGTH_SHORT).show();
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        store = new WallpaperDatabase(this);
        dbCount = store.getImageCount();
        task = new AssetLoadTask();
        task.execute();
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog with its window; dismissing it again later does nothing.
        task.dialog.dismiss();
        super.onDestroy();
    }

    private void setupRecycler()
    {
        final RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler_view); // 2 columns
        recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        ArrayList<ImageItem> imageItems = buildImageList();
        ThumbnailAdapter gridAdapter = new ThumbnailAdapter(imageItems, R.layout.activity_main, context);
        recycler.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListener(this);
    }

    /**
     * Copies each row's id and URL into a fresh ImageItem, leaving out the isFav flag set during
     * seeding. The list is also kept in imageItems, which onItemClick sends, so adapter positions
     * and slideshow positions match.
     */
    private ArrayList<ImageItem> buildImageList()
    {
        imageItems = new ArrayList<ImageItem>();
        for (int i = 0; i < dbItems.size(); i++) {
            ImageItem item = new ImageItem();
            item.setId(dbItems.get(i).getId());
            item.setImageUrl(dbItems.get(i).getImageUrl());
            imageItems.add(item);
        }
        return imageItems;
    }

    /**
     * Holds the most recently opened GalleryScreen; each tap replaces it with a new instance.
     */
    GalleryScreen slideshow;

    @Override
    public void onItemClick(View v, int position){
        Bundle args = new Bundle();
        args.putSerializable("images", imageItems);
        args.putInt("position", position);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        slideshow = GalleryScreen.newInstance();
        slideshow.setArguments(args);
        slideshow.show(ft, "slideshow");
    }

    /**
     * Same banner flow as loadFacebookBanner below: AdMob first, and a Facebook banner added to
     * the same layout if AdMob fails.
     */
    public void loadAdMobBanner(RelativeLayout bannerLayout, Context context, String adUnitId) {
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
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
     * The asset decoding and database writes run on the worker thread, so the main thread only
     * shows the dialog and then builds the grid.
     */
    private class AssetLoadTask extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Kept in a field so onPostLoad and the activity's onDestroy can close it.
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage("Please wait ......");
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            return loadData(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onPostLoad(aVoid);
        }

        /**
         * Runs on the AsyncTask worker thread and leaves its result in dbItems, not in the return
         * value.
         */
        protected Void loadData(Void... params)
        {
            // refill the database from the bundled asset when its count differs
            if (expectedImageCount != dbCount)
            {
                // Created before the try, so the insert loop below still has a list if opening or
                // reading the asset throws; the list is then empty and nothing is inserted.
                assetItems = new ArrayList<ImageItem>();
                try
                {
                    InputStream asset = getAssets().open("AprilfullPrank4.txt");
                    // The buffer is sized by available() and filled by a single read call.
                    byte[] bytes = new byte[asset.available()];
                    asset.read(bytes);
                    String base64 = new String(bytes);
                    // The asset holds Base64 text, and decoding it gives UTF-8 bytes that become
                    // one string of entries.
                    byte[] data = Base64.decode(base64, Base64.DEFAULT);
                    String text = new String(data, "UTF-8");
                    // Entries are separated by "&&", and each one becomes an item whose id is its
                    // index: "a&&b" gives ids 0 and 1 with URLs a and b. Because split drops
                    // trailing empty strings, "a&&b&&" still gives two items.
                    String strs[] = text.split("&&");
                    for (int i = 0; i < strs.length; i++)
                    {
                        ImageItem item = new ImageItem();
                        item.setId(i);
                        item.setImageUrl(strs[i]);
                        item.setIsFav("f");
                        assetItems.add(item);
                    }
                }

                catch (IOException e)
                {
                    e.printStackTrace();
                }
                for (int i = 0; i < assetItems.size(); i++)
                    store.insertImage(assetItems.get(i));
            }
            // Read after any inserts, so on a first launch the grid already shows the seeded rows.
            dbItems = store.getAllImages();
            return null;
        }

        /**
         * Runs on the main thread; it builds the grid before closing the dialog.
         */
        protected void onPostLoad(Void aVoid)
        {
            super.onPostExecute(aVoid);
            setupRecycler();
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
