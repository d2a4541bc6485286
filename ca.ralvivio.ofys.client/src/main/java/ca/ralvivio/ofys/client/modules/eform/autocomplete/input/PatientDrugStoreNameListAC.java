/*
 * Fills the "patient_pharmacie_nom" inputs with the official name of one pharmacy from the
 * patient's drug store list. getNElementFromList chooses the pharmacy from the list that
 * drugStores.get returns, and no element gives empty text.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.StringUtils;

import java.util.List;

public class PatientDrugStoreNameListAC extends AutoCompletePrefixFromList<XSite> {

	public PatientDrugStoreNameListAC(EFormAutoComplete eformAutoComplete) {
		super("patient_pharmacie_nom", eformAutoComplete);
	}

	@Override
	public String getDescription() {
		return "Met la liste de nom des pharmacies du patient dans le champ patient_pharmacie_nom.";
	}

	@Override
	public String complete() {
		List<XSite> list = eformAutoComplete.drugStores.get();
		XSite site = getNElementFromList(list);
		// The official name, not any other name field, is used and passes through
		// StringUtils.defaultString.
		return site == null ? "" : StringUtils.defaultString(site.getNameOfficial());
	}

}
