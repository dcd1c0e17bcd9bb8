/*
 * Exercises AdManager: how often an interstitial appears on returning to the FlagStart menu, the
 * shouldShowNow counter, the load, permission and show handshake with its one-minute gap, and the
 * noAd switch. AdManager keeps static state (instance, adCounter, noAd), so each test resets that
 * state by reflection or restores it in a finally block. Shows are not read from AdManager
 * directly. They are counted from the log lines it writes under its tag.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ads.BannerAd;
import app.ads.helper.AdManager;
import app.braveto.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static void idle() {
        // Runs the work queued on the main looper, so posted callbacks such as ad loads finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Interstitials shown, as AdManager logs them. */
    private static int shows() {
        // Counts every matching entry logged so far in the test, so the total is cumulative: it
        // stays at 1 across both rounds only if the second return shows nothing.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("_APPCO_ADMOB_"))
            if (item.msg.endsWith("iAd show is called")) count++;
        return count;
    }

    @Test
    public void backFromScreenShowsInterstitialOnMenuOnceAMinute() throws Exception {
        // The shared manager outlives a test in this JVM; start from none, as the app does.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the target, as the field is static; the second clears the shared
        // instance.
        instance.set(null, null);

        ActivityController<FlagStart> menu = Robolectric.buildActivity(FlagStart.class).setup();
        idle();
        // Both rounds run within the same wall-clock minute, so the second return falls inside the
        // one-minute gap.
        for (int round = 0; round < 2; round++) {
            menu.pause();
            ActivityController<FlagColor> color = Robolectric.buildActivity(FlagColor.class).setup();
            idle();
            // The colour screen puts the banner as the first child of its ad frame.
            assertTrue(((ViewGroup) color.get().findViewById(ViewIds.adFrame)).getChildAt(0) instanceof BannerAd);
            color.get().onBackPressed();
            // The colour screen is torn down before the menu resumes, in the order a back
            // navigation gives.
            color.pause().stop().destroy();
            menu.resume();
            idle();
            // The first return shows it; the second, within a minute, does not.
            assertEquals(1, shows());
        }
    }

    @Test
    public void shouldShowNowOnThirdCallThenEveryFifth() throws Exception {
        // The counter is process-wide and screens advance it; count from the start.
        Field counter = AdManager.class.getDeclaredField("adCounter");
        counter.setAccessible(true);
        // Screens advance the static counter, so it starts from 0 here.
        counter.setInt(null, 0);
        StringBuilder calls = new StringBuilder();
        // Thirteen calls give true at the 3rd, 8th and 13th, which is the pattern the string
        // spells out.
        for (int i = 0; i < 13; i++) calls.append(AdManager.shouldShowNow() ? 'T' : '-');
        assertEquals("--T----T----T", calls.toString());
    }

    @Test
    public void showNeedsLoadedAdAndPermissionOnceAMinute() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager manager = new AdManager(activity);
        assertTrue(manager.allowInterstitial());
        // No ad yet: the show only loads and takes the permission back.
        assertFalse(manager.showInterstitial(activity));
        idle();
        // After idle the ad has loaded, but the first show took the permission back, so without a
        // new allowInterstitial this show still fails.
        assertFalse(manager.showInterstitial(activity));
        assertTrue(manager.allowInterstitial());
        assertTrue(manager.showInterstitial(activity));
        idle();
        // Inside the minute after a show, allowInterstitial refuses and the show that follows
        // fails.
        assertFalse(manager.allowInterstitial());
        assertFalse(manager.showInterstitial(activity));
        // A minute later (the clock set back, as it cannot be advanced here) the ad loaded at the
        // impression shows.
        Field last = AdManager.class.getDeclaredField("lastShownMillis");
        last.setAccessible(true);
        // Sets the last show exactly 60000 ms back, which is enough for the gap to count as
        // passed.
        last.setLong(manager, System.currentTimeMillis() - 60000);
        assertTrue(manager.allowInterstitial());
        assertTrue(manager.showInterstitial(activity));
    }

    @Test
    public void noAdHidesContainerAndLoadsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // noAd is static, so the finally block turns it off again for later tests in this JVM.
        AdManager.noAd = true;
        try {
            AdManager manager = new AdManager(activity);
            // With noAd set, no banner is returned, the container is hidden and left empty, and
            // interstitials are refused.
            assertNull(manager.loadBanner(container, activity));
            assertEquals(View.GONE, container.getVisibility());
            assertEquals(0, container.getChildCount());
            assertFalse(manager.allowInterstitial());
        } finally {
            AdManager.noAd = false;
        }
    }
}
