/*
 * Checks two things: which lines of a waver.dat file WaverFiles.loadWaverProperties keeps, and
 * that FlagWaver fills every placeholder of the waver page from those values. The files are
 * written under the app's external files directory: a saved waver named "s" lives in saved/s,
 * while "lwp" has its own lwp folder. Both tests write saved/s, and the second replaces the first
 * file's contents with speed=90 alone.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import app.ads.helper.WaverFiles;

/** WaverFiles' property rules and FlagWaver's filling of waver/index.html. */
@RunWith(RobolectricTestRunner.class)
public class WaverFilesTest {

    /**
     * Builds the path where loadWaverProperties is expected to look and creates any missing
     * folders before writing.
     */
    private static void writeDat(String dir, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), dir + "/waver.dat");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    @Test
    public void parsesOnlyPlainKeyValueLines() throws Exception {
        // A name with no file gives null rather than an empty Properties.
        assertNull(WaverFiles.loadWaverProperties("none"));
        // Traced line by line: "no separator" has no '=', "=lead" has an empty key and "speed=a=b"
        // has a second '=', so all three are dropped; "shade=" is kept with an empty value and
        // "amplitude=70" is kept, which gives 2 entries.
        writeDat("saved/s", "no separator\n=lead\nshade=\nspeed=a=b\namplitude=70\n");
        Properties p = WaverFiles.loadWaverProperties("s");
        assertEquals(2, p.size());
        assertEquals("", p.getProperty("shade"));
        assertEquals("70", p.getProperty("amplitude"));
        assertNull(p.getProperty("speed"));
        // "lwp" has its own folder, and deleteWaver removes the file
        writeDat("lwp", "speed=5\n");
        assertEquals("5", WaverFiles.loadWaverProperties("lwp").getProperty("speed"));
        WaverFiles.deleteWaver("lwp");
        assertNull(WaverFiles.loadWaverProperties("lwp"));
    }

    @Test
    public void fillsEveryPlaceholderOfThePage() throws Exception {
        writeDat("saved/s", "speed=90\n");
        FlagWaver waver = new FlagWaver(Robolectric.buildActivity(Activity.class).get(), "s");
        // prepare runs before fillPage, so the page is filled from the values read for "s".
        waver.prepare();
        String page = waver.fillPage(WaverFiles.readIndexHtml(), "file:///f.png", "file:///b.png");
        assertTrue(page.contains("F.src = \"file:///f.png\""));
        assertTrue(page.contains("B.src = \"file:///b.png\""));
        assertTrue(page.contains("speed: +\"90\""));
        // amplitude is missing from the file, so "30" here is the value FlagWaver uses when none
        // is saved.
        assertTrue(page.contains("amplitude: +\"30\""));
        // No "${" left means every placeholder in index.html was replaced, not only the four
        // checked above.
        assertFalse(page.contains("${"));
    }
}
