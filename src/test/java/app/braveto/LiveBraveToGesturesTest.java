/*
 * Tests LiveBraveTo under Robolectric without a GL thread. The tests cover double taps and a
 * second finger, flings, vertical drags, shakes from a shadow accelerometer, landscape wind, cloth
 * pinning through JNICloth, and quote rendering. Most state is static, in Settings and in
 * LiveBraveTo, so setUp resets each flag the tests read. Each test gets a new LiveBraveTo. Fields
 * the frame would set, and private methods, are reached by reflection. Touch helpers build
 * MotionEvents with chosen times, so gesture timing is fixed and needs no waiting.
 */
package app.braveto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.ndk.cloth.JNICloth;
import com.pelrolix.iran_free.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LiveBraveToGesturesTest {
    Application app = RuntimeEnvironment.getApplication();
    LiveBraveTo w;

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a test, so each test starts from the same values whatever ran
        // before.
        Settings.musicOn = Settings.fingerEnabled = Settings.shakeEnabled = false;
        Settings.changeBackgroundEnabled = Settings.changeEffectEnabled = false;
        Settings.windCtrlEnabled = Settings.windCtrlEnabled2 = Settings.raiseEnabled = true;
        Settings.flagFlip = 0;
        Settings.scrollFactor = 0.25f;
        LiveBraveTo.mirrored = false;
        LiveBraveTo.swayX = 0;
        w = new LiveBraveTo(app);
        // The GL thread's first frame sets the screen size; scroll steps are scaled by it.
        Field h = LiveBraveTo.class.getDeclaredField("screenHeight");
        h.setAccessible(true);
        h.setInt(w, 1000);
    }

    private void touch(long at, int action, float x, float y) {
        // The down time is 0 and the event time is "at", so the gaps between calls set the
        // gesture's speed.
        w.onTouch(MotionEvent.obtain(0, at, action, x, y, 0));
    }

    private void fling(float dx, float dy) {
        // Down, two moves and up within 45 ms, moving dx and dy from (300, 300).
        touch(0, MotionEvent.ACTION_DOWN, 300, 300);
        touch(20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2);
        touch(40, MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy);
        touch(45, MotionEvent.ACTION_UP, 300 + dx, 300 + dy);
    }

    private void doubleTap() {
        // The second down comes 120 ms after the first; the assertion follows this down, without
        // an up.
        touch(0, MotionEvent.ACTION_DOWN, 100, 100);
        touch(30, MotionEvent.ACTION_UP, 100, 100);
        touch(120, MotionEvent.ACTION_DOWN, 100, 100);
    }

    private void secondFinger() {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer index 1 goes into the action's index bits: 5 | 1 << 8 = 0x105, with two
        // pointers, both at (0, 0).
        w.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void tapsToggleMirrorOrStartMusic() {
        doubleTap();
        assertTrue(LiveBraveTo.mirrored);
        // A second finger flips the mirror back while windCtrlEnabled2 is on; with it off, the
        // mirror stays.
        secondFinger();
        assertFalse(LiveBraveTo.mirrored);
        Settings.windCtrlEnabled2 = false;
        secondFinger();
        assertFalse(LiveBraveTo.mirrored);

        // With music on, neither gesture mirrors; each starts BGService, and the two checks read
        // those two starts in order.
        Settings.musicOn = true;
        doubleTap();
        secondFinger();
        assertFalse(LiveBraveTo.mirrored);
        assertTrue(shadowOf(app).getNextStartedService().getComponent().getClassName().endsWith(".BGService"));
        assertTrue(shadowOf(app).getNextStartedService().getComponent().getClassName().endsWith(".BGService"));
    }

    @Test
    public void flingsByDirectionAndSetting() {
        fling(300, 20);
        // Each horizontal fling moves panTarget by 0.25, the scrollFactor from setUp: right to
        // 0.75, then left back to 0.5.
        assertEquals(0.75f, w.panTarget, 1e-6);
        assertEquals(0, w.pendingEffectSwitch);
        Settings.changeEffectEnabled = Settings.changeBackgroundEnabled = true;
        fling(-300, 20);
        // With the effect option on, a leftward fling also queues effect switch -1, and a downward
        // one queues background switch 1.
        assertEquals(-1, w.pendingEffectSwitch);
        assertEquals(0.5f, w.panTarget, 1e-6);
        assertEquals(0, w.pendingBgSwitch);
        fling(20, 300);
        assertEquals(1, w.pendingBgSwitch);

        // With the launcher's page offsets the home screen pans, not the fling.
        w.offsetChange(0.1f, 0, 0.25f, 0, 0, 0);
        fling(-300, 0);
        assertEquals(0.9f, w.panTarget, 1e-6);

        // Sway: only with the finger option, and only further in the direction the flag blows.
        assertEquals(0f, LiveBraveTo.swayX, 0);
        Settings.fingerEnabled = true;
        fling(300, 0);
        float sway = LiveBraveTo.swayX;
        // A rightward fling pushes swayX past 0.5; the leftward one after it leaves swayX
        // unchanged.
        assertTrue(sway > 0.5f);
        fling(-300, 0);
        assertEquals(sway, LiveBraveTo.swayX, 0);
    }

    private void drag(float y0, float y1) {
        touch(0, MotionEvent.ACTION_DOWN, 300, y0);
        touch(20, MotionEvent.ACTION_MOVE, 300, y1);
    }

    @Test
    public void verticalScrollStaysWithinBounds() {
        Settings.heightOffset = 19;
        drag(500, 400);
        drag(500, 400);
        assertEquals(20.25f, Settings.heightOffset, 1e-4); // one step of 1.25 past the bound, then no more
        // The lower bound acts the same way: -4 drops one step to -5.25 and then holds.
        Settings.heightOffset = -4;
        drag(400, 500);
        drag(400, 500);
        assertEquals(-5.25f, Settings.heightOffset, 1e-4);
    }

    @Test
    public void shakeSetsSwayAboveThresholdOncePerSecond() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        Settings.shakeEnabled = true;
        // Rebuilt after the sensor is added and shaking is enabled, so that its constructor finds
        // the accelerometer.
        w = new LiveBraveTo(app);
        // A reading of (0, 12, 20) has a magnitude of about 23.3.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {0, 12, 20}).build());
        float sway = LiveBraveTo.swayX;
        assertTrue(sway > 3);
        w.onAcceleration(20); // within a second of the last shake
        assertEquals(sway, LiveBraveTo.swayX, 0);

        // Waits out the one-second window after the first shake.
        Thread.sleep(1100);
        w.onAcceleration(1.9f); // noise
        Settings.shakeEnabled = false;
        // With shaking off, even a strong reading leaves swayX as it was.
        w.onAcceleration(8);
        assertEquals(sway, LiveBraveTo.swayX, 0);
        Settings.shakeEnabled = true;
        w.onAcceleration(8);
        assertEquals(2f, LiveBraveTo.swayX, 0);
    }

    private Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = LiveBraveTo.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        // Method.invoke wraps what the method throws in InvocationTargetException, which the wind
        // test catches.
        return m.invoke(w, args);
    }

    @Test
    public void landscapeSwayEitherWayBlowsTheFlag() throws Exception {
        Settings.isCharging = true; // no power saving
        Settings.fingerEnabled = true;
        Field sw = LiveBraveTo.class.getDeclaredField("screenWidth");
        sw.setAccessible(true);
        // Wider than the height set in setUp, so the screen is landscape.
        sw.setInt(w, 1600); // landscape: the height is 1000
        Field wind = LiveBraveTo.class.getDeclaredField("windX");
        wind.setAccessible(true);
        for (float sway : new float[] {-3, 3}) { // a leftward fling, or a flipped flag
            LiveBraveTo.swayX = sway;
            try {
                call("updateWind", new Class<?>[0]);
            } catch (InvocationTargetException e) { // the frame's mesh upload needs the GL scene
                assertTrue(e.getCause() instanceof NullPointerException);
            }
            // Read after the exception, so updateWind sets windX before the failing upload: 1 for
            // either sign of sway.
            assertEquals(1f, wind.getFloat(w), 1e-6);
        }
    }

    @Test
    public void fourCornerPinningHoldsTenRowsOfThePoleEdgeOnly() throws Exception {
        Settings.pin4Corner = true;
        Settings.flagFlip = 1; // the pole edge is the last column
        Settings.flagWidth = 6;
        Settings.flagHeight = 12;
        JNICloth.init(5, 11, 6, 12);
        call("lockClothVertices", new Class<?>[] {boolean.class}, true);
        JNICloth.gravity(0, -1, 0);
        JNICloth.wind(0, 0, 0);
        // Twenty steps under downward gravity with no wind.
        for (int i = 0; i < 20; i++) JNICloth.step();
        // Three floats (x, y, z) per vertex, rows of 6. (row * 6 + 5) * 3 + 1 is the y of the last
        // column in that row, which is the pole edge with flagFlip 1.
        float[] pos = new float[6 * 12 * 3];
        JNICloth.fillpos(pos);
        // pos[1] is the y of row 0, column 0, on the free edge.
        assertTrue(pos[1] < 5.4f); // row 0 of the free edge has fallen from 5.5
        for (int row : new int[] {0, 4, 7, 11}) assertEquals(5.5f - row, pos[(row * 6 + 5) * 3 + 1], 1e-6f);
    }

    private Bitmap quote() throws Exception {
        // renderQuote writes quote.png into the files dir; it is read back from disk.
        byte[] png = Files.readAllBytes(new File(app.getFilesDir(), "quote.png").toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void quoteRendersEachWrappedLineThenWrapsBack() throws Exception {
        // Text filled with the flag needs the flag cache, which stands behind the package check:
        // under this package the hash of the package name does not match LiveBraveTo.apiKey(), so
        // the cache has no name and no image. The rest is tested from behind it.
        assertEquals("", Settings.flagCacheName(app));
        Settings.textFlagEnabled = false;
        Settings.textSize = 0.3f;
        Settings.textContent = "Long live the flag that waves over the mountains, the rivers and the cities of the land";
        LiveBraveTo.currentLine = 0;
        LiveBraveTo.renderQuote(app);
        Bitmap bm = quote();
        assertEquals(512, bm.getWidth());
        assertEquals(256, bm.getHeight());
        int ink = 0;
        // ">>> 24" takes a pixel's alpha; any ink on row 128 of the 256-px bitmap means text was
        // drawn.
        for (int x = 0; x < 512; x++) ink += bm.getPixel(x, 128) >>> 24; // the text's middle row
        assertTrue(ink > 0);

        // Each renderQuote draws the current line and moves on; after the last line it wraps to 0.
        // With 3 lines, currentLine goes 1, 2, then 0.
        int lines = LiveBraveTo.totalLines;
        assertTrue(lines >= 2);
        for (int i = 1; i < lines; i++) {
            assertEquals(i, LiveBraveTo.currentLine);
            LiveBraveTo.renderQuote(app);
        }
        assertEquals(0, LiveBraveTo.currentLine);

        // 1200 dp at mdpi is 1200 px, which doubles the bitmap to 1024 by 512.
        RuntimeEnvironment.setQualifiers("w1200dp-h2000dp-mdpi"); // a screen over 1024 px
        LiveBraveTo.renderQuote(app);
        assertEquals(1024, quote().getWidth());
        assertEquals(512, quote().getHeight());
    }
}
