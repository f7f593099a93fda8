/*
 * Each public call builds its query map with params and passes it to the single generic get. get
 * also receives the result class and a constructor reference that builds a failure result from an
 * int code, so every endpoint shares one request, status check and parse path.
 */
package ru.tallatix.wallpaper_qhd.util;

import android.content.Context;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.function.IntFunction;

import ru.tallatix.wallpaper_qhd.struct.str_api_apps;
import ru.tallatix.wallpaper_qhd.struct.str_api_collections;
import ru.tallatix.wallpaper_qhd.struct.str_api_explore;
import ru.tallatix.wallpaper_qhd.struct.str_api_photos;
import ru.tallatix.wallpaper_qhd.struct.str_http_response;

/**
 * Blocking calls to the app's server, whose address is the stored server setting. No answer gives
 * response -1, any other HTTP code than 200 gives that code, and a 200 body is parsed as JSON.
 */
public class Api {

    public static str_api_photos getPhotos(Context context, int page, int type) {
        return get(context, "photos", params("page", String.valueOf(page), "type", String.valueOf(type)), str_api_photos.class, str_api_photos::new);
    }

    public static str_api_collections getCollection(Context context, int page, int type) {
        return get(context, "collections", params("page", String.valueOf(page), "type", String.valueOf(type)), str_api_collections.class, str_api_collections::new);
    }

    public static str_api_photos getCollectionPhotos(Context context, int id) {
        return get(context, "collection", params("id", String.valueOf(id)), str_api_photos.class, str_api_photos::new);
    }

    /**
     * A null query asks for every explore topic, any other for the topics related to it.
     */
    public static str_api_explore getExplore(Context context, String query) {
        return get(context, "explore", query == null ? null : params("search", query), str_api_explore.class, str_api_explore::new);
    }

    public static str_api_photos getExplorePhotos(Context context, int page, String query) {
        return get(context, "explore/photos", params("page", String.valueOf(page), "search", query), str_api_photos.class, str_api_photos::new);
    }

    public static str_api_apps getRecommendedApps(Context context) {
        return get(context, "apps", null, str_api_apps.class, str_api_apps::new);
    }

    /**
     * Turns alternating key and value arguments into a map. For example params("page", "2",
     * "type", "0") gives {page=2, type=0}. An odd count throws ArrayIndexOutOfBoundsException on
     * the last key, and a repeated key keeps its later value.
     */
    private static HashMap<String, String> params(String... pairs) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    /**
     * A new Preferences reads the base address on every call, so a changed server setting applies
     * to the next request. path is appended with no separator, so the stored base has to end in a
     * slash.
     */
    private static <T> T get(Context context, String path, HashMap<String, String> params, Class<T> type, IntFunction<T> failure) {
        str_http_response response = new HttpRequest().GET(new Preferences(context).getUrlBase() + path, params);
        // Code 0 marks a request with no answer. It maps to -1, so callers can tell it apart from
        // a real HTTP status.
        if (response.getCode() == 0) {
            return failure.apply(-1);
        }
        if (response.getCode() != HttpURLConnection.HTTP_OK) {
            return failure.apply(response.getCode());
        }
        // Gson returns null for an empty body, and a malformed body throws JsonSyntaxException out
        // of this method.
        return new Gson().fromJson(response.getBody(), type);
    }
}
