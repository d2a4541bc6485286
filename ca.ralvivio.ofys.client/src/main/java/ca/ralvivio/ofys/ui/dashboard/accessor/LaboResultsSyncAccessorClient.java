/*
 * Client-side wrapper over the labo results data accessor. Each public method forwards its
 * arguments to the matching accessor call, which answers with a ReturnObject. The method then
 * hands back either that payload cast to the expected type or just the status. The accessor is
 * looked up once, when the instance is built, and every method uses that same reference. Only the
 * two byte-array fetchers make their result depend on the status. Saving a result goes through the
 * inherited save helper rather than calling the accessor directly.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFile;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFilter;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFollow;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsText;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XNumberByLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;

import java.util.List;

public class LaboResultsSyncAccessorClient extends AbstractDashboardAccessorClient {

	/**
	 * Resolved at construction from the application singleton, so Application.get() must already
	 * provide its data accessors before an instance of this client is created.
	 */
	private ILaboResultsAccessor accessor = Application.get().getDataAccessors().getLaboResultsAccessor();

	/**
	 * Returns the accessor's ReturnObject unchanged, so the caller reads both the status and the
	 * payload itself.
	 */
	public ReturnObject reassignLaboResultsToPatient(final int laboProfId, final int patientId) {
		return this.accessor.reassignLaboResultsToPatient(laboProfId, patientId);
	}
	
	public CDsqDmeObjectList laboListByPatient(Integer idPatient) {
		ReturnObject response = this.accessor.findLaboFile(idPatient);
		// The status is not consulted before the cast, and a payload of any other class throws
		// ClassCastException here.
		CDsqDmeObjectList ol = (CDsqDmeObjectList) response.getObj();
		return ol;
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#laboListByIds(Integer[], Boolean, Boolean)
	 */
	public List<XLaboFile> laboListByIds(final Integer[] id, final Boolean fillPatient) {
		// Defaults useIdLabFileName to false and delegates to the three-argument overload below.
		return this.laboListByIds(id, fillPatient, Boolean.FALSE);
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#laboListByIds(Integer[], Boolean, Boolean)
	 */
    public List<XLaboFile> laboListByIds(final Integer[] id, final Boolean fillPatient, final Boolean useIdLabFileName) {
        ReturnObject response = this.accessor.laboListByIds(id, fillPatient, useIdLabFileName);
        // The generic cast is unchecked: at run time only the raw List type is verified, and the
        // element types are not.
        return (List<XLaboFile>) response.getObj();
    }
	
	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#findPartialLaboResultsText(String, Integer)
	 */
	public List<XLaboResultsText> findPartialLaboResultsText(String reference, Integer idPatient) {
		ReturnObject response = this.accessor.findPartialLaboResultsText(reference, idPatient);
		MultiStatus status = response.getStatus();
		if ((status != null) && (!status.isOK())) {
		}
		return (List<XLaboResultsText>) response.getObj();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#findLaboResultsProfessionnal(XLaboResultsProfessionnalQuery)
	 */
	public List<XBaseLaboResultsProfessionnal> laboList(final XLaboResultsProfessionnalQuery query) {
		// Unlike laboFileList, which sends the same query type to findLaboFile, this sends it to
		// findLaboResultsProfessionnal and returns base result entries.
		ReturnObject response = this.accessor.findLaboResultsProfessionnal(query);
		return (List<XBaseLaboResultsProfessionnal>) response.getObj();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#findLaboFile(XLaboResultsProfessionnalQuery)
	 */
	public List<XLaboFile> laboFileList(final XLaboResultsProfessionnalQuery query) {
		ReturnObject response = this.accessor.findLaboFile(query);
		return (List<XLaboFile>) response.getObj();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#getLaboResultsProfessionnal(int, Boolean)
	 */
	public XLaboResultsProfessionnal getLaboResultsProfessional(int baseLaboResultsProfessionnalId, Boolean userWantsAllVersion) {
		// userWantsAllVersion is passed through as given, and the payload comes back cast to
		// XLaboResultsProfessionnal.
		ReturnObject response = this.accessor.getLaboResultsProfessionnal(baseLaboResultsProfessionnalId, userWantsAllVersion);
		return (XLaboResultsProfessionnal) response.getObj();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#getLaboResultsProfessionnalByIdText(int)
	 */
	public XLaboResultsProfessionnal getLaboResultsProfessionnalByIdText(int idText) {
		ReturnObject response = this.accessor.getLaboResultsProfessionnalByIdText(idText);
		return (XLaboResultsProfessionnal) response.getObj();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#setLaboResultsProfessionnalStatus(Integer, Integer)
	 */
	public XLaboResultsProfessionnal setLaboResultsProfessionnalStatus(Integer laboProfId, Integer statusId) {
		// Returns the payload rather than the status, so the status of the update cannot be seen
		// through this method.
		ReturnObject response = this.accessor.setLaboResultsProfessionnalStatus(laboProfId, statusId);
		return (XLaboResultsProfessionnal) response.getObj();
	}
	
	/**
	 *  @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#setLaboResultsProfessionnalEnumSetStatus(int[], Integer, Integer)
	 */
	public IStatus setLaboResultsProfessionnalEnumSetStatus(final int[] ids, final Integer status, final Integer idPatient) {
		// Bulk call over an array of ids. Only the status is returned, and any payload is dropped.
		ReturnObject response = this.accessor.setLaboResultsProfessionnalEnumSetStatus(ids, status, idPatient);
		return response.getStatus();
	}

	/**
	 * @see  ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#delAllLaboProfStatus(int[], Integer, Integer)
	 */
	public IStatus delAllLaboProfStatus(final int[] ids, final Integer status, final Integer idPatient) {
		// Takes the same argument shape as setLaboResultsProfessionnalEnumSetStatus and likewise
		// returns only the status.
		ReturnObject response = this.accessor.delAllLaboProfStatus(ids, status, idPatient);
		return response.getStatus();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#countLaboResultsProfessionnal(XLaboResultsProfessionnalQuery)
	 */
	public XNumberByLaboResultsProfessionnalQuery countLaboResultsProfessionnal(final XLaboResultsProfessionnalQuery container) {
		// The count result comes back as the payload, cast to
		// XNumberByLaboResultsProfessionnalQuery.
		ReturnObject response = this.accessor.countLaboResultsProfessionnal(container);
		return (XNumberByLaboResultsProfessionnalQuery) response.getObj();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#getPatientLastSpecificResults(int, String)
	 */
	public List<PreviousLabResults> getPatientLastSpecificResults(int patID, String analyseType) {
		ReturnObject response = this.accessor.getPatientLastSpecificResults(patID, analyseType);
		return(List<PreviousLabResults>) response.getObj();
	}

	public XLaboResultsProfessionnal save(XLaboResultsProfessionnal labo) {
		// Goes through the inherited save(object, flag, accessor) helper, passing false for the
		// flag that PatientSyncAccessorClient exposes as askQuestion. The saved object is then
		// unwrapped from the payload.
		ReturnObject response = save(labo, false, this.accessor);
		return (XLaboResultsProfessionnal) response.getObj();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#save(XLaboFollow, boolean)
	 */
	public IStatus addLaboFollow(final XLaboFollow x) {
		// addLaboFollow and addLaboFilter both call the accessor's save overloads with false as
		// the second argument, and both return only the status.
		ReturnObject response = this.accessor.save(x, false);
		return response.getStatus();
	}
	
	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#delete(XLaboFollow)
	 */
	public IStatus delLaboFollow(final XLaboFollow x) {
		// Deleting a follow returns only the status of the call.
		ReturnObject response = this.accessor.delete(x);
		return response.getStatus();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#save(XLaboFilter, boolean)
	 */
	public IStatus addLaboFilter(final XLaboFilter x) {
		ReturnObject response = this.accessor.save(x, false);
		return response.getStatus();
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#getDocPdf(Integer, Integer, String)
	 */
	public byte[] getDocPdf(Integer patID, Integer year, String labNo) {
		ReturnObject response = this.accessor.getDocPdf(patID, year, labNo);
		// The bytes are returned only when all three checks pass in order: the status is OK, the
		// payload is non-null, and the payload is a byte[]. For example, a non-OK status yields
		// null even when bytes are present.
		if ((response.getStatus().isOK()) &&
			(response.getObj() != null) &&
			(response.getObj() instanceof byte[])) {
			return (byte[]) response.getObj();
		}
		return null;
	}
	
	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.ILaboResultsAccessor#getHl7ByIdText(Integer)
	 */
	public	byte[] getHl7ByIdText(Integer idText) {
		ReturnObject response = this.accessor.getHl7ByIdText(idText);
		// Same three-step guard as getDocPdf, applied to the HL7 content fetched by text id. Any
		// failed check gives null.
		if ((response.getStatus().isOK()) &&
		(response.getObj() != null) &&
		(response.getObj() instanceof byte[])) {
			return (byte[]) response.getObj();
		}
		return null;
	}

}
