/*
 * Wraps the preferences accessor that the application holds when the client is built and forwards
 * each call to it. Person groups are unwrapped from the ReturnObject payload into typed results.
 * Every other method hands the ReturnObject back unchanged so callers can inspect it.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IPreferencesAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;

import java.util.List;

public class PreferencesSyncAccessorClient extends AbstractDashboardAccessorClient {

	private IPreferencesAccessor accessor;

	public PreferencesSyncAccessorClient() {
		// The accessor is fetched once per instance, so a client keeps whichever accessor the
		// application held at construction.
		this.accessor = Application.get().getDataAccessors().getPreferencesAccessor();
	}

	public ReturnObject getWebLinks() {
		return accessor.getWebLinks();
	}

	public ReturnObject setCourrielDossier(final Integer userAnchorid, final int courrielDossierId, final String newName,
			final Integer toFolder) {
		return accessor.setCourrielDossier(userAnchorid, courrielDossierId, newName, toFolder);
	}

	public ReturnObject saveUserPref(final XUserPreferences userPref) {
		// The false flag is passed for every save in this class: user, client and person-group
		// alike.
		return accessor.save(userPref, false);
	}

	public ReturnObject saveClientPref(final XClientPreferences clientPref) {
		return accessor.save(clientPref, false);
	}

	public XPersonGroup savePersonGroups(final XPersonGroup personGroup) {
		final ReturnObject response = accessor.save(personGroup, false);
		// The payload is cast directly, so a payload of another type throws ClassCastException.
		return (XPersonGroup) response.getObj();
	}

	public ReturnObject getPreferencesContainer() {
		return accessor.getPreferencesContainer();
	}

	public List<XPersonGroup> findPersonGroups() {
		final ReturnObject response = accessor.findPersonGroups();
		return (List<XPersonGroup>) response.getObj();
	}
}
