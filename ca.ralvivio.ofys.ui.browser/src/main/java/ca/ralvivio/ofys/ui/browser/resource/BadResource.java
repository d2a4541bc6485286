/*
 * Stands for a resource that could not be loaded. Every query answers as an absent entry with no
 * file, times or length, and every read, delete or rename throws with the stored message. addPath
 * returns this same object, so every child path of a bad resource is bad too, and list returns an
 * empty array rather than null.
 */
package ca.ralvivio.ofys.ui.browser.resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.ReadableByteChannel;

import org.eclipse.jetty.util.resource.Resource;

/**
 * A resource that could not be loaded. It never exists, so the resource handlers leave the request
 * to the next handler; reading it throws with the reason given at construction. The URL may be null.
 */
public class BadResource extends Resource {

	private final URL url;
	private final String message;

	public BadResource(URL url, String message) {
		this.url = url;
		this.message = message;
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
		return false;
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public long lastModified() {
		return -1;
	}

	@Override
	public long length() {
		return -1;
	}

	@Override
	public URL getURL() {
		return url;
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public String getName() {
		// With a null URL the name is an empty string, so toString then begins with ";
		// BadResource=".
		return url == null ? "" : url.toExternalForm();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		throw new FileNotFoundException(message);
	}

	@Override
	public ReadableByteChannel getReadableByteChannel() throws IOException {
		throw new FileNotFoundException(message);
	}

	@Override
	public boolean delete() throws SecurityException {
		// Throws rather than returning false, so a caller that tries to remove it gets the stored
		// reason.
		throw new SecurityException(message);
	}

	@Override
	public boolean renameTo(Resource dest) throws SecurityException {
		throw new SecurityException(message);
	}

	@Override
	public String[] list() {
		return new String[0];
	}

	@Override
	public Resource addPath(String path) {
		return this;
	}

	@Override
	public String toString() {
		return getName() + "; BadResource=" + message;
	}
}
