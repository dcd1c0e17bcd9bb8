/*
 * Runs the app's banner and interstitial ads. The constructor starts SDK initialization, and its
 * completion callback starts the first interstitial load. getInstance hands out one shared
 * instance and clears the show permission on every call. Showing an interstitial needs three calls
 * in order: getInstance, then allowInterstitial (which enforces a 60-second gap since the last
 * show), then showInterstitial, which uses up the loaded ad and the permission and loads the next
 * ad once an impression is reported. Banners are built on demand, sized to their container width,
 * while noAd skips initialization, loading and banners and makes allowInterstitial refuse.
 */
package app.ads.helper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;

import ads.BannerAd;
import ads.BannerSize;
import ads.FullScreenCallback;
import ads.LoadError;
import ads.RequestConfig;
import fullpage.FullPageAd;
import fullpage.FullPageLoadCallback;

public class AdManager {

    /**
     * Shared instance, created lazily by getInstance; the constructor is public, so other
     * instances can still exist.
     */
    private static AdManager instance;
    /**
     * Static call counter used only by shouldShowNow; it grows on every call and is never reset.
     */
    private static int adCounter = 0;
    /**
     * The loaded interstitial ready to show, or null when none is loaded or it has just been
     * shown.
     */
    private FullPageAd interstitialAd;
    /**
     * interstitialLoading is true while a load request is in flight and blocks duplicate loads;
     * interstitialAllowed is the one-shot permission set by allowInterstitial and cleared by
     * getInstance and showInterstitial.
     */
    private boolean interstitialLoading, interstitialAllowed;
    /**
     * Time of the last show call in milliseconds; it starts at 0, so the first allowInterstitial
     * sees a very large interval and passes the 60-second check.
     */
    private long lastShownMillis;

    /**
     * When true before the first AdManager is built, SDK initialization is skipped entirely; it is
     * also checked by loadInterstitial, allowInterstitial and loadAdaptiveBanner.
     */
    public static boolean noAd = false;

    /**
     * Returns true on the third call and on every fifth call after it
     */
    public static boolean shouldShowNow() {
        // Example: counter values 2, 7 and 12 give true, that is the 3rd, 8th and 13th calls.
        return adCounter++ % 5 == 2;
    }

    /**
     * The first interstitial load happens only in the initialization callback, so a
     * showInterstitial call before then finds no ad and starts its own load.
     */
    public AdManager(Context context) {
        if (noAd) {
            Log.i("_APPCO_ADMOB_", "!!!!!! NO_AD flag is ON !!!!!!");
            return;
        }
        Log.i("_APPCO_ADMOB_", ">>>>>>> APP ID  : ca-app-pub-0000000000000000~0000000000");
        Log.i("_APPCO_ADMOB_", ">>>>>>> BANNER  : ca-app-pub-0000000000000000/1111111111");
        Log.i("_APPCO_ADMOB_", ">>>>>>> FULLPAGE: ca-app-pub-0000000000000000/2222222222");
        Log.i("_APPCO_ADMOB_", ">>>>>>> REWARD: no_use");

        MobileAds.a(context, new adinit.InitListener() {
            @Override
            public void onInitialized(adinit.InitStatus initializationStatus) {
                Log.i("_APPCO_ADMOB_", "ADMOB Init completed!");
                // Uses the context given to the constructor, which through getInstance is the
                // first caller's context.
                loadInterstitial(context);
            }
        });
    }

    /**
     * Computes an adaptive banner size from the container width in density-independent pixels;
     * example: 1080 px at density 2.625 gives 411.43 dp, truncated to 411 by the int cast.
     */
    private BannerSize buildAdaptiveSize(ViewGroup container, Display display, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float density = metrics.density;
        float containerWidthPx = container.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (containerWidthPx == 0) {
            containerWidthPx = metrics.widthPixels;
        }

        float widthDp = (containerWidthPx / density);
        // The logged width is in pixels, before the dp conversion.
        Log.i("_APPCO_ADMOB_", "ADAPTIVE_AD width: " + containerWidthPx);

        return BannerSize.forWidth(context, (int) widthDp);
    }

    /**
     * Returns the shared instance and resets iAdAllow
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        // Every call revokes show permission, even on an existing instance, so allowInterstitial
        // must come after the last getInstance call and before showInterstitial.
        instance.interstitialAllowed = false;
        Log.i("_APPCO_ADMOB_", ">>>>>> ADMOB getInstance(), reset iAdAllow to false");
        return instance;
    }

    private void loadInterstitial(Context context) {
        if (noAd) return;
        String message;
        // Returns without loading when an ad is already held or a request is in flight, so at most
        // one interstitial is loaded or pending at a time.
        if (interstitialAd != null) {
            message = "INTERSTITIAL_AD loadInterstitial(): iAd!=null, return";
        } else if (interstitialLoading) {
            message = "INTERSTITIAL_AD loadInterstitial(): iAdLoading true, return";
        } else {
            // Set before the request so a second call during loading is refused.
            interstitialLoading = true;
            FullPageAd.load(context, "ca-app-pub-0000000000000000/2222222222", new RequestConfig.Builder().build(), new FullPageLoadCallback<FullPageAd>() {
                @Override
                public void onFailed(LoadError e) {
                    // A failure clears the flag so the next loadInterstitial call can retry;
                    // nothing here schedules a retry.
                    interstitialAd = null;
                    interstitialLoading = false;
                    Log.i("_APPCO_ADMOB_", "INTERSTITIAL_AD loadInterstitial(): iAd onAdFailedToLoad - " + e.getCode() + ",iAdLoading=" + interstitialLoading);
                }

                @Override
                public void onLoaded(FullPageAd o) {
                    // The new ad becomes available to showInterstitial.
                    interstitialAd = o;
                    interstitialLoading = false;
                    Log.i("_APPCO_ADMOB_", "INTERSTITIAL_AD loadInterstitial(): iAd onAdLoaded - " + o.hashCode() + ",iAdLoading=" + interstitialLoading);
                }
            });
            message = "INTERSTITIAL_AD loadInterstitial(): iAd load is called - ca-app-pub-0000000000000000/2222222222";
        }
        Log.i("_APPCO_ADMOB_", message);
    }

    public boolean allowInterstitial() {
        if (noAd) return false;
        // interval is in milliseconds and 60000 ms is one minute; example: a show 45 s ago gives
        // 45000 and is refused.
        long now = System.currentTimeMillis();
        long interval = now - lastShownMillis;
        Log.i("_APPCO_ADMOB_", "INTERSTITIAL_AD last ad shown [" + interval + "] sec ago.");

        if (interval < 60000) {
            Log.i("_APPCO_ADMOB_","INTERSTITIAL_AD allowInterstitial(): interval(" + interval + ") less than IAD_INTERVAL(60000), not allow!");
            return false;
        }
        // Granting permission does not check that an ad is loaded; showInterstitial does that.
        interstitialAllowed = true;
        Log.i("_APPCO_ADMOB_", "INTERSTITIAL_AD allowInterstitial() iAdAllow is true now");
        return true;
    }

    public BannerAd loadBanner(ViewGroup container, Context context) {
        // Delegates with testID 0.
        return loadAdaptiveBanner(container, context, 0);
    }

    /**
     * Replaces the container's children with a new banner, sizes it, reserves its height and
     * starts loading. The context must be an Activity because the display is read from its window
     * manager; any exception, a failed cast included, returns null, possibly after the banner was
     * already added.
     */
    public BannerAd loadAdaptiveBanner(ViewGroup container, Context context, int testID) {
        try {
            if (noAd) {
                // With noAd the container is hidden so it takes no layout space.
                container.setVisibility(View.GONE);
                return null;
            }
            final BannerAd banner = new BannerAd(context);
            banner.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
            // The banner is added before sizing, but the size uses the container's current width,
            // which is 0 before first layout and then falls back to the screen width.
            container.removeAllViews();
            container.addView(banner);
            BannerSize size = buildAdaptiveSize(container, ((Activity) context).getWindowManager().getDefaultDisplay(), context);
            banner.setAdSize(size);

            // set the container's minimum height to the banner height
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Converts the banner height from dp to px with the display density.
            container.setMinimumHeight(Math.round(size.getHeight() * dm.density));
            Log.i("_APPCO_ADMOB_", "ADAPTIVE_AD set Ad size=" + size.getWidth() + "x" + size.getHeight());

            // Each listener callback only logs after the default handling.
            banner.setAdListener( new ads.BannerListener() {
                @Override
                public void onClosed() {
                    super.onClosed();
                    Log.i("_APPCO_ADMOB_", "ADAPTIVE_AD onAdClosed()");
                }

                @Override
                public void onFailedToLoad(LoadError error) {
                    super.onFailedToLoad(error);
                    Log.i("_APPCO_ADMOB_", "ADAPTIVE_AD onAdFailedToLoad() code=" + error.getCode());
                }

                @Override
                public void onImpression() {
                    super.onImpression();
                    Log.i("_APPCO_ADMOB_", "ADAPTIVE_AD onAdImpression()");
                }

                @Override
                public void onLoaded() {
                    super.onLoaded();
                    Log.i("_APPCO_ADMOB_", "ADAPTIVE_AD onAdLoaded() ID: " + banner.getAdUnitId());
                }

                @Override
                public void onClicked() {
                    super.onClicked();
                    Log.i("_APPCO_ADMOB_", "ADAPTIVE_AD onAdClicked()");
                }

                @Override
                public void onOpened() {
                    super.onOpened();
                    Log.i("_APPCO_ADMOB_", "ADAPTIVE_AD onAdOpened()");
                }
            } );

            RequestConfig adRequest;
            if (testID != 0) {
                RequestConfig.Builder builder = new RequestConfig.Builder();
                adRequest = builder.build();
            } else {
                RequestConfig.Builder builder = new RequestConfig.Builder();
                adRequest = builder.build();
            }
            // Start loading the ad.
            banner.load(adRequest);
            Log.i("_APPCO_ADMOB_", "ADAPTIVE_AD load ID: " + banner.getAdUnitId());
            // The banner is returned while its load is still pending.
            return banner;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows only when an ad is loaded and allowInterstitial granted permission since the last
     * reset; each show consumes that permission.
     */
    public boolean showInterstitial(Activity activity) {
        // Example: the first call after startup with no ad returns false and requests one; a later
        // call made after allowInterstitial shows it.
        if (interstitialAd == null) {
            Log.i("_APPCO_ADMOB_", "INTERSTITIAL_AD showInterstitial(): iAd not yet loaded, load it and return!");
            // A missing ad starts a load and also revokes permission, so a later call needs a
            // fresh allowInterstitial.
            loadInterstitial(activity);
            interstitialAllowed = false;
            return false;
        }

        // Reached only with a loaded ad; without permission the ad stays loaded for a later call.
        if (!interstitialAllowed) {
            Log.i("_APPCO_ADMOB_", "INTERSTITIAL_AD showInterstitial(): iAdAllow false, just return!");
            return false;
        }
        // --- iAdAllow == true
        interstitialAd.setCallback(new FullScreenCallback() {
            @Override
            public void onDismissed() {
                super.onDismissed();
                Log.i("_APPCO_ADMOB_", "INTERSTITIAL_AD showInterstitial(): iAd onAdDismissedFullScreenContent");
            }

            @Override
            public void onFailedToShow(ads.AdFailure adError) {
                super.onFailedToShow(adError);
                Log.i("_APPCO_ADMOB_", "INTERSTITIAL_AD showInterstitial(): iAd onAdFailedToShowFullScreenContent - " + adError.getCode());
            }

            @Override
            public void onImpression() {
                super.onImpression();
                Log.i("_APPCO_ADMOB_", "INTERSTITIAL_AD showInterstitial(): iAd onAdImpression, load next iAd");
                // This load can proceed because interstitialAd was already cleared after show(); a
                // load still in flight makes it return early.
                loadInterstitial(activity);
            }

            @Override
            public void onShowed() {
                super.onShowed();
                interstitialAd = null;
                Log.i("_APPCO_ADMOB_", "INTERSTITIAL_AD showInterstitial(): iAd onAdShowedFullScreenContent");
            }
        });
        interstitialAd.show(activity);
        // Cleared right after show() so the same ad is never shown twice and loadInterstitial can
        // fetch another.
        interstitialAd = null;
        // Starts the 60-second gap checked by allowInterstitial, measured from the show call and
        // not from dismissal.
        lastShownMillis = System.currentTimeMillis();
        interstitialAllowed = false;
        Log.i("_APPCO_ADMOB_", "INTERSTITIAL_AD showInterstitial(): iAd show is called");
        return true;
    }
}
