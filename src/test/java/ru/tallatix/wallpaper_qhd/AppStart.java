package ru.tallatix.wallpaper_qhd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ru.tallatix.wallpaper_qhd.activity.ActivityMain;
import stubs.server.StubServer;

/**
 * The start: Robolectric hosts the app. Runs the stub server at the app's default address, opens
 * ActivityMain from the launcher intent, prints the home screen and saves target/start.png.
 * Not part of the plain test run (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(8443);
        try {
            ActivityMain activity = AppTest.launch();
            RecyclerView home = activity.findViewById(R.id.HOME_RECYCLER);
            AppTest.waitFor("home feed", () -> home.getAdapter().getItemCount() > 1);
            ImageView photo = home.getChildAt(0).findViewById(R.id.ITEM_IMAGE);
            AppTest.waitFor("the first photo", () -> photo.getDrawable() != null);

            System.out.println("Title: " + activity.getToolbar().getTitle());
            System.out.println("Rows: " + AppTest.texts(home, R.id.ITEM_NAME));
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }
}
