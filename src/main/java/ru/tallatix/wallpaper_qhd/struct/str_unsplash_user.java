/*
 * Photographer details nested in str_unsplash_image. location may be null, as the second user in
 * the search test shows, and profile_image holds the avatar URL.
 */
package ru.tallatix.wallpaper_qhd.struct;

import java.io.Serializable;

public class str_unsplash_user implements Serializable {
    private String name;
    private String location;
    private str_unsplash_profile_image profile_image;

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public str_unsplash_profile_image getProfile_image() {
        return profile_image;
    }
}
