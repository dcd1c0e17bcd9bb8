/*
 * Plays one song per start request, as a toggle: a start while playing resets the player, and a
 * start while idle loads the configured song file, or the bundled music.ogg asset if that file is
 * missing, and plays it once. The static player is created in onCreate, read by isPlaying for the
 * activity, and released in onDestroy. Starts without the "app" extra also change
 * LiveBraveTo.mirrored, setting it when playback stops and clearing it after a play attempt.
 */
package com.pelrolix.iran_free;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;

import app.braveto.LiveBraveTo;

public class BGService extends Service {

    static MediaPlayer player;
    /**
     * Set when playback finishes or a toggle resets the player, so the next start returns the
     * player to idle before a new data source is set.
     */
    boolean completed = false;
    /**
     * True when the latest start intent carried the "app" extra; such starts leave
     * LiveBraveTo.mirrored untouched.
     */
    boolean fromApp = false;

    /**
     * Returns false when no player exists or when isPlaying throws, for example after release.
     */
    public static boolean isPlaying() {
        try {
            return player != null ? player.isPlaying() : false;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        player = new MediaPlayer();
        player.setLooping(false);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {


            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The player is stopped only if it is still playing, and released in any state.
        if (player != null && player.isPlaying()) {
            player.stop();
            if (!fromApp)
                LiveBraveTo.mirrored = true;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent keeps the fromApp value from the previous start.
        if (intent != null)
            fromApp = intent.hasExtra("app");
        if (player != null) {
            String path = Settings.getSongPath(this);

            Settings.logDebug("Song Name onStart: " + path);
            // Toggle off: reset takes the player back to idle, which stops playback without a stop
            // call.
            if (player.isPlaying()) {
                player.reset();
                if (!fromApp) {
                    LiveBraveTo.mirrored = true;
                }
                Settings.logDebug("audio player paused and reset to start");
                completed = true;
            } else {
                try {
                    // After a completion or an earlier reset the player must go back to idle
                    // before setDataSource; a fresh player is already idle, so the first start
                    // skips this.
                    if (completed) {
                        try {
                            player.reset();
                        } catch (Exception e) {
                        }
                    }
                    File file = new File(path);
                    if (file.exists()) {
                        player.setDataSource(path);
                        player.prepare();
                        player.start();
                    } else {
                        // The asset is played through its offset and length inside the package
                        // file, and the descriptor is closed once setDataSource has taken it.
                        try (AssetFileDescriptor afd = getApplicationContext().getAssets().openFd("music.ogg")) {
                            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        }
                        player.prepare();
                        player.start();
                    }
                    completed = false;
                } catch (Exception e) {
                    Settings.logDebug("audio player exp:" + e.toString());
                }
                if (!fromApp)
                    LiveBraveTo.mirrored = false;
            }
        }
    }

}
