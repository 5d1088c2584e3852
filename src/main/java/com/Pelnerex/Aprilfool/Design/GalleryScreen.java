package com.Pelnerex.Aprilfool.Design;

import java.util.List;

/**
 * MainActivity's full view. Its grid lists every image, so the favorite button acts on the image
 * at the page's position in getAllImages(), the order of that grid.
 */
public class GalleryScreen extends FullViewFragment {

    @Override
    List<ImageItem> loadImageList(WallpaperDatabase database) {
        return database.getAllImages();
    }

    static GalleryScreen newInstance() {
        return new GalleryScreen();
    }
}
