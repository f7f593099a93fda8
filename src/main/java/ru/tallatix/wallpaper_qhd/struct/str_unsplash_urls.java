/*
 * Serializable holder of one photo URL, read from the JSON field small.
 */
package ru.tallatix.wallpaper_qhd.struct;

import java.io.Serializable;

public class str_unsplash_urls implements Serializable {
    private String small;

    public String getSmall() {
        return small;
    }
}
