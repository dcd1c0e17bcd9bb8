/*
 * Supplies Kotlin's platform random with the calling thread's ThreadLocalRandom, fetched anew on
 * each getImpl call so threads never share one generator.
 */
package app.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

/**
 * Random source backed by the calling thread's
 * <code>ThreadLocalRandom.current()</code>.
 */
public final class RandomProvider extends AbstractPlatformRandom {

    @Override
    public Random getImpl() {
        java.util.concurrent.ThreadLocalRandom current = java.util.concurrent.ThreadLocalRandom.current();
        Intrinsics.checkNotNull(current, "current()");
        return current;
    }
}
