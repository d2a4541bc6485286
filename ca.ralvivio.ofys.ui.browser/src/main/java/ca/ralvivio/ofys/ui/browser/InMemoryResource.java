/*
 * Gives Jetty a byte array as one resource that always exists and is not a directory. Both
 * constructors leave the bytes in data, so length and getInputStream never read from a stream
 * afterwards. Calls that would treat it as a file, URL, listing or writable entry get null or
 * false, and any sub-path gets a BadResource.
 */
package ca.ralvivio.ofys.ui.browser;

import ca.ralvivio.ofys.ui.browser.resource.BadResource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.ReadableByteChannel;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.util.resource.Resource;

/**
 * Jetty resource over bytes held in memory. The name is the served path (or file name), and its
 * extension gives the MIME type. A stream given to the constructor is read fully there, so the
 * content can be served any number of times.
 */
public class InMemoryResource extends Resource {

	private final String name;
	private final byte[] data;
	/**
	 * Taken when the object is built, so lastModified returns the same time on every call.
	 */
	private final long created = System.currentTimeMillis();

	public InMemoryResource(String name, byte[] data) {
		if (data == null) {
			throw new NullPointerException("data");
		}
		this.name = name;
		this.data = data;
	}

	/**
	 * The stream is closed whether reading succeeds or fails, and a read failure turns into an
	 * unchecked IllegalStateException that carries the name.
	 */
	public InMemoryResource(String name, InputStream in) {
		this.name = name;
		try {
			this.data = IOUtils.toByteArray(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read resource " + name, e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	@Override
	public boolean isContainedIn(Resource r) {
		return false;
	}

	@Override
	public void close() {
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public long lastModified() {
		return created;
	}

	@Override
	public long length() {
		return data.length;
	}

	@Override
	public URL getURL() {
		return null;
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public InputStream getInputStream() {
		// Each call opens a new stream over the same array, so every request reads from the first
		// byte.
		return new ByteArrayInputStream(data);
	}

	/**
	 * Null makes Jetty send the content through getInputStream.
	 */
	@Override
	public ReadableByteChannel getReadableByteChannel() {
		return null;
	}

	@Override
	public boolean delete() throws SecurityException {
		return false;
	}

	@Override
	public boolean renameTo(Resource dest) throws SecurityException {
		return false;
	}

	@Override
	public String[] list() {
		return null;
	}

	@Override
	public Resource addPath(String path) {
		// Only an empty or root sub-path returns this resource. For example, "/x" under
		// "/temp/a.pdf" gives a BadResource whose message is "/temp/a.pdf/x".
		if (path == null || path.isEmpty() || "/".equals(path)) {
			return this;
		}
		return new BadResource(null, name + path);
	}

	@Override
	public String toString() {
		return name;
	}
}
