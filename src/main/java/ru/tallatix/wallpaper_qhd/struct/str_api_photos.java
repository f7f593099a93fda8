/*
 * Wraps a photos reply. ServiceUpdate treats response 0 as success and reads the first item's
 * created_at.
 */
package ru.tallatix.wallpaper_qhd.struct;

import java.util.ArrayList;
import java.util.List;

public class str_api_photos {
    private final int response;
    private List<str_unsplash_image_firebase> items;

    public str_api_photos(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    /**
     * Null items give a fresh empty list on each call; a set list is returned itself.
     */
    public List<str_unsplash_image_firebase> getItems() {
        return this.items == null ? new ArrayList<>() : this.items;
    }
}
