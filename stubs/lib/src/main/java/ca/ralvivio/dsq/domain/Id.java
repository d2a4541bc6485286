/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;
import java.util.Objects;

public class Id implements Serializable {
	public String root;
	public String extension;
	public String description;

	public Id() {
	}

	public Id(String root, String extension, String description) {
		this.root = root;
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Id)) return false;
		Id i = (Id) o;
		return Objects.equals(root, i.root) && Objects.equals(extension, i.extension);
	}

	@Override
	public int hashCode() {
		return Objects.hash(root, extension);
	}

	@Override
	public String toString() {
		return root + ";" + extension;
	}
}
