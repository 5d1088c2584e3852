/*
 * A plain mutable holder: the constructors and setters store values without checks, so the flag
 * may hold any text and both strings may be null; equals is not overridden, so two items compare
 * by identity.
 */
package com.Pelnerex.Aprilfool.Design;

import java.io.Serializable;

/**
 * One wallpaper: its database id, its image URL and its "t"/"f" favorite flag. Serializable, so a
 * list of them travels in the "images" argument of the full view.
 */
public class ImageItem implements Serializable {

    private int id;
    private String imageUrl;
    private String isFav;

    /**
     * Leaves id at 0 and both strings null until the setters run.
     */
    public ImageItem() {
    }

    public ImageItem(int id, String imageUrl, String isFav) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.isFav = isFav;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIsFav() {
        return isFav;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }
}
