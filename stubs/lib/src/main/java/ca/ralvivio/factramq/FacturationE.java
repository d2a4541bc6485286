/* Stand-in for the maker's outside library ca.ralvivio.factramq (not published): only what this program calls. */
package ca.ralvivio.factramq;

/** One billed code of a bill, with its modifier. */
public class FacturationE implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String codeFact;
	private String modFact;

	public String getCodeFact() {
		return this.codeFact;
	}

	public void setCodeFact(final String codeFact) {
		this.codeFact = codeFact;
	}

	public String getModFact() {
		return this.modFact;
	}

	public void setModFact(final String modFact) {
		this.modFact = modFact;
	}

}
