/*
 * Drives BGService and BOService through ServiceController. Each start command to BGService
 * toggles playback, and the tests read the static player and isPlaying(). They check the source it
 * plays: the asset music, or the own song named in Settings.musicFileName. They check how a toggle
 * changes LiveBraveTo.mirrored when the start intent lacks or carries the "app" extra, and that
 * destroy releases the player. BOService's static recorder is read by reflection to follow it from
 * recording to release.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import app.braveto.LiveBraveTo;

@RunWith(RobolectricTestRunner.class)
public class BGServiceTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Gives every data source a 60-second duration, so the shadow player has media info for
        // whatever source BGService sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // mirrored is static, so it is reset to keep one test's value out of the next.
        LiveBraveTo.mirrored = false;
    }

    @Test
    public void eachStartTogglesTheAssetMusicWithoutAnOwnSong() {
        ServiceController<BGService> c = Robolectric.buildService(BGService.class).create();
        c.startCommand(0, 1);
        // No bgmusic.txt: the song path does not exist, so only the asset music.ogg can be playing.
        assertFalse(new File(Settings.getSongPath(app)).exists());
        assertTrue(BGService.isPlaying());
        // Without the "app" extra, stopping sets mirrored to true and the next start sets it back
        // to false.
        c.startCommand(0, 2);
        assertFalse(BGService.isPlaying());
        assertTrue(LiveBraveTo.mirrored);
        c.startCommand(0, 3);
        assertTrue(BGService.isPlaying());
        assertFalse(LiveBraveTo.mirrored);
    }

    @Test
    public void playsTheOwnSongAndAppStartsLeaveMirroredAlone() throws Exception {
        // An empty file is enough, because the shadow player takes its media info from the
        // provider set up above and never reads the file.
        new FileOutputStream(new File(app.getFilesDir(), "song.ogg")).close();
        // Mode 0 is MODE_PRIVATE. The file names the song relative to the app's files directory.
        try (FileOutputStream out = app.openFileOutput(Settings.musicFileName, 0)) {
            out.write("song.ogg\n".getBytes()); // as SetMusic writes it
        }
        LiveBraveTo.mirrored = true;
        // The "app" extra is the one Flag3D's music button puts on its start intent. With it, the
        // toggles leave mirrored at whatever value the test sets.
        ServiceController<BGService> c = Robolectric.buildService(BGService.class, new Intent().putExtra("app", true)).create();
        c.startCommand(0, 1);
        assertTrue(BGService.isPlaying());
        String song = new File(app.getFilesDir(), "song.ogg").getAbsolutePath();
        // DataSource.toDataSource builds the key from the absolute path, so equality shows the own
        // song was used rather than the asset.
        assertEquals(DataSource.toDataSource(song), shadowOf(BGService.player).getDataSource());
        assertTrue(LiveBraveTo.mirrored);
        LiveBraveTo.mirrored = false;
        c.startCommand(0, 2);
        assertFalse(BGService.isPlaying());
        assertFalse(LiveBraveTo.mirrored);
    }

    @Test
    public void destroyReleasesAPlayerThatIsNotPlaying() {
        ServiceController<BGService> c = Robolectric.buildService(BGService.class).create();
        // Right after create, a player already exists, before any start command has played it.
        MediaPlayer never = BGService.player;
        c.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(never).getState());
        assertNull(BGService.player);

        c = Robolectric.buildService(BGService.class).create();
        c.startCommand(0, 1);
        // The second toggle stops the music, so destroy meets a stopped player.
        c.startCommand(0, 2); // stopped again
        MediaPlayer stopped = BGService.player;
        c.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
    }

    @Test
    public void micRecorderRecordsToDevNullUntilStopped() throws Exception {
        // BOService keeps its recorder in a static field, so it is read with a null target.
        ServiceController<BOService> c = Robolectric.buildService(BOService.class).create();
        c.startCommand(0, 1);
        Field f = BOService.class.getDeclaredField("recorder");
        f.setAccessible(true);
        MediaRecorder r = (MediaRecorder) f.get(null);
        assertEquals("/dev/null", shadowOf(r).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(r).getState());
        c.startCommand(0, 2);
        // A second start command does not replace the recorder.
        assertSame(r, f.get(null));
        c.destroy();
        // Destroy releases the recorder and clears the static field.
        assertNull(f.get(null));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(r).getState());
    }
}
