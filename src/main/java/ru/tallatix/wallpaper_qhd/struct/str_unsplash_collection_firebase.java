package ru.tallatix.wallpaper_qhd.struct;

import java.io.Serializable;

/**
 * One collection as the app's server describes it. curated and featured hold "0" or "1".
 */
public class str_unsplash_collection_firebase implements Serializable {
    private String id;
    private String title;
    private String curated;
    private String featured;
    private String image;
    private String user_name;
    private String user_medium;
    private int total_photos;
    private String published_at;

    public str_unsplash_collection_firebase(String id, String title, String curated, String featured) {
        this.id = id;
        this.title = title;
        this.curated = curated;
        this.featured = featured;
    }

    public int getId() {
        return Integer.parseInt(id);
    }

    public String getTitle() {
        return title;
    }

    public String getImageSmall() {
        return image + "?w=400";
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_medium() {
        return user_medium;
    }

    public boolean isFeatured() {
        return "1".equals(featured);
    }

    public int getTotal_photos() {
        return total_photos;
    }

    /**
     * published_at as for example "March 5, 2024"; the current date when it can't be read.
     */
    public String getDateString() {
        return str_unsplash_image_firebase.dateString(published_at);
    }
}
