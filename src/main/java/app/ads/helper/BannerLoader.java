package app.ads.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.braveto.ViewIds;

public class BannerLoader {

    /**
     * Loads a banner into the screen's adContainer and returns the banner view, null when no ad is
     * shown.
     */
    public static View create(Activity activity) {
        // The cast requires the layout's adContainer to be a ViewGroup, or it throws.
        return AdManager.getInstance(activity).loadBanner((ViewGroup) activity.findViewById(ViewIds.adContainer), activity);
    }
}
