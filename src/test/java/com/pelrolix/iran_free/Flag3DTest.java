/*
 * Walks Flag3D's preview screen in one test. The wallpaper engine becomes visible and the button
 * bar sits on top. The mirror and music buttons change LiveBraveTo.mirrored, start BGService and
 * swap their drawables, and the capture button raises captureRequested. A CREATE_DOCUMENT round
 * trip then copies the capture file into the chosen document, deletes it and, after a confirming
 * dialog, offers a share intent. Pausing stops the music service and hides the engine; back
 * finishes the activity.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.braveto.DrawableIds;
import app.braveto.LiveBraveTo;
import app.braveto.ViewIds;

@RunWith(RobolectricTestRunner.class)
// Instrumenting Flag3D lets Robolectric turn its System.loadLibrary("cloth3d") into a no-op; the
// cloth library's Java stand-in (stubs/com/ndk/cloth) does the work.
@Config(instrumentedPackages = "com.pelrolix.iran_free.Flag3D")
public class Flag3DTest {

    @Test
    public void previewButtonsCaptureAndBack() throws Exception {
        // Stops libGDX from loading its native libraries, which the JVM test run cannot load.
        GdxNativesLoader.disableNativesLoading = true;
        // The chained assignment sets both static flags to false, so clicks are checked from a
        // known start.
        LiveBraveTo.mirrored = LiveBraveTo.captureRequested = false;
        ActivityController<Flag3D> c = Robolectric.buildActivity(Flag3D.class).setup();
        Flag3D a = c.get();
        assertTrue(a.wallpaper.engineVisible);
        assertEquals(1, ((FrameLayout) a.findViewById(ViewIds.wallpaperFrame)).getChildCount());
        RelativeLayout root = a.findViewById(ViewIds.rootLayout);
        // The button bar is the root's last child, so it is drawn above the wallpaper frame.
        assertSame(a.findViewById(ViewIds.buttonBar), root.getChildAt(root.getChildCount() - 1));

        ImageView mirror = a.findViewById(ViewIds.mirrorButton);
        mirror.performClick();
        assertTrue(LiveBraveTo.mirrored);
        assertEquals(DrawableIds.mirrorOn, shadowOf(mirror.getDrawable()).getCreatedFromResId());
        // A second click turns mirroring off again and swaps back to the off drawable.
        mirror.performClick();
        assertEquals(DrawableIds.mirrorOff, shadowOf(mirror.getDrawable()).getCreatedFromResId());

        ImageView music = a.findViewById(ViewIds.musicButton);
        music.performClick();
        // Each getNextStartedService call consumes one started intent, so this is the one the
        // music click sent.
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(BGService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("app"));
        assertEquals(DrawableIds.musicOn, shadowOf(music.getDrawable()).getCreatedFromResId()); // about to play

        a.findViewById(ViewIds.captureButton).performClick();
        assertTrue(LiveBraveTo.captureRequested);

        // LiveBraveTo's frame writes the capture and hands the document intent to handleIntent.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        try (FileOutputStream out = a.openFileOutput("my_flag_capture.png", 0)) {
            out.write(png);
        }
        Intent create = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        a.handleIntent(create);
        // The activity starts the document picker for a result, and receiveResult below sends the
        // reply back under this request code.
        assertEquals(23, shadowOf(a).getNextStartedActivityForResult().requestCode);
        Uri doc = Uri.parse("content://docs/flag.png");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The shadow resolver hands this stream to anything that opens an output stream on doc, so
        // the copied bytes can be read back.
        shadowOf(a.getContentResolver()).registerOutputStream(doc, saved);
        shadowOf(a).receiveResult(create, Activity.RESULT_OK, new Intent().setData(doc));
        assertArrayEquals(png, saved.toByteArray());
        // Once the capture has been copied into the document, the private file is deleted.
        assertFalse(new File(a.getFilesDir(), "my_flag_capture.png").exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser does, so the
        // send intent is unwrapped first.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(doc, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=com.pelrolix.iran_free"));

        c.pause();
        // Pausing stops the music service that the click started.
        assertEquals(BGService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        assertFalse(a.wallpaper.engineVisible);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
