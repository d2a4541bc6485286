/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public class Annotation implements Serializable {
	public IProvider author;
	public Code languageCode;
	public String text;
	public Long time;
}
