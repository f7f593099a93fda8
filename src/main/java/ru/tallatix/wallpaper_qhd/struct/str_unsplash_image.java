/*
 * Gson fills the fields from JSON keys of the same names, as AdapterSearchTest shows. The nested
 * urls and user types are Serializable too, so the whole photo serializes.
 */
package ru.tallatix.wallpaper_qhd.struct;

import java.io.Serializable;

/**
 * One photo in Unsplash's JSON shape.
 */
public class str_unsplash_image implements Serializable {
    private int width;
    private int height;
    private str_unsplash_urls urls;
    private str_unsplash_user user;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public str_unsplash_urls getUrls() {
        return urls;
    }

    public str_unsplash_user getUser() {
        return user;
    }
}
