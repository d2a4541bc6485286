/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1.http.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Downloads a URL to a file when run(), reporting to an optional progress monitor, which can also cancel
 * it. The file is written under a temporary name and moved in place once complete; getStatus() tells how
 * it ended.
 */
public class Download implements Runnable {
	private static final Logger logger = Logger.getLogger(Download.class.getName());

	public enum STATUS {
		NOT_STARTED, DOWNLOADING, COMPLETE, CANCELLED, ERROR
	}

	protected final URL url;
	protected final File file;
	private volatile STATUS status = STATUS.NOT_STARTED;
	private IProgressMonitor monitor;

	public Download(final URL url, final File file) {
		this.url = url;
		this.file = file;
	}

	public void setMonitor(final IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public STATUS getStatus() {
		return status;
	}

	protected void setStatus(final STATUS status) {
		this.status = status;
	}

	@Override
	public void run() {
		status = STATUS.DOWNLOADING;
		final File part = new File(file.getPath() + ".part");
		try {
			final URLConnection c = url.openConnection();
			c.setConnectTimeout(60000);
			c.setReadTimeout(60000);
			if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + ((HttpURLConnection) c).getResponseCode() + " for " + url);
			}
			final long length = c.getContentLengthLong();
			if (monitor != null) {
				monitor.beginTask(file.getName(), length > 0 && length < Integer.MAX_VALUE ? (int) (length / 1024) : IProgressMonitor.UNKNOWN);
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			try (InputStream in = c.getInputStream(); OutputStream out = Files.newOutputStream(part.toPath())) {
				final byte[] buffer = new byte[65536];
				long done = 0;
				int n;
				while ((n = in.read(buffer)) > 0) {
					if (monitor != null && monitor.isCanceled()) {
						status = STATUS.CANCELLED;
						break;
					}
					out.write(buffer, 0, n);
					final long before = done / 1024;
					done += n;
					if (monitor != null) {
						monitor.worked((int) (done / 1024 - before));
					}
				}
			}
			if (status == STATUS.CANCELLED) {
				part.delete();
				return;
			}
			Files.move(part.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			status = completed();
		} catch (final IOException e) {
			logger.log(Level.SEVERE, "download failed: " + url, e);
			part.delete();
			status = STATUS.ERROR;
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Status once the file is in place; a subclass may check it.
	 */
	protected STATUS completed() throws IOException {
		return STATUS.COMPLETE;
	}
}
