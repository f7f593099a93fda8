/*
 * Shows the About screen: fills in the version text, applies the application's Roboto typefaces to
 * each label and button, and wires two buttons. Each button first logs a named event to Firebase
 * Analytics and the Facebook app-event logger, with the fragment class as a parameter. Then it
 * either opens the privacy policy URL in a browser or swaps the attributions list into the main
 * fragment container with a back-stack entry, so Back returns here.
 */
package ru.tallatix.wallpaper_qhd.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import ru.tallatix.wallpaper_qhd.R;
import ru.tallatix.wallpaper_qhd.WallpaperApplication;
import ru.tallatix.wallpaper_qhd.activity.ActivityMain;

public class FragmentAbout extends Fragment {
    /**
     * The arguments bundle is empty; the fragment is built through its no-argument constructor,
     * which the system also uses to recreate it.
     */
    public static FragmentAbout newInstance() {
        Bundle args = new Bundle();
        FragmentAbout fragment = new FragmentAbout();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Assumes the host is ActivityMain; the title, cleared subtitle and burger icon mark this
        // as a top-level screen, unlike the arrow that attributions shows.
        getActivity().setTitle(R.string.menu_about);
        ((ActivityMain) getActivity()).getToolbar().setSubtitle(null);
        ((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.BURGER);

        TextView about_version = view.findViewById(R.id.ABOUT_VERSION);
        TextView about_developer = view.findViewById(R.id.ABOUT_DEVELOPER);
        TextView about_site = view.findViewById(R.id.ABOUT_SITE);
        TextView about_credit = view.findViewById(R.id.ABOUT_CREDIT);
        TextView about_credit_text = view.findViewById(R.id.ABOUT_CREDIT_TEXT);
        Button about_terms = view.findViewById(R.id.ABOUT_TERMS);
        Button about_attributions = view.findViewById(R.id.ABOUT_ATTRIBUTIONS);

        // The version text is passed as the format argument of the about_version string resource.
        about_version.setText(getString(R.string.about_version, "1.1.0"));

        // Each call fetches the shared font holder from WallpaperApplication; the medium weight
        // goes to the credit heading and the two buttons.
        about_version.setTypeface(((WallpaperApplication) getActivity().getApplication()).getFonts().getRobotoRegular());
        about_developer.setTypeface(((WallpaperApplication) getActivity().getApplication()).getFonts().getRobotoRegular());
        about_site.setTypeface(((WallpaperApplication) getActivity().getApplication()).getFonts().getRobotoRegular());
        about_credit.setTypeface(((WallpaperApplication) getActivity().getApplication()).getFonts().getRobotoMedium());
        about_credit_text.setTypeface(((WallpaperApplication) getActivity().getApplication()).getFonts().getRobotoRegular());
        about_terms.setTypeface(((WallpaperApplication) getActivity().getApplication()).getFonts().getRobotoMedium());
        about_attributions.setTypeface(((WallpaperApplication) getActivity().getApplication()).getFonts().getRobotoMedium());

        about_terms.setOnClickListener(v -> {
            String title = "About: Terms";
            Bundle params = new Bundle();
            params.putString("activity", FragmentAbout.class.getName());
            // Spaces in the Firebase event name become underscores, giving "About:_Terms", while
            // the Facebook logger receives the title unchanged.
            FirebaseAnalytics.getInstance(getActivity()).logEvent(title.replace(" ", "_"), params);
            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            logger.logEvent(title, params);
            // The URL comes from a string resource and opens in whatever app handles ACTION_VIEW.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_privacy_policy)));
            startActivity(browserIntent);
        });

        about_attributions.setOnClickListener(v -> {
            String title = "About: Cooperation";
            Bundle params = new Bundle();
            params.putString("activity", FragmentAbout.class.getName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent(title.replace(" ", "_"), params);
            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            logger.logEvent(title, params);
            // commitAllowingStateLoss lets the swap go through even after the activity saved its
            // state; the tag and the back-stack name are both "f_attributions".
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.MAIN_FRAGMENT, FragmentAttributions.newInstance(), "f_attributions")
                    .addToBackStack("f_attributions")
                    .commitAllowingStateLoss();
        });

        return view;
    }
}
