/* Stand-in for the maker's outside library ca.ralvivio.factramq (not published): only what this program calls. */
package ca.ralvivio.factramq;

import java.util.ArrayList;
import java.util.List;

/** What the billing service knows for a professional on a day: the codes and modifiers it proposes, and the bill of the appointment when there is one (else null). */
public class CodeModAuto implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private List<AutoCode> lstAutoCode = new ArrayList<AutoCode>();
	private List<AutoMod> lstAutoMod = new ArrayList<AutoMod>();
	private FacturationP facturation;

	public List<AutoCode> getLstAutoCode() {
		return this.lstAutoCode;
	}

	public void setLstAutoCode(final List<AutoCode> lstAutoCode) {
		this.lstAutoCode = lstAutoCode;
	}

	public List<AutoMod> getLstAutoMod() {
		return this.lstAutoMod;
	}

	public void setLstAutoMod(final List<AutoMod> lstAutoMod) {
		this.lstAutoMod = lstAutoMod;
	}

	public FacturationP getFacturation() {
		return this.facturation;
	}

	public void setFacturation(final FacturationP facturation) {
		this.facturation = facturation;
	}

}
