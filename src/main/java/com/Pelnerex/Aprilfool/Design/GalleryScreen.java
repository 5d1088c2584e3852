/*
 * Adds only a factory to FullViewFragment's behaviour; newInstance sets no arguments on the
 * fragment.
 */
package com.Pelnerex.Aprilfool.Design;

/**
 * MainActivity's full view: FullViewFragment over the grid of every image.
 */
public class GalleryScreen extends FullViewFragment {

    static GalleryScreen newInstance() {
        return new GalleryScreen();
    }
}
