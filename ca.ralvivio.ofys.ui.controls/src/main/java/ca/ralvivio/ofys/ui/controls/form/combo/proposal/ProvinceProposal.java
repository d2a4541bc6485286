/*
 * Adapts a Province to JFace's IContentProposal: accepting it inserts the province code, and the
 * popup lists both name and code.
 */
package ca.ralvivio.ofys.ui.controls.form.combo.proposal;

import ca.ralvivio.ofys.city.Province;

import org.eclipse.jface.fieldassist.IContentProposal;

public class ProvinceProposal implements IContentProposal {

	private Province province;

	public ProvinceProposal(Province province) {
		this.province = province;
	}

	@Override
	public String getContent() {
		return province.code;
	}

	@Override
	public int getCursorPosition() {
		return 0;
	}

	@Override
	public String getLabel() {
		// Example: a province named Ontario with code ON is listed as "Ontario (ON)".
		return province.name + " (" + province.code + ")";
	}

	@Override
	public String getDescription() {
		return null;
	}

}
