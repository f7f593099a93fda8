/*
 * Holds one page of search results: the total hit count, the page count and the photos on this
 * page.
 */
package ru.tallatix.wallpaper_qhd.struct;

import java.util.ArrayList;
import java.util.List;

public class str_unsplash_search {
    private int total;
    private int total_pages;
    private List<str_unsplash_image> results;

    public int getTotal() {
        return total;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    /**
     * Returns a new empty list when results is null; otherwise it returns the stored list itself.
     */
    public List<str_unsplash_image> getResults() {
        return this.results == null ? new ArrayList<>() : this.results;
    }
}
