package app.play.status;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import listeners.BaseCallbackListener;
import listeners.BaseTaskListener;

public abstract class WeakListeners {
    /**
     * Entries are weakly held, so a listener disappears once nothing else references it.
     */
    private static final Set listeners = Collections.newSetFromMap(new WeakHashMap());

    public interface CallbackListener extends BaseCallbackListener {
    }

    public interface TaskListener extends BaseTaskListener {
    }
}
