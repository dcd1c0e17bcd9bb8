/*
 * Keeps a set backed by a WeakHashMap, so an entry disappears once nothing else references it, and
 * declares two marker interfaces that extend the connection callback and failure listener types.
 */
package app.play.status;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

public abstract class WeakListeners {
    private static final Set listeners = Collections.newSetFromMap(new WeakHashMap());

    public interface CallbackListener extends ConnectionCallbacks {
    }

    public interface TaskListener extends OnConnectionFailedListener {
    }
}
