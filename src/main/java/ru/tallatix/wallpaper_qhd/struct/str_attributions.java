/*
 * Immutable pair of a title and a link, both set once in the constructor and never checked for
 * null.
 */
package ru.tallatix.wallpaper_qhd.struct;

public class str_attributions {
    private final String title;
    private final String link;

    public str_attributions(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
