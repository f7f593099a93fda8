/*
 * Stand-in for the MoPub ad SDK (an ad service, not rebuilt here): only the members the app calls.
 * It never has an ad to show.
 */
package com.mopub.common.privacy;

public interface PersonalInfoManager {
    boolean shouldShowConsentDialog();

    void loadConsentDialog(ConsentDialogListener listener);

    boolean showConsentDialog();
}
