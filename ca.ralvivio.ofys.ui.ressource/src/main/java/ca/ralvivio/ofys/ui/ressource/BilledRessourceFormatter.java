/*
 * Builds a one-line text summary of a billed resource, with parts joined by ", ": an optional
 * label, the id in debug mode, then "date: grand total (solde)", and the anchored professional's
 * name when one is set. A null resource gives the text "null".
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;

public final class BilledRessourceFormatter {
	private static final String FACTURE = Messages.getString("FACTURE");

	public static String format(XBilledRessource r) {
		// Leaves out the leading label.
		return format(r, false);
	}
	
	public static String format(XBilledRessource r, boolean showName) {
		if (r == null) {
			return "null";
		}
		ArrayList<String> list = new ArrayList<>(5);
		if (showName) {
			list.add(FACTURE);
		}
		if (Platform.inDebugMode()) {			
			list.add("id="+r.getId());
		}
		
		// For example, a grand total of 120.00 with a solde of 20.00 gives "<date>: 120.00
		// (20.00)".
		list.add(LocalDate.fromTimeInMillisLOCAL(r.getDateBilled()).formatSlash()+": "+r.getGrandTotal().toString()+" ("+r.getSolde().toString()+")");
		Integer idPatientAnchor = r.getIdPatientAnchor();
		Integer idProfessionnalAnchor = r.getIdProfessionnalAnchor();
		if (idProfessionnalAnchor != null){
			XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(idProfessionnalAnchor);
			list.add(prof.getName());
		}

		return StringUtils.join(list,", ");
	}
}
