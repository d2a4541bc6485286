/*
 * Fills the codeclient field with the current session's client code, read from the application's
 * global session; a missing session or client gives an empty string.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XClient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.util1.StringUtils;

public class CodeClient extends AutoCompleteFix {

	public CodeClient(EFormAutoComplete eformAutoComplete) {
		super("codeclient", eformAutoComplete);
	}

	@Override
	public String complete() {
		// The session is read again at every call, so the code follows whichever session is set
		// when completion runs.
		XSession s = Application.get().getGlobalInstances().getSession();
		if (s != null) {
			XClient c = s.getClient();
			if (c != null) {
				return StringUtils.defaultString(c.getClientCode());
			}
		}
		return "";
	}

	@Override
	public String getDescription() {
		return "Met le code client de la session dans le champ codeclient";
	}

}
