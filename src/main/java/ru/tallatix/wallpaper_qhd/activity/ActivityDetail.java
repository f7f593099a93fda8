/*
 * Reads the photo from the launching intent before inflating the layout, then makes the toolbar
 * the action bar with an up arrow. On a first creation only, it puts FragmentDetailMain into the
 * DETAIL_FRAGMENT container. That fragment is created with no arguments, so getImage is the way
 * the stored photo is exposed.
 */
package ru.tallatix.wallpaper_qhd.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.fragment.FragmentDetailMain;
import ru.tallatix.wallpaper_qhd.struct.str_unsplash_image_firebase;

/**
 * Shows one photo, passed as the Serializable extra "image", in FragmentDetailMain.
 */
public class ActivityDetail extends AppCompatActivity {

    private str_unsplash_image_firebase image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent has no "image" extra. The cast throws if the extra is some other
        // Serializable type.
        image = (str_unsplash_image_firebase) getIntent().getSerializableExtra("image");
        setContentView(R.layout.activity_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here, because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a recreation the fragment manager restores the existing fragment, so a new replace
        // would throw away the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.DETAIL_FRAGMENT, FragmentDetailMain.newInstance(), "f_detail")
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public str_unsplash_image_firebase getImage() {
        return image;
    }
}
