/*
 * Tests FlagColor, which recolours the flag SVG asset and shows it in a WebView as Base64 data.
 * The helpers decode the last loaded WebView data, press the check button and keep the last word
 * of the dialog message, and format a pixel as six hex digits. The first test follows one colour
 * slot from its button through the red seek bar into currentColors and the shown SVG. It then
 * checks what leaving with the save switch on writes, and that a fresh screen reads it back. The
 * second test checks extraction order, starting greys and the similarity score.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import app.braveto.R;

/** Colouring the asset flag.svg (5 colours: #da0000, #fff, #239f40, #d00, #eee). */
@RunWith(RobolectricTestRunner.class)
public class FlagColorTest {

    private static String shown(FlagColor screen) {
        // The WebView was loaded with Base64 data, so it is decoded to get the SVG text back.
        String data = shadowOf((WebView) screen.findViewById(R.id.flagView)).getLastLoadData().data;
        return new String(Base64.decode(data, Base64.DEFAULT));
    }

    private static String similarity(FlagColor screen) {
        screen.findViewById(R.id.checkButton).performClick();
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The percentage is the message's last space-separated word.
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    private static String hex(int pixel) {
        // The mask drops the alpha byte and %06x pads with zeros, so 0xff00ff00 becomes "00ff00".
        return String.format("%06x", pixel & 0xffffff);
    }

    @Test
    public void colouringThroughButtonsSlidersAndLeaving() throws Exception {
        ActivityController<FlagColor> controller = Robolectric.buildActivity(FlagColor.class).setup();
        FlagColor screen = controller.get();
        LinearLayout row = screen.findViewById(R.id.buttonRow);
        assertEquals(5, row.getChildCount());
        // Button labels count from 1, so the third child reads "3".
        assertEquals("3", ((Button) row.getChildAt(2)).getText().toString());

        row.getChildAt(2).performClick();
        SeekBar red = screen.findViewById(R.id.redSeek);
        // Slot 2 starts at its grey 6e6e6e, so the red bar shows 0x6e = 110.
        assertEquals(0x6e, red.getProgress());
        // The bar's own key increment is used instead of an assumed step.
        int raised = red.getProgress() + red.getKeyProgressIncrement();
        red.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Only red moves, so green and blue stay 6e; for example, an increment of 13 gives 0x6e +
        // 13 = 0x7b and "7b6e6e".
        String changed = String.format("%02x6e6e", raised);
        assertEquals(changed, screen.currentColors[2]);
        assertTrue(shown(screen).contains("fill=\"#" + changed + "\""));

        screen.findViewById(R.id.randomButton).performClick();
        // After randomising, every current colour appears as a quoted fill value in the SVG.
        for (String c : screen.currentColors) assertTrue(shown(screen).contains("\"#" + c + "\""));

        ((Switch) screen.findViewById(R.id.saveSwitch)).setChecked(true);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The saved files are checked only after the full teardown that follows back.
        controller.pause().stop().destroy();

        File dir = screen.getFilesDir();
        // The colours file holds the five hex values joined by commas, with nothing added.
        assertEquals(String.join(",", screen.currentColors),
                new String(Files.readAllBytes(new File(dir, Settings.colorValueName).toPath())));
        Bitmap png = BitmapFactory.decodeStream(screen.openFileInput(Settings.colorFlagName));
        assertEquals(1024, png.getWidth());
        // The height follows the 630x360 viewBox scaled to 1024 wide: 1024 * 360 / 630 ≈ 585.
        assertEquals(585, png.getHeight());
        assertEquals(screen.currentColors[2], hex(png.getPixel(100, 50)));   // top band
        assertEquals(screen.currentColors[0], hex(png.getPixel(100, 500)));  // bottom band
        assertEquals(screen.currentColors[4], hex(png.getPixel(512, 292)));  // inner circle

        // A new screen restores both the colours and the switch state from the saved files.
        FlagColor again = Robolectric.buildActivity(FlagColor.class).setup().get();
        assertArrayEquals(screen.currentColors, again.currentColors);
        assertTrue(((Switch) again.findViewById(R.id.saveSwitch)).isChecked());
    }

    @Test
    public void extractionGreysAndSimilarity() throws Exception {
        // a saved-colours file that was created but never written keeps the greys
        new File(RuntimeEnvironment.getApplication().getFilesDir(), Settings.colorValueName).createNewFile();
        FlagColor screen = Robolectric.buildActivity(FlagColor.class).setup().get();
        // the first colours in order, 3-digit ones expanded; the buttons start with their greys
        assertEquals(Arrays.asList("da0000", "ffffff", "239f40", "dd0000", "eeeeee"), screen.originalColors);
        // White and near-white slots stay as they are, while the coloured slots start as greys.
        assertArrayEquals(new String[]{"414141", "ffffff", "6e6e6e", "424242", "eeeeee"}, screen.currentColors);
        assertTrue(shown(screen).contains("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100%\" viewBox=\"0 0 630 360\">"));
        Method grey = FlagColor.class.getDeclaredMethod("toGreyHex", String.class);
        grey.setAccessible(true);
        // toGreyHex is private, so it is reached by reflection. A single-channel red gives a dark
        // grey.
        assertEquals("020202", grey.invoke(screen, "0a0000"));

        // mean channel differences 94+0+56+95+0 = 245, so 100 - 245/4 = 39%
        assertEquals("39%", similarity(screen));
        // toArray makes a new array, so the Arrays.fill below cannot change originalColors.
        screen.currentColors = (String[]) screen.originalColors.toArray(new String[0]);
        assertEquals("100%", similarity(screen));
        Arrays.fill(screen.currentColors, "000000");
        assertEquals("0%", similarity(screen));
    }
}
