/*
 * Shows one wallpaper from the host ActivityDetail with its author, date, size, colour, place and
 * camera, and lets the user favourite, share, download, delete or apply it. Downloads run on a
 * worker thread; the Handler field brings results back to the main thread, and a BroadcastReceiver
 * registered in onCreateView feeds byte counts into the shared progress dialog until onDestroyView
 * unregisters it. Storage and system-settings permission requests use distinct request codes, and
 * onRequestPermissionsResult and onActivityResult re-enter the same method with its isRequest flag
 * false, so a second denial returns quietly instead of prompting again. A counter kept in the app
 * preferences decides when an interstitial ad appears after a download or a wallpaper change.
 */
package ru.tallatix.wallpaper_qhd.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.activity.ActivityDetail;
import ru.tallatix.wallpaper_qhd.db.DatabaseUserHandler;
import ru.tallatix.wallpaper_qhd.util.Download;
import ru.tallatix.wallpaper_qhd.util.Storage;
import ru.tallatix.wallpaper_qhd.util.Utils;

/**
 * Casts its host to ActivityDetail and its application to WallpaperApplication throughout, so it
 * can only be attached to that activity inside that application, and the image must already be set
 * on the activity before onCreateView runs.
 */
public class FragmentDetailMain extends Fragment {

    /**
     * Created when the fragment is built; it posts work from the download thread and from
     * mediaScan's delayed broadcast back onto that thread's looper, where views can be touched.
     */
    private final Handler handler = new Handler();
    private ImageView ivDownload;
    private ImageView ivLike;
    private ImageView ivDelete;
    /**
     * Created fresh by each download and nulled once the download thread's final post dismisses
     * it; the receiver and onDestroyView both read it, so either may find it null.
     */
    private ProgressDialog progressDialog;
    private MoPubInterstitial interstitial;
    /**
     * Registered in onCreateView and unregistered in onDestroyView; the two must stay paired or
     * the activity keeps a receiver that points at a dead view.
     */
    private CommandReceiver commandReceiver;

    /**
     * Each storage request code maps to one action in onRequestPermissionsResult, so the three
     * values must stay different from each other.
     */
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_SET_AS = 15;
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_REMOVE = 14;
    private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_DOWNLOAD = 13;

    /**
     * Used with startActivityForResult rather than a permission request, so its result arrives in
     * onActivityResult, not onRequestPermissionsResult.
     */
    private final int PERMISSIONS_WRITE_SETTINGS_WALLPAPER = 2;

    /**
     * Attaches an empty Bundle; everything shown comes from the host activity's image, not from
     * arguments.
     */
    public static FragmentDetailMain newInstance() {
        Bundle args = new Bundle();
        FragmentDetailMain fragment = new FragmentDetailMain();
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentDetailMain() {
        // Required empty public constructor
    }

    /**
     * Fills every view from the host's image, hides the place and camera sections when their data
     * is absent, wires the action buttons, starts loading an interstitial and registers the
     * download progress receiver.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_detail_main, container, false);
        // Sets the activity title each time the view is created, so returning to this fragment
        // restores it.
        getActivity().setTitle(getString(R.string.detail_title));

        ImageView image = v.findViewById(R.id.DETAIL_IMAGE);
        ivDownload = v.findViewById(R.id.DETAIL_DOWNLOAD);
        ivLike = v.findViewById(R.id.DETAIL_LIKE);
        ivDelete = v.findViewById(R.id.DETAIL_REMOVE);
        ImageView ivShare = v.findViewById(R.id.DETAIL_SHARE);
        AppCompatButton buttonSetAs = v.findViewById(R.id.DETAIL_SET_AS);
        ImageView userImage = v.findViewById(R.id.DETAIL_AUTHOR_ICON);
        TextView userName = v.findViewById(R.id.DETAIL_AUTHOR_NAME);
        TextView created = v.findViewById(R.id.DETAIL_CREATED);
        TextView color = v.findViewById(R.id.DETAIL_COLOR);
        LinearLayout colorView = v.findViewById(R.id.DETAIL_COLOR_VIEW);
        TextView colorText = v.findViewById(R.id.DETAIL_COLOR_TEXT);
        TextView dimension = v.findViewById(R.id.DETAIL_DIMENSION);
        TextView dimensionText = v.findViewById(R.id.DETAIL_DIMENSION_TEXT);
        TextView licence = v.findViewById(R.id.DETAIL_LICENCE);
        TextView licenceText = v.findViewById(R.id.DETAIL_LICENCE_TEXT);

        TextView location = v.findViewById(R.id.DETAIL_LOCATION);
        TextView locationText = v.findViewById(R.id.DETAIL_PLACE_TEXT);
        ImageView locationMap = v.findViewById(R.id.DETAIL_PLACE_MAP);
        TextView camera = v.findViewById(R.id.DETAIL_CAMERA);
        TextView cameraText = v.findViewById(R.id.DETAIL_CAMERA_TEXT);

        // Labels get the medium face and values the regular face, using the typefaces held by the
        // application object.
        userName.setTypeface(((WallpaperApplication)getActivity().getApplication()).getFonts().getRobotoMedium());
        created.setTypeface(((WallpaperApplication)getActivity().getApplication()).getFonts().getRobotoRegular());
        licence.setTypeface(((WallpaperApplication)getActivity().getApplication()).getFonts().getRobotoMedium());
        licenceText.setTypeface(((WallpaperApplication)getActivity().getApplication()).getFonts().getRobotoRegular());
        dimensionText.setTypeface(((WallpaperApplication)getActivity().getApplication()).getFonts().getRobotoMedium());
        dimension.setTypeface(((WallpaperApplication)getActivity().getApplication()).getFonts().getRobotoRegular());
        colorText.setTypeface(((WallpaperApplication)getActivity().getApplication()).getFonts().getRobotoMedium());
        color.setTypeface(((WallpaperApplication)getActivity().getApplication()).getFonts().getRobotoRegular());
        locationText.setTypeface(((WallpaperApplication)getActivity().getApplication()).getFonts().getRobotoMedium());
        location.setTypeface(((WallpaperApplication)getActivity().getApplication()).getFonts().getRobotoRegular());
        cameraText.setTypeface(((WallpaperApplication)getActivity().getApplication()).getFonts().getRobotoMedium());
        camera.setTypeface(((WallpaperApplication)getActivity().getApplication()).getFonts().getRobotoRegular());

        // The size line is the image width and height formatted into one string resource, for
        // example 3840 and 2160 filled into its two slots.
        userName.setText(((ActivityDetail)getActivity()).getImage().getUser_name());
        created.setText(((ActivityDetail)getActivity()).getImage().getDateString());
        dimension.setText(getString(R.string.detail_dimension_x, String.valueOf(((ActivityDetail)getActivity()).getImage().getWidth()), String.valueOf(((ActivityDetail)getActivity()).getImage().getHeight())));
        // Color.parseColor throws on text it cannot read, so getColor must return a form it
        // accepts, such as "#1A2B3C", or creating the view fails.
        colorView.setBackgroundColor(Color.parseColor(((ActivityDetail)getActivity()).getImage().getColor()));
        color.setText(((ActivityDetail)getActivity()).getImage().getColor());
        // With a country the place reads "Country, City", or just the country when the city is
        // null; without a country both place rows are hidden and the map tap is never wired.
        if(((ActivityDetail)getActivity()).getImage().getLocation_country() != null) {
            location.setText(((ActivityDetail) getActivity()).getImage().getLocation_country() + (((ActivityDetail) getActivity()).getImage().getLocation_city() != null ? ", " + ((ActivityDetail) getActivity()).getImage().getLocation_city() : ""));
            locationMap.setOnClickListener(v1 -> {
                    // With a latitude the map opens at exact coordinates as "geo:lat,lon";
                    // otherwise it searches by the place text, for example "geo:0,0?q=France,
                    // Paris".
                    if(((ActivityDetail)getActivity()).getImage().getLocation_latitude() != null){
                        String uri = String.format(Locale.ENGLISH, "geo:%s,%s", ((ActivityDetail)getActivity()).getImage().getLocation_latitude(), ((ActivityDetail)getActivity()).getImage().getLocation_longitude());
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    }else{
                        String uri = String.format(Locale.ENGLISH, "geo:0,0?q=%s", ((ActivityDetail) getActivity()).getImage().getLocation_country() + (((ActivityDetail) getActivity()).getImage().getLocation_city() != null ? ", " + ((ActivityDetail) getActivity()).getImage().getLocation_city() : ""));
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    }
            });
        }else{
            LinearLayout dataTitle = v.findViewById(R.id.DETAIL_PLACE_TITLE);
            LinearLayout dataInfo = v.findViewById(R.id.DETAIL_PLACE_INFO);
            dataTitle.setVisibility(View.GONE);
            dataInfo.setVisibility(View.GONE);
        }
        // The camera section is shown only when the ISO value is non-null, and then the text shown
        // is the camera model.
        if(((ActivityDetail)getActivity()).getImage().getExif_iso() != null){
            camera.setText(((ActivityDetail)getActivity()).getImage().getExif_model());
        }else{
            LinearLayout dataTitle = v.findViewById(R.id.DETAIL_CAMERA_TITLE);
            LinearLayout dataInfo = v.findViewById(R.id.DETAIL_CAMERA_VIEW);
            dataTitle.setVisibility(View.GONE);
            dataInfo.setVisibility(View.GONE);
        }


        // Logs the click to both analytics services, starts a download that does not apply the
        // result as wallpaper, then updates the ad counter.
        ivDownload.setOnClickListener((View v1) -> {
            Bundle bundle = new Bundle();
            bundle.putString("Activity", ActivityDetail.class.getName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("Image Download".replace(" ", "_"), bundle);
            AppEventsLogger.newLogger(getActivity()).logEvent("Image Download", bundle);
            download(true, false);
            // The ad shows only when it has loaded and the stored counter is 0, and the counter
            // becomes 1; otherwise the counter goes up by one, so with a counter of 1 the next
            // click makes it 2 and no ad appears.
            if(interstitial != null && interstitial.isReady() && ((WallpaperApplication)getActivity().getApplication()).getPreferences().getAdsView() == 0) {
                ((WallpaperApplication)getActivity().getApplication()).getPreferences().setAdsView(1);
                interstitial.show();
            }else{
                ((WallpaperApplication)getActivity().getApplication()).getPreferences().setAdsView(((WallpaperApplication)getActivity().getApplication()).getPreferences().getAdsView() + 1);
            }
        });
        ivDelete.setOnClickListener((View v1) -> remove(true));
        // Toggles the favourite row in the user database: it is removed if present and inserted if
        // absent, then uiFavorites reads the database again to redraw the heart.
        ivLike.setOnClickListener((View v1) -> {
            Bundle bundle = new Bundle();
            bundle.putString("Activity", ActivityDetail.class.getName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("Image Favorite".replace(" ", "_"), bundle);
            AppEventsLogger.newLogger(getActivity()).logEvent("Image Favorite", bundle);
            if(((WallpaperApplication)getActivity().getApplication()).getDatabaseUserHandler().isImage(((ActivityDetail)getActivity()).getImage(), DatabaseUserHandler.ImageType.TYPE_FAVORITE)){
                ((WallpaperApplication)getActivity().getApplication()).getDatabaseUserHandler().removeImage(((ActivityDetail)getActivity()).getImage(), DatabaseUserHandler.ImageType.TYPE_FAVORITE);
            }else{
                ((WallpaperApplication)getActivity().getApplication()).getDatabaseUserHandler().insertImage(((ActivityDetail)getActivity()).getImage(), DatabaseUserHandler.ImageType.TYPE_FAVORITE);
            }
            uiFavorites();
        });
        // Shares plain text built from the image's raw address and a store link made of the
        // configured web prefix followed by this app's package name.
        ivShare.setOnClickListener((View v1) -> {
            Bundle bundle = new Bundle();
            bundle.putString("Activity", ActivityDetail.class.getName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("Image Share".replace(" ", "_"), bundle);
            AppEventsLogger.newLogger(getActivity()).logEvent("Image Share", bundle);
            ShareCompat.IntentBuilder
                    .from(getActivity())
                    .setChooserTitle(getString(R.string.menu_share))
                    .setType("text/plain")
                    .setText(getString(R.string.detail_share, ((ActivityDetail)getActivity()).getImage().getRaw(), getString(R.string.google_play_web_app) + getActivity().getPackageName()))
                    .startChooser();
        });
        // Passing true lets setAsWallpaper ask for missing permissions; the permission callbacks
        // call it again with false.
        buttonSetAs.setOnClickListener((View v1) -> {
            Bundle bundle = new Bundle();
            bundle.putString("Activity", ActivityDetail.class.getName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent("Image Set As".replace(" ", "_"), bundle);
            AppEventsLogger.newLogger(getActivity()).logEvent("Image Set As", bundle);
            setAsWallpaper(true);
        });

        // The preview uses the small image address and the avatar is cropped to a circle; neither
        // load writes anything to the wallpaper folder.
        Glide.with(getActivity()).load(Uri.parse(((ActivityDetail)getActivity()).getImage().getImageSmall())).into(image);
        Glide.with(getActivity()).load(Uri.parse(((ActivityDetail)getActivity()).getImage().getUser_medium())).apply(RequestOptions.circleCropTransform()).into(userImage);
        uiFavorites();
        // Download and delete icons are mutually exclusive, and which one shows follows whether a
        // TYPE_DOWNLOAD row exists for this image, not whether the file is on disk.
        if(((WallpaperApplication)getActivity().getApplication()).getDatabaseUserHandler().isImage(((ActivityDetail)getActivity()).getImage(), DatabaseUserHandler.ImageType.TYPE_DOWNLOAD)){
            ivDownload.setVisibility(View.GONE);
            ivDelete.setVisibility(View.VISIBLE);
        }else{
            ivDownload.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.GONE);
        }
        // The interstitial belongs to this view's lifetime: it is loaded here, reloaded after each
        // dismissal and destroyed in onDestroyView.
        interstitial = new MoPubInterstitial(getActivity(), "YOUR_MOPUB_AD_UNIT_ID");
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                Bundle bundle = new Bundle();
                bundle.putString("Activity", FragmentDetailMain.class.getName());
                bundle.putString("Type", "Start");
                bundle.putString("ContentType", "Ads");
                FirebaseAnalytics.getInstance(getActivity()).logEvent("Interstitial".replace(" ", "_"), bundle);
                AppEventsLogger.newLogger(getActivity()).logEvent("Interstitial", bundle);
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                Bundle bundle = new Bundle();
                bundle.putString("Activity", FragmentDetailMain.class.getName());
                bundle.putString("Type", "Start");
                bundle.putString("ContentType", "Ads");
                FirebaseAnalytics.getInstance(getActivity()).logEvent("Interstitial CLK".replace(" ", "_"), bundle);
                AppEventsLogger.newLogger(getActivity()).logEvent("Interstitial CLK", bundle);
            }

            // Loading again after each dismissal keeps an ad ready for the next time the counter
            // allows one.
            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                interstitial.load();
            }
        });
        interstitial.load();

        commandReceiver = new CommandReceiver();
        // Only broadcasts with action "dwnl_act" reach the receiver, and it is registered on the
        // activity, not on the application context.
        getActivity().registerReceiver(commandReceiver, new IntentFilter("dwnl_act"));

        return v;
    }

    /**
     * Turns progress broadcasts into dialog updates; it is an inner class, so it reads this
     * fragment's progressDialog and getString.
     */
    public class CommandReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread, so it can update the dialog directly; any failure, including a
         * missing dialog, is caught and the broadcast is dropped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String command = intent.getStringExtra("dwnl_cmd");
                // A missing command is mapped to the empty string because switching on a null
                // String throws; the empty string matches no case.
                switch (command == null ? "" : command) {
                    case "dwnl_cmd_dwnl":
                        int progress = intent.getIntExtra("dwnl_progress", 0);
                        int max = intent.getIntExtra("dwnl_max", 0);
                        intent.getStringExtra("dwnl_url");
                        // A max of -1 means the total is not known, so only the bytes received so
                        // far are shown; otherwise the text reads "received of total".
                        if (max == -1) {
                            progressDialog.setProgressNumberFormat(Utils.readableFileSize(progress));
                        } else {
                            progressDialog.setProgressNumberFormat(getString(R.string.detail_download_of, Utils.readableFileSize(progress), Utils.readableFileSize(max)));
                        }
                        progressDialog.setIndeterminate(false);
                        // The dialog max is 100, so progress is a percentage: with max 2,000,000
                        // and progress 500,000 this gives (100 / 2,000,000) × 500,000 = 25.
                        progressDialog.setProgress((int)((100d / (double)max) * (double)progress));
                        break;
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Tears down what onCreateView set up; all three steps share one try, so if an earlier step
     * throws, the later ones are skipped and the stack trace is printed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            interstitial.destroy();
            getActivity().unregisterReceiver(commandReceiver);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the favourite state from the database each time instead of caching it, so the icon
     * always matches the stored row.
     */
    private void uiFavorites(){
        if(((WallpaperApplication)getActivity().getApplication()).getDatabaseUserHandler().isImage(((ActivityDetail)getActivity()).getImage(), DatabaseUserHandler.ImageType.TYPE_FAVORITE)){
            ivLike.setImageResource(R.drawable.ic_like_on_black_24dp);
        }else{
            ivLike.setImageResource(R.drawable.ic_like_off_black_24dp);
        }
    }

    /**
     * Returns from the system write-settings screen whatever the result code, then retries
     * setAsWallpaper without prompting again; other codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case PERMISSIONS_WRITE_SETTINGS_WALLPAPER:
                setAsWallpaper(false);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Each storage request code resumes its own action with isRequest false, so if permission is
     * still denied the action returns without asking again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_SET_AS:
                setAsWallpaper(false);
                break;
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_REMOVE:
                remove(false);
                break;
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_DOWNLOAD:
                // downloadAndSetAs carries the setAs choice across the permission dialog, because
                // the callback has no other way to know whether the download was meant to be
                // applied as wallpaper.
                download(false, downloadAndSetAs);
                break;
        }
    }

    /**
     * Deletes the stored wallpaper file, drops its TYPE_DOWNLOAD row and swaps the delete icon
     * back to download; without storage permission it only asks, and only when isRequest is true.
     */
    private void remove(boolean isRequest){
        // step1 (check read/write storage permissions)
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if(isRequest) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE_REMOVE);
            }
            return;
        }
        try{
            // The file path comes from Storage for the current image, the same lookup download,
            // setAsWallpaper and mediaScan use, so all four agree on one location.
            File file = Storage.getPathWallpapers(getActivity(), ((ActivityDetail)getActivity()).getImage());
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            // A missing file is not an error here; the database row is still removed and the icons
            // still swap.
            if(file.exists()){
                file.delete();
            }
            ((WallpaperApplication)getActivity().getApplication()).getDatabaseUserHandler().removeImage(((ActivityDetail)getActivity()).getImage(), DatabaseUserHandler.ImageType.TYPE_DOWNLOAD);
            ivDownload.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Written only when a storage permission request is about to be made, and read only in the
     * matching permission callback.
     */
    private boolean downloadAndSetAs = false;
    /**
     * Downloads the current image at a size chosen from the screen height, records it in the
     * database, and applies it as wallpaper when setAs is true; an existing file is reused without
     * downloading again.
     */
    private void download(boolean isRequest, boolean setAs){
        // step1 (check read/write storage permissions)
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if(isRequest) {
                downloadAndSetAs = setAs;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE_DOWNLOAD);
            }
            return;
        }
        try{
            // step2 (create location path)
            File file = Storage.getPathWallpapers(getActivity(), ((ActivityDetail)getActivity()).getImage());
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            // An existing file skips the download entirely; it goes straight to setAs when asked,
            // and the download icon is not swapped here.
            if(file.exists()){
                if(setAs){
                    setAs(file.getAbsolutePath());
                }
                return;
            }
            // step3 (get device window size)
            final DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // step4 (create downloads class)
            final Download download = new Download(getContext());
            // step5 (show progress dialog)
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // Starts indeterminate with max 100; the receiver switches it to determinate when the
            // first progress broadcast arrives, and setCancelable(false) leaves the Cancel button
            // as the only way out.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.wait));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setIndeterminate(true);
            // Cancel only tells the Download object to stop; the worker thread then finishes, and
            // its final post dismisses the dialog.
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                    getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download.cancelDownload();
                        }
                    });
            progressDialog.show();
            // Held for the worker thread, which may outlive the screen's attachment.
            final ActivityDetail activity = (ActivityDetail) getActivity();
            // The worker reads the image through the activity captured above, because getActivity
            // may return null once the fragment is detached.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Utils.getFileName(activity.getImage());
                    // The path is looked up again and any file already there is deleted, so a
                    // failed or cancelled download does not leave a partial file counted as done.
                    File file = Storage.getPathWallpapers(activity, activity.getImage());
                    if(file.exists()){
                        file.delete();
                    }
                    // step6 (downloading)

                    if(download.download(activity.getImage().getImage(metrics.heightPixels), activity.getImage())) {
                        // step7 (add to local database)
                        ((WallpaperApplication) activity.getApplication()).getDatabaseUserHandler().insertImage(activity.getImage(), DatabaseUserHandler.ImageType.TYPE_DOWNLOAD);
                        // The database row is inserted on the worker thread before the UI post, so
                        // the icons and the stored state agree once the post runs.
                        final String path = file.getAbsolutePath();
                        // Both posts go through the same Handler in order, so the success post
                        // runs before the post that dismisses the dialog; each checks for a living
                        // activity first.
                        handler.post(() -> {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            ivDownload.setVisibility(View.GONE);
                            ivDelete.setVisibility(View.VISIBLE);
                            mediaScan(path);
                            if(setAs){
                                setAs(path);
                            }
                        });
                    }
                    // Runs on success and on failure alike, so the dialog always closes once the
                    // download attempt ends, unless the activity is gone or finishing.
                    handler.post(() -> {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // step8 (hide progress bar)
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    });
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies the downloaded file as wallpaper; if the file is missing it offers to download
     * first, and that path ends in setAs through download's setAs flag.
     */
    private void setAsWallpaper(boolean isRequest){
        // step1 (check read/write storage permissions)
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if(isRequest) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE_SET_AS);
            }
            // The write-settings prompt sits inside the missing-storage branch, so it is reached
            // only when storage permission is also missing, and only on Android M or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(getActivity()) && isRequest) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View view = inflater.inflate(R.layout.dialog_permission, null);
                    TextView version = view.findViewById(R.id.TOAST_VERSION);
                    version.setText("1.1.0");
                    Toast toast = new Toast(getActivity());
                    toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(view);
                    toast.show();
                    // Opens the system screen for modifying settings; its return is routed through
                    // request code 2 to onActivityResult.
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS), PERMISSIONS_WRITE_SETTINGS_WALLPAPER);
                }
            }
            return;
        }
        // step2 check if downloaded
        File file = Storage.getPathWallpapers(getActivity(), ((ActivityDetail)getActivity()).getImage());
        // Creates the wallpaper folder before checking for the file, so later writes into it do
        // not fail on a missing parent.
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        // Choosing OK calls download with both flags true, so permissions can be requested and the
        // wallpaper is applied once the download finishes.
        if(!file.exists()){
            new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle(getString(R.string.detail_set_wallpaper))
                    .setMessage(getString(R.string.detail_set_no_download))
                    .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> download(true, true))
                    .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {

                    }).show();
            return;
        }
        // Reached only with storage permission granted and the file present.
        setAs(file.getAbsolutePath());
    }

    /**
     * Lets the user pick home, lock, or both screens on Android N and later; older versions get
     * one confirmation dialog instead.
     */
    private void setAs(String path){
        // The setBitmap overload that takes a screen flag exists only from API level 24, which is
        // N, so earlier versions go through setAsOldVersion.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            setAsOldVersion(path);
            return;
        }
        // List order fixes the index passed as which: 0 is home, 1 is lock and 2 is both, matching
        // the switch below.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.list_dialog_item);
        adapter.add(getString(R.string.detail_detail_set_home_screen));
        adapter.add(getString(R.string.detail_detail_set_lock_screen));
        adapter.add(getString(R.string.detail_detail_set_home_lock_screen));

        // Create and show the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(getActivity(),
                R.style.AlertDialogTheme)
                .setTitle(getString(R.string.detail_set_wallpaper))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        try {
                            // Decodes the whole file at full size in ARGB_8888, four bytes per
                            // pixel, on the main thread when the list item is tapped.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                            // Index 0 passes FLAG_SYSTEM and index 1 passes FLAG_LOCK, both with
                            // backup turned off; index 2 uses the plain overload, which sets home
                            // and lock together.
                            switch (which) {
                                case 0:
                                    wallpaperManager.setBitmap(bitmap, null, false, WallpaperManager.FLAG_SYSTEM);
                                    break;
                                case 1:
                                    wallpaperManager.setBitmap(bitmap, null, false, WallpaperManager.FLAG_LOCK);
                                    break;
                                case 2:
                                    // Any other index matches no case, so nothing is set, but the
                                    // ad counter below still changes.
                                    wallpaperManager.setBitmap(bitmap);
                                    break;
                            }
                            // Same ad rule as the download button: shown only when the counter is
                            // 0 and an ad is ready, otherwise the counter grows by one.
                            if(interstitial != null && interstitial.isReady() && ((WallpaperApplication)getActivity().getApplication()).getPreferences().getAdsView() == 0) {
                                ((WallpaperApplication)getActivity().getApplication()).getPreferences().setAdsView(1);
                                interstitial.show();
                            }else{
                                ((WallpaperApplication)getActivity().getApplication()).getPreferences().setAdsView(((WallpaperApplication)getActivity().getApplication()).getPreferences().getAdsView() + 1);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    /**
     * Asks for confirmation, then sets the decoded file as the single system wallpaper; this path
     * never touches the ad counter.
     */
    private void setAsOldVersion(String path){
        // Create and show the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(getActivity(),
                R.style.AlertDialogTheme)
                .setTitle(getString(R.string.detail_set_wallpaper))
                .setMessage(getString(R.string.detail_set_message))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                            // Decoding and setting share one try, so an unreadable file or a
                            // refused wallpaper change is only printed, with nothing shown to the
                            // user.
                            WallpaperManager.getInstance(getActivity()).setBitmap(bitmap);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {

                })
                .show();
    }

    /**
     * Makes sure the file sits in the wallpaper folder, then asks the media scanner to index that
     * folder after 400 ms.
     */
    private void mediaScan(String path){
        try {
            // The target is looked up again from the current image, so path and target are equal
            // when called from download, and no copy is made.
            File file = Storage.getPathWallpapers(getActivity(), ((ActivityDetail)getActivity()).getImage());
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            // A file already in place is not copied onto itself.
            if (!file.getAbsolutePath().equals(path)) {
                // copyFileToDirectory keeps the source file's name, so the copy lands under that
                // name in the target's folder.
                FileUtils.copyFileToDirectory(new File(path), file.getParentFile());
            }
            // The broadcast is delayed by 400 ms and skipped if the activity is gone or finishing
            // by then; it names the folder, not the single file.
            handler.postDelayed(() -> {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                Uri contentUri = Uri.fromFile(file.getParentFile());
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(contentUri);
                getActivity().sendBroadcast(scanIntent);
            }, 400);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
