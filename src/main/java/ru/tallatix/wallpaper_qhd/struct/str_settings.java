/*
 * Models one row of a settings list: an id from the ID_ constants and whether the row is a section
 * header. getTitle maps the id to a string resource.
 */
package ru.tallatix.wallpaper_qhd.struct;

import ru.tallatix.wallpaper_qhd.R;

public class str_settings {
    public static final int ID_GENERAL = 0;
    public static final int ID_METRICS = 1;
    public static final int ID_UPDATE = 2;
    public static final int ID_OTHER = 3;
    public static final int ID_RATE = 4;
    public static final int ID_MAIL = 5;
    public static final int ID_WEBSITE = 6;
    public static final int ID_FACEBOOK = 7;

    /**
     * Set once in the constructor and read by getTitle to pick the title.
     */
    private int id;
    /**
     * Marks the row as a section header rather than an item row.
     */
    private boolean isHeader;

    public str_settings(int id, boolean isHeader) {
        this.id = id;
        this.isHeader = isHeader;
    }

    public int getId() {
        return id;
    }

    public boolean isHeader() {
        return isHeader;
    }

    /**
     * The string resource of this row's id.
     */
    public int getTitle() {
        // ID_METRICS has no case here, so it falls to default, like any unknown id, and returns 0.
        // Resource id 0 names no resource, so callers must handle 0 before looking up the string.
        switch (id) {
            case ID_GENERAL:
                return R.string.settings_general;
            case ID_UPDATE:
                return R.string.settings_update;
            case ID_OTHER:
                return R.string.settings_other;
            case ID_RATE:
                return R.string.settings_rate;
            case ID_MAIL:
                return R.string.settings_mail;
            case ID_WEBSITE:
                return R.string.settings_website;
            case ID_FACEBOOK:
                return R.string.settings_facebook;
            default:
                return 0;
        }
    }
}
