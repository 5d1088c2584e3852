/*
 * Robolectric tests of the wallpaper grids and the full view they open: openFullView builds an
 * activity, waits for grid row n, taps it and returns the fragment tagged slideshow, and tap
 * clicks a button in that fragment's view. Robolectric gives each test a fresh application, so the
 * database starts empty; the tests expect MainActivity to seed 32 rows, with ids from 1, and page
 * p of the full view to act on the row with id p + 1.
 */
package com.Pelnerex.Aprilfool.Design;

import static com.Pelnerex.Aprilfool.Design.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperGridTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Opened over the same application as the activities, so the test reads and writes the rows
     * they use.
     */
    private final WallpaperDatabase db = new WallpaperDatabase(app);

    // Opens the activity, waits for its grid and taps item n: the full view that it opens.
    private Fragment openFullView(Class<? extends Activity> type, int gridId, int n) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        RecyclerView grid = activity.findViewById(gridId);
        // The holder for n exists only once the grid has an adapter and has laid out row n.
        waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(n) != null);
        grid.findViewHolderForAdapterPosition(n).itemView.performClick();
        // The full view arrives as a fragment transaction, so waiting lets that transaction run.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("slideshow") != null);
        return activity.getFragmentManager().findFragmentByTag("slideshow");
    }

    private void tap(Fragment fullView, int buttonId) {
        fullView.getView().findViewById(buttonId).performClick();
    }

    @Test
    public void firstRunSeedsThe32WallpapersOnce() throws Exception {
        // The second launch finds the rows already there, and the test expects no second seeding:
        // still 32 rows.
        for (int run = 0; run < 2; run++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView grid = activity.findViewById(R.id.recycler_view);
            waitFor(() -> grid.getAdapter() != null);
            assertEquals(32, grid.getAdapter().getItemCount());
        }
        List<ImageItem> rows = db.getAllImages();
        assertEquals(32, rows.size());
        // Index 31 is the row with id 32, whose URL ends in 32.jpg.
        assertEquals("http://localhost:8089/wall/32.jpg", rows.get(31).getImageUrl());
        assertEquals(0, db.getFavorites().size());
    }

    @Test
    public void gridItemOpensTheGalleryAtItsPageAndPagingRewiresTheButtons() throws Exception {
        Fragment gallery = openFullView(MainActivity.class, R.id.recycler_view, 2);
        assertTrue(gallery instanceof GalleryScreen);
        ViewPager pager = gallery.getView().findViewById(R.id.viewPagerf);
        assertEquals(32, pager.getAdapter().getCount());
        // Tapping grid item 2 is expected to open the pager on the same page.
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(5);
        tap(gallery, R.id.favf);
        // Page 5 shows the row with id 6, so the button is expected to act on that row, not on the
        // page the view opened on.
        assertEquals("t", db.loadImage(6).getIsFav());
    }

    @Test
    public void favoriteButtonFlipsThePagesImageAndBack() throws Exception {
        Fragment gallery = openFullView(MainActivity.class, R.id.recycler_view, 3);
        tap(gallery, R.id.favf);
        // Grid item 3 opens page 3, the row with id 4; the second tap turns it back.
        assertEquals("t", db.loadImage(4).getIsFav());
        tap(gallery, R.id.favf);
        assertEquals("f", db.loadImage(4).getIsFav());
        assertEquals("Unfavorite", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoritesGridListsOnlyTheMarkedImagesAndUnfavorites() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Inserted into an empty database, these get ids 1 to 3, of which only rows 1 and 3
            // are favorites.
            db.insertImage(new ImageItem(0, "http://localhost:8089/wall/" + i + ".jpg", i == 2 ? "f" : "t"));
        }
        Fragment fullView = openFullView(FavMain.class, R.id.recycler_view2, 0);
        // The favorites screen is expected to open the base fragment, not GalleryScreen.
        assertEquals(FullViewFragment.class, fullView.getClass());
        RecyclerView grid = fullView.getActivity().findViewById(R.id.recycler_view2);
        assertEquals(2, grid.getAdapter().getItemCount());

        tap(fullView, R.id.favf);
        // Page 0 is row 1, so after the tap only row 3 is left a favorite.
        assertEquals("f", db.loadImage(1).getIsFav());
        assertEquals(1, db.getFavorites().size());
        // The next page is still the image shown there, though the favourites list has shrunk.
        ((ViewPager) fullView.getView().findViewById(R.id.viewPagerf)).setCurrentItem(1);
        tap(fullView, R.id.favf);
        // Page 1 still shows row 3, so the second tap clears it as well.
        assertEquals("f", db.loadImage(3).getIsFav());
    }

    @Test
    public void shareWritesTheImageAndOpensAChooser() throws Exception {
        try (TestServer server = new TestServer().answer("/w.jpg", 200, TestServer.jpeg())) {
            // The only row points at the local server, so the share has real JPEG bytes to fetch.
            db.insertImage(new ImageItem(0, server.url("/w.jpg"), "t"));
            Fragment fullView = openFullView(FavMain.class, R.id.recycler_view2, 0);
            tap(fullView, R.id.sharef);
            // Sharing fetches the image off the main thread; peek leaves the intent in place for
            // the next line to take.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
            // The shared file is expected in a folder named after the app.
            assertEquals(app.getString(R.string.app_name), file.getParentFile().getName());
            try (InputStream in = new FileInputStream(file)) {
                // The copy must begin with the JPEG start-of-image marker, which shows the fetched
                // image was written.
                assertEquals(0xFF, in.read());
                assertEquals(0xD8, in.read());
            }
        }
    }

    @Test
    public void downloadQueuesThePagesImageIntoTheAppFolder() throws Exception {
        // Item 4 opens page 4, the row with id 5.
        Fragment gallery = openFullView(MainActivity.class, R.id.recycler_view, 4);
        tap(gallery, R.id.downf);
        assertEquals("Image is downloaded.", ShadowToast.getTextOfLatestToast());

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is queued, which Robolectric numbers 0.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        // The URL is that of row 5, the image on page 4.
        assertEquals("http://localhost:8089/wall/5.jpg", shadowOf(request).getUri().toString());
        // Only the end of the destination path is checked: the app's folder and the fixed file
        // name fileName.jpg.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/" + app.getString(R.string.app_name) + "/fileName.jpg"));
    }
}
