/* Stand-in for the maker's outside library ca.ralvivio.factramq (not published): only what this program calls. */
package ca.ralvivio.factramq;

/** A code the billing service proposes for a professional: one letter and what it stands for. */
public class AutoCode implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String lettreCode;
	private String description;

	public String getLettreCode() {
		return this.lettreCode;
	}

	public void setLettreCode(final String lettreCode) {
		this.lettreCode = lettreCode;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

}
