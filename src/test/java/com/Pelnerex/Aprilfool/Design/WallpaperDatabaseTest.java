/*
 * Checks toggleFavorite and getFavorites on a fresh database; the items pass id 0, and the test
 * relies on the rows getting ids 1, 2 and 3 in insert order.
 */
package com.Pelnerex.Aprilfool.Design;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDatabaseTest {

    @Test
    public void toggleFlipsBothWaysAndFavoritesAreOnlyTheTRows() {
        WallpaperDatabase db = new WallpaperDatabase(RuntimeEnvironment.getApplication());
        db.insertImage(new ImageItem(0, "http://a/1.jpg", "f"));
        db.insertImage(new ImageItem(0, "http://a/2.jpg", "f"));
        // An x flag is neither t nor f, and the test expects such a row to stay out of the
        // favorites.
        db.insertImage(new ImageItem(0, "http://a/3.jpg", "x"));

        // Toggling is expected to change one row, turning f into t.
        assertEquals(1, db.toggleFavorite(db.loadImage(2)));
        List<ImageItem> favorites = db.getFavorites();
        assertEquals(1, favorites.size());
        assertEquals("http://a/2.jpg", favorites.get(0).getImageUrl());

        db.toggleFavorite(db.loadImage(2));
        assertEquals("f", db.loadImage(2).getIsFav());
        assertEquals(0, db.getFavorites().size());
        // No row has id 99, so no row changes and 0 is expected.
        assertEquals(0, db.toggleFavorite(new ImageItem(99, "http://a/99.jpg", "f")));
    }
}
