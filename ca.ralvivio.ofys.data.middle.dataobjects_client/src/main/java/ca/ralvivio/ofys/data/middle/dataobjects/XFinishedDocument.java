/*
 * Serializable holder for one generated document's bytes, an optional name and a list of keys; the
 * varargs constructor copies the keys into a new list, and a null array gives an empty one.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class XFinishedDocument implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public List<String> keys;
	public byte[] data;

	public XFinishedDocument(byte[] data) {
		this.data = data;
		this.keys = new ArrayList<>(0);
	}

	public XFinishedDocument(byte[] data, String name, String... keys) {
		this.data = data;
		this.name = name;
		this.keys = new ArrayList<>(keys == null ? 0 : keys.length);
		if (keys != null) {
			for (String k : keys) {
				this.keys.add(k);
			}
		}
	}
}
