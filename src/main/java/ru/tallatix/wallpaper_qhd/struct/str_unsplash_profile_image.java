/*
 * Serializable holder of one avatar URL, read from the JSON field medium.
 */
package ru.tallatix.wallpaper_qhd.struct;

import java.io.Serializable;

public class str_unsplash_profile_image implements Serializable {
    private String medium;

    public String getMedium() {
        return medium;
    }
}
