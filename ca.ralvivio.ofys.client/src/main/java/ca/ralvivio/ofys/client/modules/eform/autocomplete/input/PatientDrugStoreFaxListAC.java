/*
 * Fills the "patient_pharmacie_fax" inputs with the second phone number of one pharmacy from the
 * patient's drug store list. getNElementFromList picks which element is used, and empty text is
 * returned when it yields none.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.StringUtils;

import java.util.List;

public class PatientDrugStoreFaxListAC extends AutoCompletePrefixFromList<XSite> {

	public PatientDrugStoreFaxListAC(EFormAutoComplete eformAutoComplete) {
		super("patient_pharmacie_fax", eformAutoComplete);
	}

	@Override
	public String getDescription() {
		return "Met la liste de nom des pharmacies du patient dans le champ patient_pharmacie_nom.";
	}

	@Override
	public String complete() {
		List<XSite> list = eformAutoComplete.drugStores.get();
		XSite site = getNElementFromList(list);
		// The site's second phone number serves as the fax value and passes through
		// StringUtils.defaultString before it is returned.
		return site == null ? "" : StringUtils.defaultString(site.getPhonenumber2());
	}

}
