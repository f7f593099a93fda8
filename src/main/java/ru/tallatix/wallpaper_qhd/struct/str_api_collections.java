/*
 * Wraps a collections reply: a response code fixed by the constructor and a list of collection
 * items.
 */
package ru.tallatix.wallpaper_qhd.struct;

import java.util.ArrayList;
import java.util.List;

public class str_api_collections {
    private final int response;
    private List<str_unsplash_collection_firebase> items;

    public str_api_collections(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    /**
     * A null list gives a new empty ArrayList, so callers need no null check; a set list is
     * returned itself, so changes to it are kept.
     */
    public List<str_unsplash_collection_firebase> getItems() {
        return this.items == null ? new ArrayList<>() : this.items;
    }
}
