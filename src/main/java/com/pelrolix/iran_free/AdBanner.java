package com.pelrolix.iran_free;

import android.app.Activity;
import android.widget.FrameLayout;

import ads.BannerAd;
import app.ads.helper.AdManager;

/**
 * A screen's banner and interstitial calls on the shared AdManager.
 */
public class AdBanner {
    /**
     * The manager of the last AdBanner made, so close() need not call getInstance, which would
     * take back the permission it gives.
     */
    private static AdManager shared;
    private final AdManager manager;

    public AdBanner(AdManager manager) {
        this.manager = manager;
        // Each new AdBanner replaces the manager that close() uses, so the most recent one wins.
        shared = manager;
    }

    public BannerAd createBanner(FrameLayout container, Activity activity) {
        return manager.loadBanner(container, activity);
    }

    /** Coming back from the wallpaper chooser may show the interstitial. */
    public void onWallpaperStart() {
        manager.allowInterstitial();
    }

    /** The screen returned to shows the interstitial that was allowed. */
    public void onResume(Activity activity) {
        manager.showInterstitial(activity);
    }

    public static AdBanner create(FrameLayout container, Activity activity, int testId) {
        // Going through the constructor also sets shared for close().
        AdBanner banner = new AdBanner(AdManager.getInstance(activity));
        banner.manager.loadAdaptiveBanner(container, activity, testId);
        return banner;
    }

    /** Leaving a screen allows one interstitial on the screen returned to. */
    public static void close() {
        // An AdBanner must have been created first, because shared is null until then.
        shared.allowInterstitial();
    }
}
