package ru.tallatix.wallpaper_qhd;

import android.app.Application;
import android.graphics.Typeface;

import com.facebook.FacebookSdk;

import ru.tallatix.wallpaper_qhd.db.DatabaseUserHandler;
import ru.tallatix.wallpaper_qhd.util.Preferences;

/**
 * Holds the objects every screen shares: preferences, fonts and the opened user database.
 */
public class WallpaperApplication extends Application {

    private Preferences preferences;
    private Fonts fonts;
    private DatabaseUserHandler databaseUserHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Normally done by the SDK's init provider, which is not started here.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        preferences = new Preferences(this);
        // The server address is a setting; the resource holds the default.
        if (preferences.getUrlBase().isEmpty()) {
            preferences.setServer(getString(R.string.server_url), "");
        }
        fonts = new Fonts();
        databaseUserHandler = DatabaseUserHandler.newInstance(this);
        databaseUserHandler.open();
    }

    @Override
    public void onTerminate() {
        databaseUserHandler.close();
        super.onTerminate();
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public Fonts getFonts() {
        return fonts;
    }

    public DatabaseUserHandler getDatabaseUserHandler() {
        return databaseUserHandler;
    }

    /**
     * No font files ship with the app, so the system's sans-serif family stands in for Roboto.
     */
    public static class Fonts {
        private final Typeface robotoRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        private final Typeface robotoMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        private final Typeface robotoBold = Typeface.create("sans-serif", Typeface.BOLD);

        public Typeface getRobotoRegular() {
            return robotoRegular;
        }

        public Typeface getRobotoMedium() {
            return robotoMedium;
        }

        public Typeface getRobotoBold() {
            return robotoBold;
        }
    }
}
