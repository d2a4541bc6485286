/*
 * Client-side editable mirror of XPreferencesContainer. The constructor and convertc fill it from
 * an X object through init, and x or convertx build a fresh X object back. User and client
 * preferences are wrapped in their own C types and converted back with convertx. localPreferences
 * and deactivatedStations are passed through as the same references in both directions.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XLocalPreferencesContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public class CPreferencesContainer extends CEditableDataObject  {

	private static final long serialVersionUID = 1L;

	public CUserPreferences userPreferences;

	public CClientPreferences clientPreferences;

	public XLocalPreferencesContainer localPreferences;

	public String[] deactivatedStations = new String[]{};

	public CPreferencesContainer(final XPreferencesContainer x) {
		super(x);
		init(x);
	}

	/**
	 * Only non-null user and client preferences replace the current ones, so a later call through
	 * convertc keeps the earlier values when the source has null there. deactivatedStations, by
	 * contrast, is always overwritten and can become null despite its empty-array default.
	 */
	public void init(final XPreferencesContainer x) {
		if (x.userPreferences != null) {
			this.userPreferences = new CUserPreferences(x.userPreferences);
		}
		if (x.clientPreferences != null) {
			this.clientPreferences = new CClientPreferences(x.clientPreferences);
		}

		this.localPreferences = x.localPreferences;
		this.deactivatedStations = x.deactivatedStations;

	}

	public XPreferencesContainer x() {
		XPreferencesContainer x = new XPreferencesContainer();
		// Base fields are written into the new object first; each nested preference object is then
		// converted or left null.
		super.x(x);
		x.userPreferences = userPreferences == null ? null : userPreferences.convertx();
		x.clientPreferences = clientPreferences == null ? null : clientPreferences.convertx();
		x.localPreferences = this.localPreferences;
		x.deactivatedStations = this.deactivatedStations;
		
		return x;
	}

	@Override
	public <T> CEditableDataObject convertc(T arg) {
		XPreferencesContainer x = XPreferencesContainer.class.cast(arg);
		init(x);
		return this;
	}

	@Override
	public XPreferencesContainer convertx() {
		return x();
	}



}
