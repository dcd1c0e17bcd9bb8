/*
 * Drives FlagDraw's inner DrawView directly. set writes private FlagDraw fields, touch feeds
 * single-pointer MotionEvents, and saved decodes the PNG that saveImage wrote. One horizontal
 * stroke in view coordinates is checked through the tint of the undo and redo buttons, through
 * undo, and through redo and save. The pixel is then read back at the matching photo point.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;

import app.braveto.LayoutIds;
import app.braveto.ViewIds;

/**
 * The drawing screen, from behind the package check: under this package Settings.flagCacheFile() gives
 * FlagDraw no photo, so the test hands the activity's own DrawView a photo, as the screen's post() would
 * after layout, with scales that differ (a 600x400 photo on a 1200x600 view).
 */
@RunWith(RobolectricTestRunner.class)
public class FlagDrawTest {

    private static void set(Object target, String name, Object value) throws Exception {
        // paint and photo are private fields of FlagDraw, so they are reached by reflection.
        Field f = FlagDraw.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static void touch(FlagDraw.DrawView view, int action, float x, float y) {
        // Down and event times and meta state are all 0; only the action and position matter to
        // the view.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static Bitmap saved(FlagDraw a) throws Exception {
        try (InputStream in = a.openFileInput(Settings.drawFlagName)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void strokeUndoRedoAndSaveAtThePhotosSize() throws Exception {
        FlagDraw a = Robolectric.buildActivity(FlagDraw.class).get();
        a.setContentView(LayoutIds.flagDraw);
        a.undoButton = a.findViewById(ViewIds.undoButton);
        a.redoButton = a.findViewById(ViewIds.redoButton);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(20f);
        set(a, "paint", paint);
        set(a, "photo", Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        // The scales map view to photo: 1200 / 600 = 2 across and 600 / 400 = 1.5 down.
        a.scaleX = 2f;
        a.scaleY = 1.5f;
        FlagDraw.DrawView view = a.new DrawView(a);
        view.initCanvases();

        // The stroke runs along view y = 150 from x = 100 to 500, which is photo y = 100 from x =
        // 50 to 250.
        touch(view, MotionEvent.ACTION_DOWN, 100, 150);
        touch(view, MotionEvent.ACTION_MOVE, 300, 150);
        touch(view, MotionEvent.ACTION_MOVE, 500, 150);
        touch(view, MotionEvent.ACTION_UP, 500, 150);
        // After a stroke, undo is live with no colour filter, and redo is tinted because there is
        // nothing to redo.
        assertNull(a.undoButton.getColorFilter());
        assertNotNull(a.redoButton.getColorFilter());

        view.undo();
        assertNotNull(a.undoButton.getColorFilter());
        assertNull(a.redoButton.getColorFilter());
        view.saveImage();
        // (150, 100) is the photo point under view (300, 150): 300 / 2 and 150 / 1.5. After undo
        // it is still fully transparent.
        assertEquals(0, saved(a).getPixel(150, 100));

        view.redo();
        view.saveImage();
        Bitmap bm = saved(a);
        // The image is saved at the photo's 600x400, not the view's 1200x600.
        assertEquals("600x400", bm.getWidth() + "x" + bm.getHeight());
        assertEquals(Color.RED, bm.getPixel(150, 100));                 // the stroke, at view (300, 150)
    }
}
