/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;
import java.util.Objects;

public class Code implements Serializable {
	public String code;
	public String codeSystem;
	public String text;

	public Code() {
	}

	public Code(String code, String codeSystem, String text) {
		this.code = code;
		this.codeSystem = codeSystem;
		this.text = text;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Code)) return false;
		Code c = (Code) o;
		return Objects.equals(code, c.code) && Objects.equals(codeSystem, c.codeSystem);
	}

	@Override
	public int hashCode() {
		return Objects.hash(code, codeSystem);
	}

	@Override
	public String toString() {
		return text != null ? text : code;
	}
}
