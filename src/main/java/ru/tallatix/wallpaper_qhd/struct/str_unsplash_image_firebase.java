/*
 * Holds the server's fields for one photo, filled by name from JSON, and derives display strings
 * from them. Image URLs are built by appending a width or height query to raw. A readable date
 * comes from created_at through the package-level dateString, which
 * str_unsplash_collection_firebase also uses. The boxed Double and Integer fields let missing
 * location and EXIF values stay null.
 */
package ru.tallatix.wallpaper_qhd.struct;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One photo as the app's server describes it. Serializable, so it travels in intents and
 * fragment arguments.
 */
public class str_unsplash_image_firebase implements Serializable {
    private int id;
    private String bid;
    private String created_at;
    private int width;
    private int height;
    private String color;
    private String raw;
    private String user_name;
    private String user_medium;
    private String location_country;
    private String location_city;
    private Double location_latitude;
    private Double location_longitude;
    private Integer exif_iso;
    private String exif_model;

    public int getId() {
        return id;
    }

    public String getBid() {
        return bid;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * created_at read to the second in the default time zone, for example "March 5, 2024"; the
     * current date when it can't be read.
     */
    public String getDateString() {
        return dateString(created_at);
    }

    /**
     * Starts from the current time so that a ParseException still yields a date. The pattern has
     * no zone, so the text is read in the default time zone, and parse stops after the seconds, so
     * a trailing suffix such as "Z" is ignored. For example "2024-03-05T14:30:00Z" gives "March 5,
     * 2024" in an English locale. A null dateTime throws NullPointerException from parse, which
     * the catch does not handle.
     */
    static String dateString(String dateTime) {
        Date date = new Date();
        try {
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The month name follows the device locale, while the parse above uses Locale.US.
        return new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault()).format(date);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * "#RRGGBB".
     */
    public String getColor() {
        return color;
    }

    public String getRaw() {
        return raw;
    }

    public String getImageSmall() {
        return raw + "?w=400";
    }

    /**
     * The photo scaled to the given screen height.
     */
    public String getImage(int screenHeight) {
        // For a screen 2560 pixels tall this gives raw + "?h=2560".
        return raw + "?h=" + screenHeight;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_medium() {
        return user_medium;
    }

    public String getLocation_country() {
        return location_country;
    }

    public String getLocation_city() {
        return location_city;
    }

    public Double getLocation_latitude() {
        return location_latitude;
    }

    public Double getLocation_longitude() {
        return location_longitude;
    }

    public Integer getExif_iso() {
        return exif_iso;
    }

    public String getExif_model() {
        return exif_model;
    }
}
