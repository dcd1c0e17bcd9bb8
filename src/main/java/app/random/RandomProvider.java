package app.random;

import checks.NullChecks;

import java.util.Random;

/**
 * Random source backed by the calling thread's
 * <code>ThreadLocalRandom.current()</code>.
 */
public final class RandomProvider extends rng.BaseRandom {

    @Override
    public Random createRandom() {
        java.util.concurrent.ThreadLocalRandom current = java.util.concurrent.ThreadLocalRandom.current();
        // ThreadLocalRandom.current() is bound to the calling thread, so the returned Random must
        // not be handed to other threads.
        NullChecks.checkNotNull(current, "current()");
        return current;
    }
}
