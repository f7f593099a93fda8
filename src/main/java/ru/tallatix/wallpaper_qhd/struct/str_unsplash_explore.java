/*
 * Explore entry with a name, an image URL and a search term. The getters capitalise the name and
 * append sizing query parameters to the image URL.
 */
package ru.tallatix.wallpaper_qhd.struct;

public class str_unsplash_explore {
    private int id;
    private String name;
    private String image;
    private String search;

    public str_unsplash_explore() {
    }

    public str_unsplash_explore(String name, String image, String search) {
        this.name = name;
        this.image = image;
        this.search = search;
    }

    public int getId() {
        return id;
    }

    /**
     * A name shorter than 2 characters is returned unchanged; a longer name gets its first
     * character upper-cased, so "sea" becomes "Sea".
     */
    public String getName() {
        String name;
        if (this.name.length() < 2) {
            name = this.name;
        } else {
            name = this.name.substring(0, 1).toUpperCase() + this.name.substring(1);
        }
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImageSmall() {
        // Fixed thumbnail size: w is 188 * 2 = 376 and h is 251, with dpr=2 also in the query.
        return image + "?dpr=2&auto=compress,format&crop=entropy&fit=crop&w=" + 188 * 2 + "&h=" + 251 + "&q=80&cs=tinysrgb";
    }

    /**
     * For width 1080, w = 360 and h = (int)(720.0) / 3 = 240, giving a 3:2 thumbnail one third of
     * the given width.
     */
    public String getImageSmallByWidth(int width) {
        int w = width / 3;
        int h = (int) (width / 3.f * 2.f);
        h = h / 3;
        return image + "?dpr=2&auto=compress,format&crop=entropy&fit=crop&w=" + w + "&h=" + h + "&q=80&cs=tinysrgb";
    }

    public String getSearch() {
        return search;
    }
}
