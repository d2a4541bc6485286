/*
 * Fills inputs matched by the fixed name "person_name" with the name of the user in the current
 * session. complete reads the session from the application's global instances and returns its
 * user's person name, or null when there is no session or no user.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;

public class PersonNameAC extends AutoCompleteFix {
	
	public PersonNameAC(EFormAutoComplete eformAutoComplete) {
		super("person_name",  eformAutoComplete);
	}

	@Override
	public String complete() {
		XSession session = Application.get().getGlobalInstances().getSession();
		
		if (session != null) {
			XUser user = session.getUser();
			if (user != null) {
				return user.getPersonName();
			}
		}
		return null;
	}
	

	/**
	 * Met le nom de la personne liée à la session en cours
	 * @see ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteObject#getDescription()
	 */
	@Override
	public String getDescription() {
		return "Met le nom de la personne liée à la session en cours";
	}
	
	@Override
	public boolean toComplete(String inputName) {
		// Adds no condition of its own, so the result is exactly the base class match.
		return super.toComplete(inputName);
	}

}
