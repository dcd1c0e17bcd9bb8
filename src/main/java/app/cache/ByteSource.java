package app.cache;

/**
 * Source of a block of bytes. The bytes given at construction are not kept: subclasses hand them
 * out through getBytes.
 */
abstract class ByteSource {

	/**
	 * The buffer is not stored here, so a subclass must keep it itself.
	 */
	ByteSource(byte[] buffer) {
	}

	abstract byte[] getBytes();
}
