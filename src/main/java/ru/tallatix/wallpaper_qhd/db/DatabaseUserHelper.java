/*
 * Creates and versions the SQLite file behind DatabaseUserHandler, with two tables of the same
 * layout: an autoincrement _id, the image key iid and the image's JSON text.
 */
package ru.tallatix.wallpaper_qhd.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseUserHelper extends SQLiteOpenHelper {
    /**
     * Name of the database file that SQLiteOpenHelper opens or creates.
     */
    private static final String DATABASE_NAME = "db_user_data";
    private final String TAG = "DatabaseUserHelper";
    public static final String TABLE_ID = "_id";
    public static final String TABLE_IID = "iid";
    public static final String TABLE_JSON = "json";
    public static final String TABLE_FAVORITE = "favorite";
    public static final String TABLE_DOWNLOAD = "download";
    /**
     * SQLiteOpenHelper calls onUpgrade when this number is higher than the version stored in the
     * file.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * IF NOT EXISTS lets this statement run again on an existing database without failing.
     */
    private static final String CREATE_TABLE_FAVORITE = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE + " (" +
            TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            TABLE_IID + " TEXT, " +
            TABLE_JSON + " TEXT " + ")";
    private static final String CREATE_TABLE_DOWNLOAD = "CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD + " (" +
            TABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            TABLE_IID + " TEXT, " +
            TABLE_JSON + " TEXT " + ")";

    public DatabaseUserHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.i(TAG, "Object created.");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.i(DatabaseUserHelper.class.getName(), "onCreate");
        // Both tables are created together on the first open of a new file.
        database.execSQL(CREATE_TABLE_FAVORITE);
        database.execSQL(CREATE_TABLE_DOWNLOAD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(DatabaseUserHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Rerunning the create statements leaves existing tables and rows as they are, since both
        // use IF NOT EXISTS.
        onCreate(db);
    }
}
