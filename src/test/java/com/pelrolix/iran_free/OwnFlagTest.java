/*
 * Tests choosing an own flag from the FlagStart menu. A warning dialog leads to ImagePickActivity,
 * which asks the system for an image. The picked image is saved as the own-flag file, the
 * custom-flag preference is set and Flag3D starts. The pick helper builds and answers the picker
 * by hand, since Robolectric starts no activity on its own, and returns the picker's result for
 * the menu. A second press, with a flag already saved, goes through a preview dialog instead.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.braveto.R;
import imagepicker.ImagePickActivity;

/** Select own flag from the menu: warning, pick through the image-cropper stand-in, ownflag.jpg, Flag3D. */
@RunWith(RobolectricTestRunner.class)
public class OwnFlagTest {

    /** Runs the picker the menu started, answering the system's image request with {@code picked}. */
    private static Intent pick(Intent request, Uri picked) {
        // The picker is built from the menu's own request intent, so it gets the extras the menu
        // sent.
        ImagePickActivity picker = Robolectric.buildActivity(ImagePickActivity.class, request).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ask.intent.getAction());
        assertEquals("image/*", ask.intent.getType());
        // A null URI is answered as a cancel with no data; any other URI is answered as OK
        // carrying it.
        shadowOf(picker).receiveResult(ask.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        assertTrue(picker.isFinishing());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void pickedImageBecomesOwnFlagAndOpensFlag3D() throws Exception {
        FlagStart menu = Robolectric.buildActivity(FlagStart.class).setup().get();
        // Dialogs shown while building the menu are cleared, so the latest dialog is the one the
        // button opens.
        ShadowDialog.reset();
        File ownFlag = new File(menu.getFilesDir(), Settings.ownFlagName);
        // A 300 by 150 solid blue image lets the saved file be checked by its width and its centre
        // pixel.
        Bitmap image = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        File picked = new File(menu.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        menu.findViewById(R.id.btnSelectOwn).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.userflagnotfoundselectimage), shadowOf(warning).getMessage());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so work posted by the button runs before the started activity is
        // read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        assertEquals(ImagePickActivity.class.getName(), request.intent.getComponent().getClassName());

        // backing out of the picker changes nothing
        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_CANCELED, pick(request.intent, null));
        // A cancelled pick must leave no own-flag file behind.
        assertFalse(ownFlag.exists());

        shadowOf(menu).receiveResult(request.intent, Activity.RESULT_OK, pick(request.intent, Uri.fromFile(picked)));
        // The saved flag keeps its 300-pixel width, and its centre pixel at (150, 75) is checked
        // with ranges rather than exact values.
        Bitmap saved = BitmapFactory.decodeStream(menu.openFileInput(Settings.ownFlagName));
        assertEquals(300, saved.getWidth());
        int pixel = saved.getPixel(150, 75);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
        assertTrue(menu.getSharedPreferences("alwp_flag3d.450", Context.MODE_PRIVATE).getBoolean("keyflagcustom", false));
        assertEquals(Flag3D.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // with a flag in place the preview dialog offers reuse, which opens Flag3D again
        menu.findViewById(R.id.btnSelectOwn).performClick();
        // The reuse action is the view with id cancelbutton, and clicking it must start Flag3D
        // with no new pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelbutton).performClick();
        assertEquals(Flag3D.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
