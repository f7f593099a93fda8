/*
 * Stores wallpaper images in a local SQLite database, in one of two tables picked by ImageType:
 * favorites or downloads. A shared handler comes from newInstance, and open() must run before any
 * query because the database field stays null until then. Each image is saved as its bid plus a
 * Gson JSON copy of the whole object, and selectImages rebuilds objects from that JSON. For
 * downloads, isImage also checks the wallpaper file on storage and drops the row when the file is
 * gone, so a download counts only while both the row and the file exist.
 */
package ru.tallatix.wallpaper_qhd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;
import ru.tallatix.wallpaper_qhd.util.Storage;

public class DatabaseUserHandler {
    private final String TAG = "DatabaseUserHandler";
    /**
     * Shared handler returned by newInstance; close clears it so the next newInstance builds a
     * fresh one.
     */
    private static DatabaseUserHandler instance;
    private DatabaseUserHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;

    public DatabaseUserHandler(Context context) {
        this.dbHelper = new DatabaseUserHelper(context);
        this.context = context;
        Log.i(TAG, "Object created.");
    }

    public static DatabaseUserHandler newInstance(Context context) {
        // Only the first caller's context is kept; contexts passed later are ignored while this
        // instance lives.
        if (instance == null) instance = new DatabaseUserHandler(context);
        return instance;
    }

    public boolean isOpen() {
        // False before open() has run or after the connection was closed.
        return !(database == null || !database.isOpen());
    }

    public boolean isOpenWrite() {
        return !(database == null || !database.isOpen() || database.isReadOnly());
    }

    public void open() throws SQLException {
        // getWritableDatabase creates both tables on first use through the helper's onCreate, and
        // can throw if the file cannot be opened.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Closing the helper closes the connection held in database too, so this object needs
        // open() again before further queries.
        dbHelper.close();
        instance = null;
    }

    public boolean insertImage(str_unsplash_image_firebase image, ImageType type) {
        long result = 0;
        try {
            Gson gson = new Gson();
            ContentValues values = new ContentValues();
            // The bid goes into the iid column, which is the key every lookup and delete matches
            // on.
            values.put(DatabaseUserHelper.TABLE_IID, image.getBid());
            values.put(DatabaseUserHelper.TABLE_JSON, gson.toJson(image));

            String table_name = "";
            switch (type) {
                case TYPE_FAVORITE:
                    table_name = DatabaseUserHelper.TABLE_FAVORITE;
                    break;
                case TYPE_DOWNLOAD:
                    table_name = DatabaseUserHelper.TABLE_DOWNLOAD;
                    break;
            }
            // The iid column has no unique constraint, so inserting the same image twice stores
            // two rows; insert reports failure as -1 instead of throwing.
            result = database.insert(table_name, null, values);
        } catch (Exception e) {
            // Any exception, including a null database when open() was skipped, is reported as
            // false.
            e.printStackTrace();
            return false;
        }
        if ((int) result == -1) return false;
        return true;
    }

    public boolean isImage(str_unsplash_image_firebase image, ImageType type) {
        String table_name = "";
        switch (type) {
            case TYPE_FAVORITE:
                table_name = DatabaseUserHelper.TABLE_FAVORITE;
                break;
            case TYPE_DOWNLOAD:
                table_name = DatabaseUserHelper.TABLE_DOWNLOAD;
                break;
        }
        String query = "SELECT * " + " FROM " + table_name + " WHERE " +
                DatabaseUserHelper.TABLE_IID + " = ?" + " LIMIT 1";
        // With LIMIT 1, rowCount is either 0 or 1.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(image.getBid())});
        int rowCount = cursor.getCount();
        cursor.close();

        if (type == ImageType.TYPE_DOWNLOAD) {
            // Creates the wallpapers directory as a side effect, so later saves find it in place.
            File file = Storage.getPathWallpapers(context, image);
            // Check Files dir
            if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
            // Removing the row keeps the table in step with storage: once the file is deleted
            // outside the app, the image no longer counts as downloaded.
            if (!file.exists()) removeImage(image, type);
            if (rowCount > 0 && file.exists()) return true;
            else return false;
        }
        if (rowCount > 0) return true;
        return false;
    }

    public boolean removeImage(str_unsplash_image_firebase image, ImageType type) {
        String table_name = "";
        switch (type) {
            case TYPE_FAVORITE:
                table_name = DatabaseUserHelper.TABLE_FAVORITE;
                break;
            case TYPE_DOWNLOAD:
                table_name = DatabaseUserHelper.TABLE_DOWNLOAD;
                break;
        }
        // Deletes every row with this bid, so duplicate inserts all go; returns false when nothing
        // matched.
        if (database.delete(table_name, DatabaseUserHelper.TABLE_IID + " == ?",
                new String[]{String.valueOf(image.getBid())}) <= 0) return false;
        return true;
    }

    public boolean removeAllImages(ImageType type) {
        String table_name = "";
        switch (type) {
            case TYPE_FAVORITE:
                table_name = DatabaseUserHelper.TABLE_FAVORITE;
                break;
            case TYPE_DOWNLOAD:
                table_name = DatabaseUserHelper.TABLE_DOWNLOAD;
                break;
        }
        // A null where clause removes all rows; an already empty table returns false.
        if (database.delete(table_name, null, null) <= 0) return false;
        return true;
    }

    public List<str_unsplash_image_firebase> selectImages(ImageType type) {
        String table = "";
        String order = "";
        switch (type) {
            case TYPE_FAVORITE:
                table = DatabaseUserHelper.TABLE_FAVORITE;
                // _id grows with each insert, so descending order lists the newest additions
                // first.
                order = DatabaseUserHelper.TABLE_ID + " DESC";
                break;
            case TYPE_DOWNLOAD:
                table = DatabaseUserHelper.TABLE_DOWNLOAD;
                order = DatabaseUserHelper.TABLE_ID + " DESC";
                break;
        }

        List<str_unsplash_image_firebase> array = new ArrayList<>();
        // At most 1000 rows are returned; the empty argument array matches a query with no
        // placeholders.
        String query = "SELECT * " + " FROM " + table + " ORDER BY " + order + " LIMIT 1000";
        Cursor cursor = database.rawQuery(query, new String[]{});
        Log.i("count", cursor.getCount() + "");
        if (cursor.moveToFirst()) {
            Gson gson = new Gson();
            while (!cursor.isAfterLast()) {
                // Each stored JSON string is parsed back into an image object, keeping the
                // cursor's order.
                array.add(gson.fromJson(cursor.getString(cursor.getColumnIndex(DatabaseUserHelper.TABLE_JSON)), str_unsplash_image_firebase.class));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return array;
    }

    public enum ImageType {
        TYPE_FAVORITE, TYPE_DOWNLOAD
    }
}
