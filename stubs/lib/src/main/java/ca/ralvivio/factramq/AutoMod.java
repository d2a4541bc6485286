/* Stand-in for the maker's outside library ca.ralvivio.factramq (not published): only what this program calls. */
package ca.ralvivio.factramq;

/** A modifier the billing service proposes for a professional: one letter and what it stands for. */
public class AutoMod implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String lettreMod;
	private String description;

	public String getLettreMod() {
		return this.lettreMod;
	}

	public void setLettreMod(final String lettreMod) {
		this.lettreMod = lettreMod;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

}
