/*
 * Keeps the app's settings in one private SharedPreferences file, "pref.dat", through paired
 * setters and getters keyed by the constants below. Each getter looks the file up on every call
 * and supplies its own default when the key is absent. Each setter commits with apply(), which
 * updates the in-memory values at once and writes to disk in the background, so a getter called
 * right after a setter already sees the new value. Most setters return this so calls can be
 * chained. The explorer list is stored as one Gson JSON string. setAdsView checks the id against
 * the stored ads count, so the order of setAdsCount and setAdsView calls changes which value is
 * kept.
 */
package ru.tallatix.wallpaper_qhd.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.tallatix.wallpaper_qhd.struct.str_unsplash_explore;

public class Preferences {

    /**
     * These are the stored key names; the three native-ad keys lack the pref_ prefix. Changing any
     * value makes settings saved under the old name unreachable.
     */
    final private String pref_file = "pref.dat";
    final private String pref_base = "pref_base";
    final private String pref_salt = "pref_salt";
    final private String pref_open_title = "pref_open_title";
    final private String pref_open_link = "pref_open_link";
    final private String pref_ads_count = "pref_ads_count";
    final private String pref_ads_view = "pref_ads_view";
    final private String pref_ads_admob_native = "ads_admob_native";
    final private String pref_ads_admob_start = "ads_admob_start";
    final private String pref_ads_admob_offset = "ads_admob_offset";
    final private String pref_notifications = "pref_notifications";
    final private String pref_top_id = "pref_top_id";
    final private String pref_notifications_last_time = "pref_notifications_last_time";
    final private String pref_explorers = "pref_explorers";
    final private Context context;

    public Preferences(Context c) {
        this.context = c;
    }

    /**
     * Both values go into one apply, so they are stored together. Unlike the other setters, this
     * one returns nothing and cannot be chained.
     */
    public void setServer(String server, String key) {
        SharedPreferences shared = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(pref_base, server);
        editor.putString(pref_salt, key);
        editor.apply();
    }

    public String getUrlBase() {
        // Returns "" until setServer has run; getSalt behaves the same way.
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getString(pref_base, "");
    }

    public String getSalt() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getString(pref_salt, "");
    }

    /**
     * The whole list becomes one JSON string that replaces any earlier list; there is no
     * appending.
     */
    public Preferences setExplorers(List<str_unsplash_explore> d) {
        Gson gson = new Gson();
        SharedPreferences shared = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(pref_explorers, gson.toJson(d));
        editor.apply();
        return this;
    }

    public List<str_unsplash_explore> getExplorers() {
        String data = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getString(pref_explorers, null);
        // A missing key gives a new empty list instead of null.
        if (data == null) return new ArrayList<>();
        Gson gson = new Gson();
        // The TypeToken makes Gson build str_unsplash_explore objects rather than generic maps.
        List<str_unsplash_explore> dataList = gson.fromJson(data, new TypeToken<ArrayList<str_unsplash_explore>>() {
        }.getType());
        return dataList;
    }

    public Preferences setAdsCount(int count) {
        SharedPreferences shared = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(pref_ads_count, count);
        editor.apply();
        return this;
    }

    public int getAdsCount() {
        // Defaults to 3 when no count has been stored.
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getInt(pref_ads_count, 3);
    }

    public Preferences setAdsView(int id) {
        // Ids at or above the current ads count wrap to 0. With a count of 3, id 2 is stored as 2
        // and id 3 is stored as 0. Negative ids pass through unchanged.
        int view = id >= getAdsCount() ? 0 : id;
        SharedPreferences shared = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(pref_ads_view, view);
        editor.apply();
        return this;
    }

    public int getAdsView() {
        // Defaults to 1 before any setAdsView call.
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getInt(pref_ads_view, 1);
    }

    public Preferences setCustomOpen(String title, String link) {
        SharedPreferences shared = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // Title and link go into one editor, so they are stored together.
        editor.putString(pref_open_title, title);
        editor.putString(pref_open_link, link);
        editor.apply();
        return this;
    }

    public String getCustomOpenTitle() {
        // null when never set, so callers can tell an unset value from an empty one;
        // getCustomOpenLink works the same way.
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getString(pref_open_title, null);
    }

    public String getCustomOpenLink() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getString(pref_open_link, null);
    }

    public Preferences setAdsNative(boolean enabled, int start, int offset) {
        SharedPreferences shared = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // All three native-ad values are stored in a single apply.
        editor.putBoolean(pref_ads_admob_native, enabled);
        editor.putInt(pref_ads_admob_start, start);
        editor.putInt(pref_ads_admob_offset, offset);
        editor.apply();
        return this;
    }

    public boolean isAdsNative() {
        // Native ads default to off, with a start of 3 and an offset of 10, as the next two
        // getters supply.
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getBoolean(pref_ads_admob_native, false);
    }

    public int getAdsNativeStart() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getInt(pref_ads_admob_start, 3);
    }

    public int getAdsNativeOffset() {
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getInt(pref_ads_admob_offset, 10);
    }

    public Preferences setNotifications(int n) {
        SharedPreferences shared = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(pref_notifications, n);
        editor.apply();
        return this;
    }

    public int getNotifications() {
        // Defaults to 1 when never set.
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getInt(pref_notifications, 1);
    }

    public Preferences setTopId(String id) {
        SharedPreferences shared = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(pref_top_id, id);
        editor.apply();
        return this;
    }

    public String getTopId() {
        // Returns the literal "none" when no id has been stored.
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getString(pref_top_id, "none");
    }

    public Preferences setNotificationLastTime(long n) {
        SharedPreferences shared = context.getSharedPreferences(pref_file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong(pref_notifications_last_time, n);
        editor.apply();
        return this;
    }

    public long getNotificationLastTime() {
        // 0 means no time has been recorded yet.
        return context.getSharedPreferences(pref_file, Context.MODE_PRIVATE).getLong(pref_notifications_last_time, 0);
    }

}
