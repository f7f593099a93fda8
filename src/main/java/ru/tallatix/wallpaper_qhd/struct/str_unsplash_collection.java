/*
 * Serializable model of a collection with its metadata, cover photo, author and links. Besides
 * plain getters, it parses published_at into a Date and formats that Date as a display string.
 */
package ru.tallatix.wallpaper_qhd.struct;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Java serialization writes every non-transient field, so cover_photo, user and links must be
 * serializable types, or writing the object fails with NotSerializableException.
 */
public class str_unsplash_collection implements Serializable {
    private int id;
    private String title;
    private String description;
    private String published_at;
    private String updated_at;
    private boolean curated;
    private boolean featured;
    private int total_photos;
    private String share_key;
    private str_unsplash_image cover_photo;
    private str_unsplash_user user;
    private str_unsplash_user_links links;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPublished_at() {
        return published_at;
    }

    @SuppressWarnings("unused")
    public String getUpdated_at() {
        return updated_at;
    }

    @SuppressWarnings("unused")
    public boolean isCurated() {
        return curated;
    }

    @SuppressWarnings("unused")
    public boolean isFeatured() {
        return featured;
    }

    public int getTotal_photos() {
        return total_photos;
    }

    @SuppressWarnings("unused")
    public String getShare_key() {
        return share_key;
    }

    @SuppressWarnings("unused")
    public str_unsplash_image getCover_photo() {
        return cover_photo;
    }

    @SuppressWarnings("unused")
    public str_unsplash_user getUser() {
        return user;
    }

    @SuppressWarnings("unused")
    public str_unsplash_user_links getLinks() {
        return links;
    }

    /**
     * The pattern sets no time zone, so the text is read in the device's default zone.
     * parse(String) ignores any text after the seconds. If parsing fails, the new Date() set
     * above, the current time, is returned.
     */
    public Date getDate() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        Date datetime = new Date();
        try {
            datetime = fmt.parse(this.getPublished_at());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return datetime;
    }

    public String getDateString() {
        // Formats a full month name in the device's locale, the day without a leading zero, and a
        // four-digit year. getTime() passes milliseconds, which DateFormat.format accepts as a
        // Number.
        SimpleDateFormat fmtOut = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
        return fmtOut.format(this.getDate().getTime());
    }
}
