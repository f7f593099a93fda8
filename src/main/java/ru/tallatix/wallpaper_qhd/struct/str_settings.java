package ru.tallatix.wallpaper_qhd.struct;

/**
 * One row of the settings list: an ID_* item id and whether the row is a section header.
 */
public class str_settings {
    public static final int ID_GENERAL = 0;
    public static final int ID_METRICS = 1;
    public static final int ID_UPDATE = 2;
    public static final int ID_OTHER = 3;
    public static final int ID_RATE = 4;
    public static final int ID_MAIL = 5;
    public static final int ID_WEBSITE = 6;
    public static final int ID_FACEBOOK = 7;

    private int id;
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

    public int getTitle() {
        return 0;
    }
}
