/*
 * Checks Settings' flag texture code. load writes the texture type, own-flag switch and ratio into
 * the preferences, has Settings.loadPreferences read them, and then calls loadFlagBitmap. write
 * stores a solid-colour bitmap in the app's files, and assertFlag compares the bitmap size and
 * Settings' static flagWidth and flagHeight in one string, so a failure shows all four. The tests
 * also cover texture-size rounding, the SVG width and viewBox rewrite, and the package check in
 * front of the cache write.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.braveto.StringIds;
import com.caverock.androidsvg.SVG;

/** The flag texture: Settings.loadFlagBitmap and its helpers, and the package check in front of the cache write. */
@RunWith(RobolectricTestRunner.class)
public class FlagTextureTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Bitmap load(String texture, boolean ownFlag, String ratio) {
        SharedPreferences prefs = context.getSharedPreferences("alwp_flag3d.450", Context.MODE_PRIVATE);
        prefs.edit().putString("keyflagtexturetype2", texture).putBoolean("keyflagcustom", ownFlag)
                .putString("keyflagcustomratio2", ratio == null ? context.getString(StringIds.ratio_default) : ratio).commit();
        // loadPreferences sets the static Settings fields that loadFlagBitmap reads, so it must
        // run first.
        Settings.loadPreferences(prefs, context, null);
        return Settings.loadFlagBitmap(context);
    }

    private void write(String name, int width, int height, int color, Bitmap.CompressFormat format) throws Exception {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            // PNG ignores the quality of 100, but the own flag is JPEG, so the test's colours
            // survive only approximately there.
            bm.compress(format, 100, out);
        }
    }

    private static void assertFlag(Bitmap bm, int width, int height, int flagWidth, int flagHeight) {
        assertEquals(width + "x" + height + " " + flagWidth + "x" + flagHeight, bm.getWidth() + "x" + bm.getHeight()
                + " " + Settings.flagWidth + "x" + Settings.flagHeight);
    }

    @Test
    public void flagFromAssetsSvgOwnFlagRatioAndColourOverlay() throws Exception {
        assertFlag(load("", false, null), 1024, 512, 40, 20);           // texture.png, 512x256
        Bitmap svg = load("2_Bright.svg", false, null);                  // fgeffect/, 600x300, three bands
        assertFlag(svg, 1024, 512, 40, 20);
        // The SVG's bands show green near the top and red near the bottom.
        assertEquals(0xff22bb22, svg.getPixel(500, 50));
        assertEquals(0xffee2222, svg.getPixel(500, 460));
        // A 1:1 ratio gives a square 512 texture and a 40x40 flag.
        assertFlag(load("2_Bright.svg", false, "1:1"), 512, 512, 40, 40);

        write(Settings.ownFlagName, 300, 100, Color.BLUE, Bitmap.CompressFormat.JPEG);
        write(Settings.colorFlagName, 60, 30, Color.RED, Bitmap.CompressFormat.PNG);
        Bitmap own = load("", true, null);
        // A 300x100 photo is 3:1, so the flag is 40 by 40 * 100 / 300 ≈ 13, and the texture height
        // is 256.
        assertFlag(own, 1024, 256, 40, 13);
        assertTrue(Color.blue(own.getPixel(500, 100)) > 200);           // colorflag.png not laid over an own flag
        // A 1:2 ratio turns the texture upright, 512x1024, with a 20x40 flag.
        assertFlag(load("", true, "1:2"), 512, 1024, 20, 40);
        // With the own flag off, the red colorflag.png written above shows at this point.
        assertEquals(Color.RED, load("1_Classic.png", false, null).getPixel(500, 200));
    }

    @Test
    public void packageCheckRefusesTheTextureCache() {
        load("", false, null);
        // Under this package the cache name is empty, so generateFlagTexture refuses and no cache
        // file is written.
        assertEquals("", Settings.flagCacheName(context));
        assertFalse(Settings.generateFlagTexture(context, true));
        assertFalse(new File(context.getFilesDir(), "flagcachetxt.png").exists());
    }

    @Test
    public void textureSizeAndSvgViewBoxRules() throws Exception {
        // 1024 * 2 / 3 ≈ 683 lies nearer 512 than 1024, so it rounds to 512; a tiny result such as
        // 512 / 10000 still gives 1.
        assertEquals(512, Settings.computeTextureSize(1024, 3, 2));
        assertEquals(1024, Settings.computeTextureSize(512, 2, 3));     // 768: a tie goes to the larger power
        assertEquals(1, Settings.computeTextureSize(512, 10000, 1));

        // width="630" height="360" become width="100%" and viewBox="0 0 630.0 360.0"
        SVG doc = Settings.loadSvgDocument(context, "flag.svg");
        // A percentage width leaves no absolute document width, which AndroidSVG reports as a
        // negative value.
        assertTrue(doc.getDocumentWidth() < 0);
        assertEquals(new RectF(0, 0, 630, 360), doc.getDocumentViewBox());
        Bitmap bm = Settings.renderSvgToBitmap(doc);
        // The render is 1024 wide, with the height from the viewBox: 1024 * 360 / 630 ≈ 585.
        assertEquals(1024 + "x" + 585, bm.getWidth() + "x" + bm.getHeight());
    }
}
