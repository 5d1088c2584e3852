/*
 * Runs the start screen, where three buttons lead to the wallpaper grid, the favorites grid and
 * this app's store page. A native ad is rendered into the layout, and pressing back shows an exit
 * dialog. onCreate asks for storage permission and saves a token through CryptoUtil when the
 * stored one is "ffff". If a network is up, it also starts AppDataTask, which fetches a JSON list
 * of apps in the background and fills the static appList. The task's post step gives both app
 * grids one AppListAdapter. The grids live in layouts inflated without a parent, and the trending
 * one is shown inside the exit dialog. Opening either grid screen also requests an interstitial
 * ad, Facebook first with AdMob as fallback.
 */
package com.Pelnerex.Aprilfool.Design;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartClass extends Activity {

    Button wallpaperButton, favButton, rateButton;
    Context context = this;
    /**
     * Filled from CryptoUtil on the worker thread and used as the prefix of the string passed to
     * HttpFetcher.fetchContent.
     */
    String token = "";
    JSONArray dataArray = null;
    GridView splashGrid, trendingGrid;
    AppListAdapter apAdapter;
    ProgressDialog progressDialog;
    View splashLayout, trendingLayout;
    /**
     * These keys name the fields in the JSON response, in the appList maps and in the adapter, so
     * each field uses one name everywhere.
     */
    public static String iconKey = "app_icon";
    public static String packageKey = "Package_Name";
    public static String nameKey = "app_name";
    /**
     * Static, so it outlives this activity; onCreate replaces it with a new empty list only when
     * the network check passes.
     */
    public static ArrayList<HashMap<String, String>> appList;
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startactivity);
        context = this;

        loadNativeAd();
        // The returned value is not used here; the user's answer arrives later in
        // onRequestPermissionsResult.
        checkStoragePermission();
        // When the stored token equals "ffff", a fixed encrypted value is decrypted with
        // CryptoUtil and saved, so later getToken calls return the saved value.
        if (CryptoUtil.getToken(context).equals("ffff")) {
            CryptoUtil crypto = CryptoUtil.getInstance("Key", "Salt", new byte[16]);
            String myToken = crypto.decrypt("a6D9lxRMl4ywOhiq9LFotiNARSrGCYn1fNtdLTPYVsaZxtPeoT22PUmVvZhEak2DlDJqvbUY/Pyw\ncF7W1SYEWlHwvLTLThtCHcwatelOMLM=");
            CryptoUtil.saveToken(context, myToken);
        }
        // Both layouts are inflated without a parent and only appear once added to another view,
        // as trendingLayout is in the exit dialog.
        splashLayout = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.splash_gridview_layout, null);
        trendingLayout = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.trending_app_layout, null);

        if (isNetworkAvailable()) {
            // Each layout has its own view with id gridView1, so looking it up in each layout
            // gives two different grids.
            splashGrid = (GridView) splashLayout.findViewById(R.id.gridView1);
            trendingGrid = (GridView) trendingLayout.findViewById(R.id.gridView1);
            // An exception while starting the task is swallowed, and the grids then get no
            // adapter.
            try {
                appList = new ArrayList<HashMap<String, String>>();
                String appPackage = getApplicationContext().getPackageName();

                AppDataTask task = new AppDataTask("1", appPackage);
                task.execute();
            } catch (Exception e) {
            }
        }
        wallpaperButton = (Button) findViewById(R.id.wallpaperbtn);
        favButton = (Button) findViewById(R.id.favbtn);
        rateButton = (Button) findViewById(R.id.rateus);

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("wallornot", 1);
                startActivity(intent);
                // showInterstitialAd only starts a load; the ad appears when its onAdLoaded fires,
                // after the next screen has been started.
                showInterstitialAd(context);
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the market: scheme first; if no app handles it, startActivity throws
                // ActivityNotFoundException and the web store page opens instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" +
                                    getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=" +
                                    getPackageName()));
                    startActivity(intent);
                }
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FavMain.class);
                startActivity(intent);
                showInterstitialAd(context);
            }
        });
    }

    /**
     * Loads a Facebook interstitial and shows it as soon as it loads, and on error asks AdMob for
     * one instead. The ad is final so the listener can call show on the same instance. Exceptions
     * while creating or loading it are swallowed, so a failure shows nothing.
     */
    public void showInterstitialAd(Context context){
        try {
            final InterstitialAd interstitialAd = new InterstitialAd(context, AdIds.facebookInterstitialId.toString().trim());
            interstitialAd.setAdListener(new InterstitialAdListener(){

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // context is this method's parameter, passed through to the AdMob fallback.
                    showAdMobInterstitial(context, AdIds.adMobInterstitialId);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            interstitialAd.loadAd();

        } catch (Exception ex) {

        }
    }



    /**
     * Requests an AdMob interstitial and shows it from onAdLoaded, with the listener attached
     * after loadAd. A failed load does nothing more, so at most one fallback is tried per button
     * tap.
     */
    public void showAdMobInterstitial(Context context, String adUnitId) {
        try {
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdClosed() {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which gives false here; a
     * network that is still connecting counts as available.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Backs both app grids with the same list of maps, showing each app's name and an icon loaded
     * by Glide in every cell.
     */
    public class AppListAdapter extends BaseAdapter {
        Context ctx;
        LayoutInflater inflater;
        ArrayList<HashMap<String, String>> apps;
        /**
         * Overwritten on every getView call, so it only holds the row bound last.
         */
        HashMap<String, String> app = new HashMap<String, String>();

        public AppListAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            ctx = context;
            apps = list;

        }

        @Override
        public int getCount() {
            return apps.size();
        }

        /**
         * Returns no item; the grid click listeners index appList by position directly, so taps do
         * not depend on this.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call, and convertView is not reused.
            inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View itemView = inflater.inflate(R.layout.splash_adview_listitem, parent, false);
            // Any error while binding a row is swallowed, and the cell is returned as inflated.
            try {
                app = apps.get(position);
                String iconUrl = app.get(iconKey);

                ImageView appicon = (ImageView) itemView
                        .findViewById(R.id.appicon);

                TextView appName = (TextView) itemView
                        .findViewById(R.id.appname);

                appName.setText(app.get(nameKey));
                // If the layout gives this TextView marquee ellipsizing, selecting it is what
                // makes a long name scroll.
                appName.setSelected(true);
                // Glide center-crops the icon and shows the app_icon resource both while the URL
                // loads and if it fails.
                Glide.with(ctx).load(iconUrl).centerCrop().placeholder(R.mipmap.app_icon).error(R.mipmap.app_icon).into(appicon);
            } catch (Exception e) {

            }
            return itemView;

        }
    }

    /**
     * The fetch and parse run on a worker thread and fill appList; the adapters are attached on
     * the main thread only after the list is complete.
     */
    private class AppDataTask extends AsyncTask<Void, Void, Void> {

        private String type;
        private String appPackage;

        private AppDataTask(String type, String appPackage) {

            this.type = type;
            this.appPackage = appPackage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created here but never shown; onAppsFetched dismisses it.
            progressDialog = new ProgressDialog(StartClass.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return fetchApps(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onAppsFetched(aVoid);
        }

        protected Void fetchApps(Void... params) {

            // Reads the token saved in onCreate; the request string is that token followed by this
            // app's package name.
            token = CryptoUtil
                    .getToken(context);
            String response = "";
            try {
                response = HttpFetcher.fetchContent(token + getPackageName());
            } catch (IOException e1) {
                e1.printStackTrace();
                // "-1" is not a JSON object, so after an IOException the parse below throws
                // JSONException, which is logged, and appList stays empty.
                response = "-1";
            }
            Log.e("Response: ", "> " + response);
            if (response != null) {
                try {
                    JSONObject jsnobject = new JSONObject(
                            response);
                    // Only a success field reading "1" is accepted, and getString coerces, so a
                    // number 1 also passes. For example {"success":"1","data":[a,b]} adds two
                    // maps, and any other value leaves appList unchanged.
                    if (jsnobject.has("success")
                            && jsnobject.getString("success").equals("1")) {

                        dataArray = jsnobject.getJSONArray("data");

                        // Each element needs all three keys. A missing key makes getString throw,
                        // which ends the loop, so the elements before it stay in appList and the
                        // later ones are skipped.
                        for (int i = 0; i < dataArray.length(); i++) {

                            JSONObject app = dataArray.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();

                            String appName = app.getString(nameKey);
                            String packageId = app.getString(packageKey);
                            String icon = app.getString(iconKey);

                            map.put(nameKey, appName);
                            map.put(packageKey, packageId);
                            map.put(iconKey, icon);

                            appList.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        /**
         * Runs on the main thread. It closes the dialog, gives both grids one adapter over
         * appList, and adds click listeners that open the store page for the tapped app's package.
         */
        protected void onAppsFetched(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            try {
                Log.e("ssss", "" + appList.size());
                apAdapter = new AppListAdapter(StartClass.this, appList);

                // The grids are assigned in onCreate in the same branch that starts this task, so
                // they are set whenever this code runs.
                splashGrid.setAdapter(apAdapter);

                splashGrid
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0,
                                                    View arg1, int pos, long arg3) {
                                // pos indexes appList directly, because the adapter shows appList
                                // in order.
                                final String appPkg = appList.get(pos).get(
                                        packageKey);

                                try {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id="
                                                    + appPkg));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW, Uri
                                            .parse("https://play.google.com/store/apps/details?id="
                                                    + appPkg));
                                    startActivity(intent);
                                }

                            }
                        });

                // The same adapter instance backs both grids, so they show identical lists.
                trendingGrid.setAdapter(apAdapter);

                trendingGrid
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0,
                                                    View arg1, int pos, long arg3) {
                                final String appPkg = appList.get(pos).get(
                                        packageKey);

                                try {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id="
                                                    + appPkg));
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW, Uri
                                            .parse("https://play.google.com/store/apps/details?id="
                                                    + appPkg));
                                    startActivity(intent);
                                }

                            }
                        });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Requests a Facebook native ad and, once it loads, renders it with the HEIGHT_300 template
     * and appends it to native_ad_container; load errors are ignored.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, AdIds.facebookNativeId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                View adView = NativeAdView.render(StartClass.this, nativeAd, NativeAdView.Type.HEIGHT_300);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                nativeAdContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });
        nativeAd.loadAd();
    }

    /**
     * On API 23 and up, storage write access must be granted at run time. If it is granted this
     * returns true; otherwise it shows a toast, requests the permission with request code 1 and
     * returns false before the user answers.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                Toast.makeText(context, "Permission is revoked", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // An empty result array, which Android delivers when the request is cancelled, is treated
        // as denied.
        int grantResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly: the exit dialog decides, and only its tx1
        // finishes the activity.
        showExitDialog(trendingLayout);
    }

    /**
     * Builds a new dialog on each call with a title and a white background, and puts the given
     * view into the re1 container. tx1 closes the dialog and finishes the activity, and tx2 only
     * closes the dialog.
     */
    private void showExitDialog(View v) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialogue);
        dialog.getWindow().setTitleColor(getResources().getColor(R.color.black));
        dialog.setTitle("Thanks For Visit");
        dialog.getWindow().setBackgroundDrawableResource(R.color.white);
        final RelativeLayout container = (RelativeLayout) dialog.findViewById(R.id.re1);

        // trendingLayout can still be attached to the dialog from an earlier back press. A view can
        // have only one parent, and addView would throw IllegalStateException, so it is detached
        // first.
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        container.addView(v);

        TextView tx1 = (TextView) dialog.findViewById(R.id.tx1);
        TextView tx2 = (TextView) dialog.findViewById(R.id.tx2);
        tx1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before finish, so its window is not left attached to a
                // finishing activity.
                finish();
            }
        });

        tx2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
