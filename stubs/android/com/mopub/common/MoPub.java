/*
 * Stand-in for the MoPub ad SDK (an ad service, not rebuilt here): only the members the app calls.
 * It never has an ad to show.
 */
package com.mopub.common;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    /**
     * No consent manager: nothing is collected, so no consent dialog is needed.
     */
    public static PersonalInfoManager getPersonalInformationManager() {
        return null;
    }
}
