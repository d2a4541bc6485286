/*
 * Reads a multipart/form-data request body into a map from each part's form field name to its raw
 * bytes. parseMultipartFormData checks the content type, takes the boundary through
 * extractBoundary and hands the input stream to parseParts, a byte-at-a-time state machine that
 * switches between collecting header lines and collecting part content. Delimiters are found with
 * a fixed-size sliding window of the latest bytes. getParts runs the parse lazily on first use.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class JettyServerRequest {

	private HttpServletRequest request;
	private Map<String, String> params;
	/**
	 * Stays null until a multipart body is parsed, so for any other content type getParts returns
	 * null.
	 */
	private Map<String, byte[]> parts;

	public JettyServerRequest(HttpServletRequest request) {
		super();
		this.request = request;
	}

	public void parseMultipartFormData() throws Exception {
		String contentType = request.getContentType();
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
			parts = new HashMap<>();
			InputStream inputStream = request.getInputStream();
			String boundary = extractBoundary(contentType);
			if (boundary == null) {
				throw new RuntimeException("No boundary found in content type: " + contentType);
			}
			parseParts(inputStream, boundary);
		}
	}

	/**
	 * Takes the text after "boundary=" up to the next ';', e.g. "multipart/form-data; boundary=XyZ"
	 * gives "XyZ". Surrounding quotes are removed.
	 */
	private String extractBoundary(String contentType) {
		int boundaryIndex = contentType.indexOf("boundary=");
		if (boundaryIndex != -1) {
			// 9 is the length of "boundary=".
			String boundary = contentType.substring(boundaryIndex + 9);
			int end = boundary.indexOf(';');
			if (end != -1) {
				boundary = boundary.substring(0, end);
			}
			boundary = boundary.trim();
			if (boundary.length() >= 2 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
				boundary = boundary.substring(1, boundary.length() - 1);
			}
			return boundary;
		}
		return null;
	}

	/**
	 * The first boundary line has no leading CRLF, so it is read as a header line and ignored;
	 * each later "\r\n--boundary" ends the current part. Header bytes are turned into chars one to
	 * one, and a repeated field name keeps the last part.
	 */
	public void parseParts(InputStream inputStream, String boundary) throws Exception {
		byte[] boundaryBytes = ("\r\n--" + boundary).getBytes();
		byte[] endBoundaryBytes = ("\r\n--" + boundary + "--\r\n").getBytes();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Window sized to the longer end delimiter, so it can hold either delimiter in full.
		byte[] tail = new byte[endBoundaryBytes.length];
		int tailLength = 0;
		StringBuilder headerBuffer = new StringBuilder();
		boolean inPart = false;
		boolean inHeaders = true;
		String currentName = null;

		int b;
		while ((b = inputStream.read()) != -1) {
			if (inPart) {
				buffer.write(b);
				tailLength = pushTail(tail, tailLength, (byte) b);

				// Check for end boundary
				if (buffer.size() >= endBoundaryBytes.length
						&& endsWith(tail, tailLength, endBoundaryBytes)) {
					// End of the multipart body
					inPart = false;
					inHeaders = true;
					currentName = null;
					buffer.reset();
					tailLength = 0;
				} else if (buffer.size() >= boundaryBytes.length
						&& endsWith(tail, tailLength, boundaryBytes)) {
					// Save the current part
					byte[] content = new byte[buffer.size() - boundaryBytes.length];
					System.arraycopy(buffer.toByteArray(), 0, content, 0, content.length);
					parts.put(currentName, content);

					inPart = false;
					inHeaders = true;
					currentName = null;
					buffer.reset();
					tailLength = 0;
				}
			} else if (inHeaders) {
				if (b == '\n') {
					String headerLine = headerBuffer.toString().trim();
					if (headerLine.isEmpty()) {
						// the rest of a boundary line is skipped until a part header was read
						if (currentName != null) {
							inHeaders = false;
							inPart = true;
							buffer.reset();
							tailLength = 0;
						}
					} else if (headerLine.startsWith("Content-Disposition:")) {
						int nameIndex = headerLine.indexOf("name=\"");
						if (nameIndex != -1) {
							// Takes the text between name=" and the next quote, e.g. form-data;
							// name="file" gives file.
							currentName = headerLine.substring(nameIndex + 6,
									headerLine.indexOf('"', nameIndex + 7));
						}
					}
					headerBuffer.setLength(0);
				} else {
					headerBuffer.append((char) b);
				}
			} else {
				buffer.write(b);
			}
		}

		// Handle the case where there's data left in the buffer
		if (inPart && buffer.size() > 0) {
			byte[] content = new byte[buffer.size()];
			System.arraycopy(buffer.toByteArray(), 0, content, 0, content.length);
			parts.put(currentName, content);
		}
	}

	/**
	 * Fills the window first, then shifts it left by one per byte: with room for 4 bytes, pushing
	 * a, b, c, d, e leaves b, c, d, e.
	 */
	private int pushTail(byte[] tail, int tailLength, byte b) {
		if (tail.length == 0) {
			return 0;
		}
		if (tailLength < tail.length) {
			tail[tailLength] = b;
			return tailLength + 1;
		}
		System.arraycopy(tail, 1, tail, 0, tail.length - 1);
		tail[tail.length - 1] = b;
		return tailLength;
	}

	private boolean endsWith(byte[] array, byte[] suffix) {
		return endsWith(array, array.length, suffix);
	}

	/**
	 * Compares against only the first length bytes of the array, so a window that is not yet full
	 * still works.
	 */
	private boolean endsWith(byte[] array, int length, byte[] suffix) {
		if (length < suffix.length) {
			return false;
		}
		int offset = length - suffix.length;
		for (int i = 0; i < suffix.length; i++) {
			if (array[offset + i] != suffix[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Exceptions from parsing are wrapped in RuntimeException. For a non-multipart request parts
	 * stays null, so each call tries the parse again and returns null.
	 */
	public Map<String, byte[]> getParts() {
		if (this.parts == null) {
			try {
				this.parseMultipartFormData();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return parts;
	}

}
