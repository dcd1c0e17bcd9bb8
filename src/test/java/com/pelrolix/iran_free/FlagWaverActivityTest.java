/*
 * Drives one FlagWaverActivity through a whole session under Robolectric. It checks the page
 * loaded into the WebView and that a touch sends release(). A round trip to WaverSettings must
 * reload the page with the saved speed. A timed recording ends with a request for a save location,
 * and the export copies the video to the chosen document and offers to share it. Every section
 * works on the same activity and shadowed WebView, so each one starts from the state the previous
 * one left and the order of the sections matters.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.ads.helper.WaverFiles;
import app.braveto.R;
import app.braveto.ViewIds;

/** The flag waver screen: page, touch, settings round trip, record and export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)   // the recorder's surface draws only in legacy mode
public class FlagWaverActivityTest {

    @Test
    public void wavesSetsRecordsAndExports() throws Exception {
        // The session extra is filled from the activity's own defaultSession constant.
        Intent start = new Intent().putExtra("session", FlagWaverActivity.defaultSession);
        FlagWaverActivity activity = Robolectric.buildActivity(FlagWaverActivity.class, start).setup().get();
        WebView web = activity.findViewById(ViewIds.webView);
        ShadowWebView shadowWeb = shadowOf(web);
        // Robolectric records the last loadDataWithBaseURL call instead of rendering it, so the
        // generated page can be checked as plain text.
        ShadowWebView.LoadDataWithBaseURL page = shadowWeb.getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/waver/", page.baseUrl);
        // The background URI must appear as a quoted script assignment, and the quoting is matched
        // exactly.
        assertTrue(page.data.contains("B.src = \"" + Settings.backgroundUri() + "\""));
        assertTrue(page.data.contains("F.src = \"" + Uri.fromFile(activity.getFilesDir())));  // what the package check leaves
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowWeb.getJavascriptInterface("Android"));
        // A touch-up at (5, 5) must reach the page as release(). The shadow keeps only the last
        // evaluated script, so each such check must come right after its action.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("release()", shadowWeb.getLastEvaluatedJavascript());

        // settings: save a new speed, OK reloads the page with it
        activity.findViewById(ViewIds.settingsButton).performClick();
        // Request code 1001 is what ties the settings result, delivered by receiveResult below,
        // back to this request.
        IntentForResult toSettings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, toSettings.requestCode);
        WaverSettings settings = Robolectric.buildActivity(WaverSettings.class, toSettings.intent).setup().get();
        ((SeekBar) settings.findViewById(R.id.waver_speed)).setProgress(90);
        settings.findViewById(R.id.waver_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // WaverSettings runs as a separate instance, so its OK is delivered by hand. The reload
        // must then carry the seek bar value 90 into the page's speed entry.
        shadowOf(activity).receiveResult(toSettings.intent, Activity.RESULT_OK, null);
        assertTrue(shadowWeb.getLastLoadDataWithBaseURL().data.contains("speed: +\"90\""));

        // record: pauses the waver, the timed run ends the recording, result 1 asks where to save
        activity.findViewById(ViewIds.recordButton).performClick();
        assertEquals("pause()", shadowWeb.getLastEvaluatedJavascript());
        // Idling the main looper lets the posted fragment transaction run, so the dialog can be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        RecordingDialogFragment dialog = (RecordingDialogFragment) activity.getFragmentManager().findFragmentByTag("recordDialog");
        dialog.getDialog().findViewById(R.id.waver_record_start).performClick();
        // Advancing the clock by RECORD_MILLIS fires the timed stop. The fragment must then be
        // gone and the waver resumed.
        shadowOf(Looper.getMainLooper()).idleFor(RecordingDialogFragment.RECORD_MILLIS, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isAdded());
        assertEquals("resume()", shadowWeb.getLastEvaluatedJavascript());
        IntentForResult toSave = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, toSave.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, toSave.intent.getAction());
        // The suggested name is flag_ followed by digits and dots, so any numeric stamp passes.
        assertTrue(toSave.intent.getStringExtra(Intent.EXTRA_TITLE).matches("flag_[0-9.]+\\.mp4"));

        // export: the recorded video is copied in the background, then played; OK shares it
        Files.write(WaverFiles.getFlagVideo(false).toPath(), "video".getBytes());
        // The content resolver shadow sends writes to this URI into the in-memory stream, so the
        // copied bytes can be compared.
        Uri saved = Uri.parse("content://docs/flag.mp4");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(saved, out);
        shadowOf(activity).receiveResult(toSave.intent, Activity.RESULT_OK, new Intent().setData(saved));
        // The copy runs off the main thread. The loop polls at most 100 times at 50 ms, about five
        // seconds, and idles the looper each time so the completion callback can dismiss the wait
        // dialog.
        for (int i = 0; i < 100 && activity.waitDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.waitDialog.isShowing());
        assertEquals("video", out.toString());
        AlertDialog player = ShadowAlertDialog.getLatestAlertDialog();
        player.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, and that
        // inner intent must carry the saved URI as its stream.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(saved, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Back must finish the activity once the export is done.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
