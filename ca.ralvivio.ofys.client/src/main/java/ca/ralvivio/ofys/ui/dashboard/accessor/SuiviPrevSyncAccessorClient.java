/*
 * Reads and saves preventive follow-up data through the follow-up accessor fetched from the
 * application at construction. Getters cast the ReturnObject payload to the expected list type.
 * The patient-and-professional summary lookup also accepts a byte array payload and deserializes
 * it with LZMAClientSerialiser first. Each typed save overload goes through the parent's shared
 * save with this accessor and false as the question flag.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ISuiviPrevAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CSummarySuiviPrev;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrev;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrevPat;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrevPatDone;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrevProf;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientSuiviPrevText;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;

import java.util.List;

public class SuiviPrevSyncAccessorClient extends AbstractDashboardAccessorClient {

	private ISuiviPrevAccessor accessor;

	public SuiviPrevSyncAccessorClient() {
		this.accessor = Application.get().getDataAccessors().getSuiviPrevAccessor();
	}

	public List<CSummarySuiviPrev> findSuivPrevByPatientAndProf(final int idPat, final int idProf) {
		final ReturnObject ro = accessor.findSuivPrevByPatientAndProf(idPat, idProf);
		List<CSummarySuiviPrev> x;
		// The summary list may arrive either as a serialized byte array or as the list itself. The
		// byte array branch deserializes before the cast, so both forms end up as the same list
		// type.
		if (ro.getObj() instanceof byte[]) {
			x = (List<CSummarySuiviPrev>) LZMAClientSerialiser.deserialize((byte[]) ro.getObj(), true);
		} else {
			x = (List<CSummarySuiviPrev>) ro.getObj();
		}
		return x;
	}

	/**
	 * Returns the follow-up entries stored for one patient as the accessor's list payload.
	 */
	public List<XSuiviPrevPat> getByPatient(final Integer idPatient) {
		final ReturnObject response = this.accessor.getAllSuiviPrevPat(idPatient);
		return (List<XSuiviPrevPat>) response.getObj();

	}

	public List<XSuiviPrev> getAllSuiviPrev() {
		final ReturnObject response = this.accessor.getAllSuiviPrev();
		return (List<XSuiviPrev>) response.getObj();

	}

	public List<XClientSuiviPrevText> getAllClientSuiviPrevText() {
		final ReturnObject response = this.accessor.getAllClientSuiviPrevText();
		return (List<XClientSuiviPrevText>) response.getObj();

	}

	public List<XSuiviPrevProf> getAllSuiviPrevProf(final Integer id) {
		final ReturnObject response = this.accessor.getAllSuiviPrevProf(id);
		return (List<XSuiviPrevProf>) response.getObj();

	}

	public List<XSuiviPrevPatDone> getAllSuiviPrevPatDone(final Integer idPat) {
		final ReturnObject response = this.accessor.getAllSuiviPrevPatDone(idPat);
		return (List<XSuiviPrevPatDone>) response.getObj();

	}

	/**
	 * Separate overloads for each type let callers save without casting, and all four call the
	 * same parent save.
	 */
	public ReturnObject save(final XSuiviPrevProf x) {
		final ReturnObject response = super.save(x, false, this.accessor);
		return response;

	}

	public ReturnObject save(final XSuiviPrevPat x) {
		final ReturnObject response = super.save(x, false, this.accessor);
		return response;

	}

	public ReturnObject save(final XSuiviPrevPatDone x) {
		final ReturnObject response = super.save(x, false, this.accessor);
		return response;

	}

	public ReturnObject save(final XClientSuiviPrevText x) {
		final ReturnObject response = super.save(x, false, this.accessor);
		return response;

	}

}
