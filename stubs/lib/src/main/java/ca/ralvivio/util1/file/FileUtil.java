/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.file;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File helpers, on Apache Commons IO.
 */
public final class FileUtil {
	private FileUtil() {
	}

	/**
	 * Copies the file, replacing out; the parent folders of out are created.
	 */
	public static void copyFile(final File in, final File out) throws IOException {
		FileUtils.copyFile(in, out);
	}

	/**
	 * Deletes a file, or a folder with all it holds; a missing file is no error.
	 *
	 * @return true when nothing is left
	 */
	public static boolean deleteFile(final File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		return FileUtils.deleteQuietly(file);
	}
}
