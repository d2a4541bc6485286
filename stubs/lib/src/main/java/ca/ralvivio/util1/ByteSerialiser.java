/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Java serialization, GZIP-compressed on write. Reading accepts compressed or plain serialized bytes.
 */
public final class ByteSerialiser {
	private ByteSerialiser() {
	}

	public static byte[] serialize(final Object o) {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bos))) {
			out.writeObject(o);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
		return bos.toByteArray();
	}

	/**
	 * @return the object, or null for null bytes
	 */
	public static Object deserialize(final byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return deserialize(new ByteArrayInputStream(bytes));
	}

	public static Object deserialize(final InputStream in) {
		try {
			InputStream is = in.markSupported() ? in : new BufferedInputStream(in);
			is.mark(2);
			final int b1 = is.read();
			final int b2 = is.read();
			is.reset();
			if (b1 == 0x1f && b2 == 0x8b) {
				is = new GZIPInputStream(is);
			}
			try (ObjectInputStream ois = new ObjectInputStream(is)) {
				return ois.readObject();
			}
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		} catch (final ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
