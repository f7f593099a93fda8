/*
 * Wraps an apps reply: a response code, an error text and an array of apps. getApps turns the
 * array into a list.
 */
package ru.tallatix.wallpaper_qhd.struct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class str_api_apps {
    private int response;
    private String error_sql;
    private str_struct_app[] apps;

    public str_api_apps(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    @SuppressWarnings("unused")
    public String getError_sql() {
        return error_sql;
    }

    /**
     * Builds a new list on each call: an empty ArrayList for a null array, otherwise a LinkedList
     * copy, so callers can add or remove items without changing the stored array.
     */
    public List<str_struct_app> getApps() {
        List<str_struct_app> apps;
        if (this.apps == null) {
            apps = new ArrayList<>();
        } else {
            apps = new LinkedList<>(Arrays.asList(this.apps));
        }
        return apps;
    }
}
