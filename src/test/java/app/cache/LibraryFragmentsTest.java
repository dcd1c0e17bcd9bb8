/*
 * Tests two small library pieces: the messages built by StatusException and
 * MissingFeatureException, and ReloadableBytes, which keeps its loaded bytes only weakly and calls
 * loadBytes again once the garbage collector has cleared the earlier copy.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.play.status.MissingFeatureException;
import app.play.status.StatusException;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {

    @Test
    public void exceptionMessages() {
        assertEquals("8: Internal error", new StatusException(new Status(8, "Internal error")).getMessage());
        // A Status built from a code alone still gives the "code: " prefix, followed by empty
        // text.
        assertEquals("16: ", new StatusException(new Status(16)).getMessage());
        assertEquals("Missing Feature{name=maps, version=1}", new MissingFeatureException(new Feature("maps", 1L)).getMessage());
        assertEquals("Missing null", new MissingFeatureException(null).getMessage());
    }

    @Test
    public void reloadsBytesOnceTheWeakCopyIsGone() {
        // A one-element array lets the anonymous subclass count its loads from inside loadBytes.
        int[] loads = {0};
        ReloadableBytes bytes = new ReloadableBytes(new byte[0]) {
            @Override
            protected byte[] loadBytes() {
                loads[0]++;
                return new byte[1024];
            }
        };
        byte[] held = bytes.getBytes();
        // While the test holds a strong reference, a second getBytes returns the same array
        // without loading again.
        assertSame(held, bytes.getBytes());
        assertEquals(1, loads[0]);

        WeakReference<byte[]> probe = new WeakReference<>(held);
        held = null;
        // System.gc is only a request, so it is repeated up to 50 times and stops as soon as the
        // probe shows the array is gone; if it never clears, the count of two loads below fails.
        for (int i = 0; i < 50 && probe.get() != null; i++) System.gc();
        assertNotNull(bytes.getBytes());
        assertEquals(2, loads[0]);
    }
}
