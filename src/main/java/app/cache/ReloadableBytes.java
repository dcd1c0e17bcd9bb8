package app.cache;

import java.lang.ref.WeakReference;

/**
 * Bytes are held only through a weak reference, so the collector may drop them and getBytes loads
 * them again on demand.
 */
abstract class ReloadableBytes extends ByteSource {
	private static final WeakReference EMPTY_REF = new WeakReference(null);
	private WeakReference cache;

	ReloadableBytes(byte[] buffer) {
		super(buffer);
		cache = EMPTY_REF;
	}

	/**
	 * Returns the cached bytes, reloading them when the weakly held copy has been collected.
	 */
	@Override
	final byte[] getBytes() {
		// The lock keeps two threads from both seeing a cleared reference and loading twice.
		synchronized (this) {
			byte[] buffer = (byte[]) cache.get();
			if (buffer == null) {
				buffer = loadBytes();
				cache = new WeakReference(buffer);
			}
			return buffer;
		}
	}

	/**
	 * loads the data.
	 *
	 * @return data bytes
	 */
	protected abstract byte[] loadBytes();
}
