/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.http.download;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

/**
 * A Download checked against an expected MD5: a file with another checksum is deleted and the status is
 * ERROR.
 */
public class ValidatedDownload extends Download {
	private static final Logger logger = Logger.getLogger(ValidatedDownload.class.getName());
	private String md5;

	public ValidatedDownload(final URL url, final File file) {
		super(url, file);
	}

	public void setMd5(final String md5) {
		this.md5 = md5;
	}

	@Override
	protected STATUS completed() throws IOException {
		if (md5 == null) {
			return STATUS.COMPLETE;
		}
		final String computed = Util.computeMd5(file);
		if (md5.equalsIgnoreCase(computed)) {
			return STATUS.COMPLETE;
		}
		logger.severe("bad MD5 for " + file + ": " + computed + ", expected " + md5);
		file.delete();
		return STATUS.ERROR;
	}
}
