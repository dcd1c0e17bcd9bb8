/*
 * Runs one wallpaper service through its lifecycle under Robolectric, in the order the window
 * system would: create the engine, attach it, create its surface, show it, touch it, hide it, then
 * change a setting. Each step relies on the state the previous ones left, and most checks read
 * static fields (Settings, LiveBraveTo.mirrored, LWPService2.prefsChanged) or the queues of
 * Robolectric's application and notification shadows. The printed lines only report the state
 * reached; the assertions decide pass or fail.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import app.braveto.LiveBraveTo;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {

    @Test
    public void startsTheWallpaper() throws Exception {
        // With native loading off, starting the libGDX application on the JVM does not try to load
        // libGDX's native libraries.
        GdxNativesLoader.disableNativesLoading = true;
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("alwp_flag3d.450", 0);
        // Both options are on before the service is set up, so the notification is expected to be
        // posted once the surface exists; the last step turns the notification option off again.
        prefs.edit().putBoolean("keynotificationoption", true).putBoolean("keyblowoption", true).commit();
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        LWPService2 service = Robolectric.setupService(LWPService2.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        // The window system attaches each engine before its surface exists. Robolectric cannot
        // (its WallpaperManager shadow needs classes newer than SDK 35): a bare, non-preview one.
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object u = f.get(null);
        // allocateInstance builds the wrapper without running any constructor, so its fields keep
        // their zero and null defaults; the engine only gets a non-null mIWallpaperEngine.
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", u.getClass().getMethod("allocateInstance", Class.class)
                .invoke(u, Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper")));
        // libGDX's engine calls onCreateApplication when the first surface is created.
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        assertNotNull(service.wallpaper);
        System.out.println("LWPService2 created: " + prefs.getAll().size() + " settings in alwp_flag3d.450, background "
                + Settings.selectedBackground);
        // The shadow returns the notification currently posted under id 1, the same id whose
        // removal the last assertion checks.
        Notification n = shadowOf(nm).getNotification(1);
        // getSavedIntent gives the Intent that was wrapped in the PendingIntent, which shows the
        // notification's target.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Settings.class.getName(), open.getComponent().getClassName());
        System.out.println("notification 1 \"" + n.extras.getString(Notification.EXTRA_TEXT) + "\" opens " + open.getComponent().getShortClassName());

        engine.onVisibilityChanged(true);
        assertTrue(service.wallpaper.engineVisible);
        // getNextStartedService takes the oldest entry from the shadow's queue of started
        // services.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BOService.class.getName(), started.getComponent().getClassName());
        System.out.println("shown: LiveBraveTo active, started " + started.getComponent().getShortClassName());

        Settings.musicOn = false;
        // mirrored is static and may hold any value here, so the test compares with its value
        // before the taps rather than with a fixed one.
        boolean mirrored = LiveBraveTo.mirrored;
        // Down at 0 ms, up at 30 ms and a second down at 120 ms, all at (100, 100): a second touch
        // 120 ms after the first, which is expected to count as a double tap and flip mirrored
        // once.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(!mirrored, LiveBraveTo.mirrored);
        System.out.println("double tap: mirrored " + mirrored + " -> " + LiveBraveTo.mirrored);

        engine.onVisibilityChanged(false);
        assertFalse(service.wallpaper.engineVisible);
        // Each getNextStoppedService call takes the next entry from the shadow's queue, so the two
        // calls name two services stopped when the engine is hidden.
        System.out.println("hidden: stopped " + shadowOf(app).getNextStoppedService().getComponent().getShortClassName()
                + " and " + shadowOf(app).getNextStoppedService().getComponent().getShortClassName());

        // Reset first, so a true value afterwards can only come from the commit below reaching the
        // service's change handling.
        LWPService2.prefsChanged = false;
        prefs.edit().putBoolean("keynotificationoption", false).commit();
        assertTrue(LWPService2.prefsChanged);
        assertNull(shadowOf(nm).getNotification(1));
        System.out.println("notification setting off: prefsChanged, notification 1 removed");
    }
}
