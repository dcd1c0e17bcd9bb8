/*
 * Runs the flag as a libGDX live wallpaper. On creation the service writes preference defaults,
 * registers itself for changes and loads every setting into Settings' static fields. Only then
 * does it build LiveBraveTo and hand it to libGDX. Each later change reloads the changed key into
 * Settings and raises prefsChanged for the scene. The notification follows
 * Settings.notificationEnabled: it is refreshed at creation, on a change of keynotificationoption,
 * and each time an engine becomes visible. Every FlagEngine the system asks for passes touches and
 * visibility to the one shared wallpaper object.
 */
package com.pelrolix.iran_free;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

import app.braveto.LiveBraveTo;
import app.braveto.R;
import app.braveto.StringIds;
import app.braveto.StyleIds;

/**
 * The live wallpaper: LiveBraveTo drawn by libGDX on the wallpaper surface, with the settings of
 * "alwp_flag3d.450" shared with Flag3D and Settings.
 */
public class LWPService2 extends AndroidLiveWallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {
    // Set when a setting changes; LiveBraveTo rebuilds its scene on the next resume and clears it.
    public static boolean prefsChanged = false;

    LiveBraveTo wallpaper;

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        // With readAgain false, the defaults from the XML are written only once per preference
        // file. This must run before loadPreferences so that a first start already sees every
        // default.
        PreferenceManager.setDefaultValues(this, "alwp_flag3d.450", MODE_PRIVATE, StyleIds.preferences, false);
        SharedPreferences prefs = getSharedPreferences("alwp_flag3d.450", MODE_PRIVATE);
        // The service itself is the listener; onDestroy removes it again under the same file name.
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Called with a null key here, unlike the single changed key passed in
        // onSharedPreferenceChanged.
        Settings.loadPreferences(prefs, this, null);
        wallpaper = new LiveBraveTo(this);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useGL20 = false;
        config.useCompass = false;
        config.useWakelock = false;
        // libGDX registers no accelerometer listener of its own; LiveBraveTo reads shakes through
        // its own SensorManager listener.
        config.useAccelerometer = false;
        // LiveBraveTo reads the touches itself, through FlagEngine.onTouchEvent.
        config.getTouchEventsForLiveWallpaper = true;
        // Hands LiveBraveTo to libGDX as the application it runs, with the options above.
        initialize(wallpaper, config);
        updateNotification();
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // A new engine per request, for example a preview and the home screen; all of them share
        // the wallpaper field.
        return new FlagEngine();
    }

    @Override
    public void onDestroy() {
        getSharedPreferences("alwp_flag3d.450", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Settings.loadPreferences(prefs, this, key);
        // Raised for every key, whether or not the scene uses it.
        prefsChanged = true;
        // Of all the keys, only the notification option reposts or removes the notification.
        if ("keynotificationoption".equals(key)) updateNotification();
    }

    /** Posts notification id 1, opening Settings, while notificationEnabled; else removes it. */
    void updateNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (!Settings.notificationEnabled) {
            // Uses the same id as notify below; cancelling when nothing is posted has no effect.
            nm.cancel(1);
            return;
        }
        Intent intent = new Intent(this, Settings.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. FLAG_IMMUTABLE
        // declares its mutability, which newer Android versions require.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist from API 26 on; creating the same channel id again keeps one channel,
            // and low importance posts it without sound.
            nm.createNotificationChannel(new NotificationChannel("wallpaper",
                    getString(R.string.wallpaper_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "wallpaper");
        } else {
            builder = new Notification.Builder(this);
        }
        // Ongoing, so the user cannot swipe it away; only cancel(1) removes it.
        builder.setSmallIcon(android.R.drawable.ic_menu_preferences)
                .setContentTitle(getString(StringIds.app_name))
                .setContentText(getString(R.string.wallpaper_notification_text))
                .setContentIntent(pi)
                .setOngoing(true);
        nm.notify(1, builder.build());
    }

    /** libGDX's engine, also handing touches and visibility to LiveBraveTo. */
    class FlagEngine extends AndroidWallpaperEngine {
        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // libGDX gets the event first; wallpaper stays null until onCreateApplication has run.
            if (wallpaper != null) wallpaper.onTouch(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Set before libGDX resumes the listener: LiveBraveTo.resume reads engineVisible.
            if (wallpaper != null) {
                wallpaper.setActive(visible);
                wallpaper.onVisibilityChanged(visible);
            }
            super.onVisibilityChanged(visible);
            // Reposting on each show brings the notification back in step after a change made
            // while the wallpaper was hidden.
            if (visible) updateNotification();
        }
    }
}
