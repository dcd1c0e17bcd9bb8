package com.pelrolix.iran_free;

import android.app.Activity;
import android.os.Bundle;

import ads.BannerAd;
import app.ads.helper.AdManager;

/**
 * Base of the app's screens: holds the shared ad manager and the banners a screen loads.
 */
public class BaseActivity extends Activity {
    protected AdManager adManager;
    protected AdBanner adBanner;
    protected BannerAd bannerAd;
    protected BannerAd adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adManager = AdManager.getInstance(this);
        // Creating the AdBanner also makes this manager the one AdBanner.close() uses.
        adBanner = new AdBanner(adManager);
    }
}
