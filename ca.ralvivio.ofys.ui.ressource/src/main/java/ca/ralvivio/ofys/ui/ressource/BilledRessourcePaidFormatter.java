/*
 * Builds a one-line summary of a payment, with parts joined by ", ": an optional label, the id in
 * debug mode, then "creation date: payment mode (amount paid)". A null payment gives the text
 * "null".
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessourcePaid;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;

public final class BilledRessourcePaidFormatter {
	private static final String PAIEMENT = Messages.getString("PAIEMENT");

	public static String format(XBilledRessourcePaid r) {
		return format(r, false);
	}
	
	public static String format(XBilledRessourcePaid r, boolean showName) {
		if (r == null) {
			return "null";
		}
		ArrayList<String> list = new ArrayList<>(5);
		if (showName) {
			list.add(PAIEMENT);
		}
		if (Platform.inDebugMode()) {			
			list.add("id="+r.getId());
		}
		
		// For example, a payment of 50.00 gives "<date>: <mode> (50.00)".
		list.add(LocalDate.fromTimeInMillisLOCAL(r.getCreatedDatetime()).formatSlash()+": "+r.getModePaiement().toString()+" ("+r.getPaid().toString()+")");

		return StringUtils.join(list,", ");
	}
}
