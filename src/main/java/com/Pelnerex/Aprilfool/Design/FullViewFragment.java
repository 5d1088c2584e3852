/*
 * Shows a list of images full-screen in a dialog. The list and the starting index come from the
 * "images" and "position" arguments, and each image is a ViewPager page loaded by Glide. Whenever
 * a page becomes current, setupButtons rewires the favorite, share and download buttons to that
 * page's ImageItem. Favorite toggles the row in WallpaperDatabase. Share downloads the bitmap on a
 * background task, writes it as a JPEG under external storage and opens a chooser. Download asks
 * for an interstitial ad and hands the URL to DownloadManager. A banner ad is tried with AdMob
 * first and with Facebook if AdMob fails.
 */
package com.Pelnerex.Aprilfool.Design;

import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class FullViewFragment extends DialogFragment {
    private String className = GalleryScreen.class.getSimpleName();
    private ArrayList<ImageItem> images = null;
    private int position = 0;
    private ViewPager viewPager;
    private PagerImageAdapter pagerAdapter;
    private Button favButton;
    private Button shareButton;
    private Button downloadButton;
    private WallpaperDatabase database;
    /**
     * Both fields are written by ShareImageTask on its background thread.
     */
    String savedImagePath;
    Bitmap bitmap;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favfullview, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerf);
        favButton = (Button) view.findViewById(R.id.favf);
        shareButton = (Button) view.findViewById(R.id.sharef);
        downloadButton = (Button) view.findViewById(R.id.downf);

        database = new WallpaperDatabase(getActivity());
        // Callers must set both keys in the arguments bundle before the view is created.
        // newInstance sets none, and without a bundle getArguments() is null.
        images = (ArrayList<ImageItem>) getArguments().getSerializable("images");
        position = getArguments().getInt("position");

        loadAdMobBanner((RelativeLayout) view.findViewById(R.id.adMobView1), getActivity(), AdIds.adMobBannerId);

        pagerAdapter = new PagerImageAdapter();
        // The adapter must be attached before showPage, or setCurrentItem has no pages to move to.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // setCurrentItem to the page that is already current does not fire onPageSelected (for
        // example, position 0 on a new pager). showPage therefore wires the buttons itself instead
        // of relying on the listener.
        showPage(position);
        // The root view needs focus in touch mode to receive key events. The listener returns
        // false, so Back is never consumed and the dialog's default handling still runs.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                return false;
            }
        });
        return view;
    }


    /**
     * Only onPageSelected matters here. It re-targets the buttons to the page that has just become
     * current.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            setupButtons(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * The container is made visible only once an ad has loaded. If the AdMob request fails, the
     * Facebook banner is added to the same container instead.
     */
    public void loadAdMobBanner(final RelativeLayout adContainer, final Context context, String bannerCode) {
        final AdView bannerView = new AdView(context);
        bannerView.setAdSize(AdSize.SMART_BANNER);
        bannerView.setAdUnitId(bannerCode);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);
        adContainer.addView(bannerView);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                loadFacebookBanner(adContainer, context);
            }
        });
    }

    public void loadFacebookBanner(final RelativeLayout adContainer, Context context) {

        try {
            // The Facebook banner is 50dp tall. Any exception while building or loading it is
            // caught below, which leaves the container unchanged.
            final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, AdIds.facebookBannerId.toString().trim(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adContainer.addView(adView);
            adView.setAdListener(new com.facebook.ads.AdListener() {

                public void onAdLoaded(Ad arg0) {
                    adContainer.setVisibility(View.VISIBLE);

                }

                public void onAdClicked(Ad arg0) {
                }

                public void onError(Ad arg0, AdError arg1) {

                }

                public void onLoggingImpression(Ad arg0) {
                }
            });
            adView.loadAd();
        } catch (Exception e) {
        }
    }

    /**
     * Each call creates and loads a new interstitial and shows it as soon as it loads. On a load
     * error it falls back to showAdMobInterstitial, and exceptions are swallowed.
     */
    public void showFacebookInterstitial(final Context context) {
        try {
            final InterstitialAd interstitialAd = new InterstitialAd(context, AdIds.facebookInterstitialId.toString().trim());
            interstitialAd.setAdListener(new InterstitialAdListener() {

                public void onLoggingImpression(Ad arg0) {
                }

                public void onInterstitialDisplayed(Ad arg0) {
                }

                public void onInterstitialDismissed(Ad arg0) {
                }

                public void onError(Ad arg0, AdError arg1) {
                    showAdMobInterstitial(context, AdIds.adMobInterstitialId);
                }

                public void onAdLoaded(Ad arg0) {
                    interstitialAd.show();
                }

                public void onAdClicked(Ad arg0) {
                }
            });
            interstitialAd.loadAd();
        } catch (Exception e) {
        }

    }

    /**
     * Shows the AdMob interstitial once it has loaded. A failed load ends the chain, since nothing
     * is tried after it.
     */
    public void showAdMobInterstitial(final Context context, String bannerCode) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(bannerCode);
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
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
     * Makes one page per image. The inflated page view is also the key object, so isViewFromObject
     * compares by identity, and destroyItem removes that same view.
     */
    public class PagerImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.forviewpager, container, false);
            ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.image_preview);
            ImageItem imageItem = images.get(position);
            // The preview is half the size of the image and is shown until the full image arrives.
            // Both are cached on disk.
            Glide.with(FullViewFragment.this.getActivity()).load(imageItem.getImageUrl()).thumbnail(0.50f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgDisplay);
            // A PagerAdapter must add the page to the container itself; the ViewPager does not do
            // it.
            container.addView(viewLayout);

            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void showPage(int position) {
        // Passing false jumps to the page without the scroll animation.
        viewPager.setCurrentItem(position, false);
        setupButtons(position);
    }

    /**
     * setOnClickListener replaces whatever listener the button had before. Each call therefore
     * drops the wiring for the page shown before.
     */
    private void setupButtons(int position) {
        // The final copy is captured by the listeners. Favorite, share and download act on
        // images.get(position) for the page they were wired for.
        final ImageItem image = images.get(position);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is read again, so a second tap on the same page flips it back.
                database.toggleFavorite(database.loadImage(image.getId()));

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created on each tap, because an AsyncTask instance can be executed
                // only once.
                new ShareImageTask(image).execute();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is requested and the download is queued at the same time. The
                // toast appears as soon as the request is queued, not when the file has arrived.
                showFacebookInterstitial(getActivity());
                downloadImage(image.getImageUrl());
                Toast.makeText(getActivity(),"Image is downloaded.",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The network fetch, the file write and the chooser launch all run inside doInBackground. The
     * task has no onPostExecute.
     */
    private class ShareImageTask extends AsyncTask<Void,Void,Void> {
        ImageItem image;

        public ShareImageTask (ImageItem image) {
            this.image = image;
        }
        protected Void doInBackground(Void... params) {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/" + getString(R.string.app_name));
            // The bitmap is stored in the fragment field, where later shares overwrite it.
            bitmap = fetchBitmap(image.getImageUrl());

            myDir.mkdirs();
            Random generator = new Random();
            int n = 10000;
            // nextInt(10000) gives 0 to 9999. For example, 4821 gives "<app_name>-4821.jpg". Any
            // file with the same name is deleted first, so it gets replaced.
            n = generator.nextInt(n);
            String fname = getString(R.string.app_name) + "-" + n + ".jpg";

            File file = new File(myDir, fname);
            if (file.exists())
                file.delete();
            try {

                FileOutputStream out = new FileOutputStream(file);

                try {
                    // The JPEG is written at quality 90 of 100. The finally block closes the
                    // stream even if compress throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }

                savedImagePath = file.getAbsolutePath();

                Uri uri = Uri.parse("file://" + savedImagePath);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "choose one"));

            } catch (Exception ignored) {
            }
            return  null;
        }
    }

    /**
     * The method returns as soon as the request is queued, and the system download service does
     * the transfer. The file always goes to "fileName.jpg" in the app-named folder, over Wi-Fi or
     * mobile data but not while roaming.
     */
    public void downloadImage(String imgUrl)
    {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + getString(R.string.app_name));

        // The folder of the request's destination file.
        if(!myDir.exists())
            myDir.mkdirs();

        DownloadManager mgr = (DownloadManager)getActivity(). getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(imgUrl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("demo")
                .setDescription("usefull")
                .setDestinationUri(Uri.fromFile(new File(myDir, "fileName.jpg")));


        mgr.enqueue(request);
    }
    /**
     * Fetches the URL and decodes the response into a Bitmap. It returns null on a malformed URL
     * or an I/O error. BitmapFactory.decodeStream also returns null when the bytes are not an
     * image.
     */
    public static Bitmap fetchBitmap(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            InputStream inputStream = httpURLConnection.getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            httpURLConnection.disconnect();
            return bmp;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a fragment with no arguments. The caller must attach a bundle holding "images" and
     * "position" before it is shown.
     */
    static FullViewFragment newInstance() {
        return new FullViewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a full-screen black theme with no title bar, so the dialog covers the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
}
