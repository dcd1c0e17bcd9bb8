/*
 * Shows the flag animation full screen as a libGDX view, with buttons for mirroring, music and
 * capture, and lets the user share a saved capture. onCreate fills preferences from a private file
 * and listens for changes, builds the LiveBraveTo renderer with this activity as its
 * IntentHandler, and places the GL view under the button bar. Each preference change reloads
 * Settings and sets LWPService2.prefsChanged. handleIntent starts an activity for result;
 * onActivityResult copies the private capture file into the returned URI and opens a preview
 * dialog that offers sharing. Music runs through BGService, which onPause stops.
 */
package com.pelrolix.iran_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Locale;

import app.ads.helper.AdManager;
import app.braveto.DrawableIds;
import app.braveto.IntentHandler;
import app.braveto.LayoutIds;
import app.braveto.LiveBraveTo;
import app.braveto.StringIds;
import app.braveto.StyleIds;
import app.braveto.ViewIds;

public class Flag3D extends AndroidApplication implements View.OnTouchListener, SharedPreferences.OnSharedPreferenceChangeListener, IntentHandler {
    static {
        // The native library loads once, when the class is initialized, before any instance
        // exists.
        System.loadLibrary("cloth3d");
    }

    private GestureDetector gestureDetector;
    LiveBraveTo wallpaper;
    boolean enabled;
    AdManager adManager;

    /* Share the saved capture */
    private void shareImage(Uri capturedImageUri, DialogInterface dlgInterface, int flags) {
        // The share text is the localized message followed by a store link built from the package
        // name.
        StringBuilder shareText = new StringBuilder(getString(StringIds.shareMessage));
        shareText.append(" https://play.google.com/store/apps/details?id=").append(getPackageName());
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type is looked up for the captured URI through the content resolver.
        intent.setType(getContentResolver().getType(capturedImageUri));
        intent.putExtra(Intent.EXTRA_STREAM, capturedImageUri);
        intent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
        startActivity(Intent.createChooser(intent, getString(StringIds.share)));
    }

    /**
     * Handler for the cancel button that does nothing; the dialog still closes, as AlertDialog
     * buttons dismiss it.
     */
    private static void ignoreClick(DialogInterface dlgInterface, int flags) {
    }

    private void showImageDialog(Uri capturedImageUri) {
        ImageView iv = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 10 dp to pixels; at density 2.0 this gives a 20 px margin on each side.
        int margin = (int) (10 * scale);
        params.setMargins(margin, margin, margin, margin);
        iv.setLayoutParams(params);
        iv.setImageURI(capturedImageUri);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        FrameLayout frame = new FrameLayout(this);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(iv);
        builder.setView(frame)
                .setTitle(StringIds.imageDialogTitle)
                .setPositiveButton(StringIds.share, (dlgInterface, flags) -> shareImage(capturedImageUri, dlgInterface, flags))
                .setNegativeButton(StringIds.cancel, (dlgInterface, flags) -> ignoreClick(dlgInterface, flags))
        ;
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void handleIntent(Intent intent) {
        // Request code 23 links the result back to onActivityResult, which handles only that code.
        startActivityForResult(intent, 23);
    }

    @Override
    public void release() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored. A null data intent or URI throws
        // inside the try and is dropped silently.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            try {
                Uri capturedImageUri = data.getData();
                // The capture was written to private app storage under this name. It is copied in
                // 1 KB chunks and then deleted; both streams are closed, also on an error.
                try (OutputStream outputstream = getContentResolver().openOutputStream(capturedImageUri);
                     FileInputStream fi = openFileInput("my_flag_capture.png")) {
                    int len;
                    byte[] buffer = new byte[1024];
                    while ((len = fi.read(buffer)) > 0) {
                        outputstream.write(buffer, 0, len);
                    }
                }
                // The private file is deleted only after a full copy; if an error occurs it stays,
                // and no dialog appears.
                deleteFile("my_flag_capture.png");
                showImageDialog(capturedImageUri);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        adManager.allowInterstitial();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and full-screen flags are set before setContentView, because
        // requestWindowFeature cannot be called once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Only when Settings.englishLanguage is false are the resources switched to the English
        // locale, before the layout is inflated.
        if (!Settings.englishLanguage) {
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale("en");
            res.updateConfiguration(conf, dm);
        }
        setContentView(LayoutIds.flag3d);
        RelativeLayout rootLayout = (RelativeLayout) findViewById(ViewIds.rootLayout);
        // Defaults from the preferences XML go into the same private file that is read next;
        // readAgain is false, so they are applied only once.
        PreferenceManager.setDefaultValues(this, "alwp_flag3d.450", MODE_PRIVATE, StyleIds.preferences, false);
        SharedPreferences prefs = getSharedPreferences("alwp_flag3d.450", MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // A null key is passed here, whereas the change listener passes the key that changed.
        Settings.loadPreferences(prefs, this, null);
        wallpaper = new LiveBraveTo(this, this);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Uses GLES 1.x and turns off compass, wakelock and accelerometer; touches reach the
        // renderer through onTouch.
        config.useGL20 = false;
        config.useCompass = false;
        config.useWakelock = false;
        config.useAccelerometer = false;
        config.getTouchEventsForLiveWallpaper = false;
        View gameView = initializeForView(wallpaper, config);
        gameView.setFocusable(true);
        gameView.setOnTouchListener(this);
        FrameLayout liveWallpaperView = (FrameLayout) findViewById(ViewIds.wallpaperFrame);
        liveWallpaperView.addView(gameView);
        // Keeps the button bar above the wallpaper frame so its buttons stay visible and
        // clickable.
        rootLayout.bringChildToFront(findViewById(ViewIds.buttonBar));
        final ImageView mirrorButton = ((ImageView) findViewById(ViewIds.mirrorButton));
        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirroring is a static flag that BGService also writes; the icon follows the new
                // value.
                LiveBraveTo.mirrored = !LiveBraveTo.mirrored;
                mirrorButton.setImageResource(LiveBraveTo.mirrored ? DrawableIds.mirrorOn : DrawableIds.mirrorOff);
            }
        });

        // The service toggles playback on each start. startService runs later, so the icon shows
        // the opposite of isPlaying(): the state the service is about to switch to.
        enabled = false;
        final ImageView musicButton = ((ImageView) findViewById(ViewIds.musicButton));
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Flag3D.this, BGService.class);
                // With the "app" extra, BGService leaves the mirror flag alone.
                intent.putExtra("app", true);
                startService(intent);
                musicButton.setImageResource(BGService.isPlaying() ? DrawableIds.musicOff : DrawableIds.musicOn);
            }
        });

        final ImageView captureButton = ((ImageView) findViewById(ViewIds.captureButton));
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only raises the static request flag; nothing is captured in this handler.
                LiveBraveTo.captureRequested = true;
            }
        });
        gestureDetector = new GestureDetector(this, new TapListener());

        adManager = AdManager.getInstance(this);

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps preference callbacks from reaching a
        // destroyed activity; the renderer is disposed last.
        getSharedPreferences("alwp_flag3d.450", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
        wallpaper.dispose();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops BGService, which halts any music, and the renderer is set
        // inactive until onResume.
        stopService(new Intent(this, BGService.class));
        wallpaper.setActive(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        wallpaper.setActive(true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        // Each touch goes to the renderer first and then to the gesture detector; returning true
        // keeps the rest of the gesture's events coming here.
        wallpaper.onTouch(e);

        gestureDetector.onTouchEvent(e);

        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Settings.loadPreferences(prefs, this, key);
        // After Settings reloads, the static prefsChanged flag on LWPService2 is raised.
        LWPService2.prefsChanged = true;
    }

    /**
     * Consumes single and double taps without acting on them.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }

}
