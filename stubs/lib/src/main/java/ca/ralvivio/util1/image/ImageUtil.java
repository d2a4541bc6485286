/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.image;

/**
 * Recognises an image format from the first bytes (the file signature).
 */
public final class ImageUtil {
	private ImageUtil() {
	}

	private static boolean startsWith(final byte[] data, final int... signature) {
		if (data == null || data.length < signature.length) {
			return false;
		}
		for (int i = 0; i < signature.length; i++) {
			if ((data[i] & 0xff) != signature[i]) {
				return false;
			}
		}
		return true;
	}

	/** "GIF8" */
	public static boolean isGif(final byte[] data) {
		return startsWith(data, 'G', 'I', 'F', '8');
	}

	/** 89 "PNG" CR LF 1A LF */
	public static boolean isPng(final byte[] data) {
		return startsWith(data, 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a);
	}

	/** "II*\0" (little-endian) or "MM\0*" (big-endian) */
	public static boolean isTiff(final byte[] data) {
		return startsWith(data, 'I', 'I', 0x2a, 0x00) || startsWith(data, 'M', 'M', 0x00, 0x2a);
	}
}
