/*
 * Thin static wrapper that sends billing-code and billing-record requests for an agency number and
 * professional number to a remote web-service client.
 */
package ca.ralvivio.ofys.ui.appointment.billing;

import ca.ralvivio.factramq.AutoCode;
import ca.ralvivio.factramq.AutoMod;
import ca.ralvivio.factramq.CodeModAuto;
import ca.ralvivio.factramq.FacturationP;
import ca.ralvivio.factramq.WSFactRamqClient;

import java.util.List;

public class FacturationRamq {
	private static WSFactRamqClient wsc = null;

	/**
	 * Fetches the client from WSFactRamqClient.getInstance on every call and stores it in the
	 * static field before returning it, so each wrapper below goes through this method.
	 */
	public static WSFactRamqClient getInstanceWsc() {
		wsc = WSFactRamqClient.getInstance("http://www.vendor.example/");
		return wsc;
	}

	public static Boolean addCodeModMd(String noAgence, String noProf, List<AutoCode> lstCodeAuto, List<AutoMod> lstModAuto) {
		return getInstanceWsc().addCodeModMd(noAgence, noProf, lstCodeAuto, lstModAuto);
	}

	public static List<FacturationP> getFacturationRamq(String noAgence, String noProf) {
		return getInstanceWsc().getFacturationRamq(noAgence, noProf);
	}

	/**
	 * dateFact and idAppt together pick the billing date and the appointment whose codes are
	 * requested.
	 */
	public static CodeModAuto getCodeModMd(String noAgence, String noProf, Integer dateFact, Integer idAppt) {
		return getInstanceWsc().getCodeModMd(noAgence, noProf, dateFact, idAppt);
	}

	public static FacturationP getFacturationAppointment(String noAgence, String noProf, Integer dateFact, Integer idAppt) {
		return getInstanceWsc().getFacturationAppointment(noAgence, noProf, dateFact, idAppt);
	}
}
