/*
 * Gives the dashboard synchronous calls for courriel records by forwarding each request to the
 * application's courriel data accessor and unwrapping the payload of the ReturnObject it returns.
 * The status operations cast the payload straight to IStatus. The list and map getters check the
 * payload first and return null when it is missing or of another type. moveTo, save and findIds
 * hand back the ReturnObject itself, so the caller unwraps it.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ICourrielAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielTexte;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielTexteCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;

public class CourrielSyncAccesorClient extends AbstractDashboardAccessorClient {
	/**
	 * Looked up through Application.get() while the instance is being built, so the application's
	 * data accessors must already be set up at that point; every method below goes through this
	 * one accessor.
	 */
	private ICourrielAccessor accessor = Application.get().getDataAccessors().getCourrielAccessor();

	public IStatus setArchived(IntList ids) {
		ReturnObject response = accessor.archive(ids);
		return (IStatus) response.getObj();
	}

	public IStatus setUnarchived(IntList ids) {
		ReturnObject response = accessor.unArchive(ids);
		return (IStatus) response.getObj();
	}

	public IStatus setReadStatus(IntList ids) {
		// Read and unread share one accessor call and differ only in the flag passed: 1 here, 0 in
		// setUnreadStatus.
		ReturnObject response = accessor.setReadStatus(ids, new Integer(1));
		return (IStatus) response.getObj();
	}

	public IStatus setUnreadStatus(IntList ids) {
		ReturnObject response = accessor.setReadStatus(ids, new Integer(0));
		return (IStatus) response.getObj();
	}

	public IStatus respondTo(int id, String text, int importance, IntList ids) {
		ReturnObject response = accessor.respondTo(id, text, importance, ids);
		return (IStatus) response.getObj();
	}

	public Int2ObjectOpenHashMap<int[]> getCourrielIdsPerFolder(int idPerson, int folderId) {
		ReturnObject response = accessor.byIdsPerFolder(idPerson, folderId);
		// Generic types are erased, so this check confirms only the map class, not that its values
		// are int arrays; a null response or any other payload yields null.
		if (response != null && response.getObj() instanceof Int2ObjectOpenHashMap<?>) {
			return (Int2ObjectOpenHashMap<int[]>) response.getObj();
		}
		return null;
	}

	public List<XCourrielTexte> getCourrielWithLimitOffset(XCourrielTexteCriteria criteria) {
		ReturnObject response = accessor.getCourrielWithLimitOffset(criteria);
		if (response != null && response.getObj() instanceof List<?>) {
			return (List<XCourrielTexte>) response.getObj();
		}
		return null;
	}

	public List<XCourrielTexte> listByPatient(Integer idPatient) {
		ReturnObject response = accessor.listByPatient(idPatient);
		if (response != null && response.getObj() instanceof List<?>) {
			return (List<XCourrielTexte>) response.getObj();
		}
		return null;
	}

	public List<XCourrielTexte> listFromAndToPatient(Integer idPatient) {
		ReturnObject response = accessor.listFromAndToPatient(idPatient);
		if (response != null && response.getObj() instanceof List<?>) {
			return (List<XCourrielTexte>) response.getObj();
		}
		return null;
	}

	public List<XCourrielTexte> byIds(IntList ids, Boolean fillPatient) {
		ReturnObject response = accessor.byIds(ids, fillPatient);
		return (List<XCourrielTexte>) response.getObj();
	}

	public ReturnObject moveTo(IntList ids, Integer moveTo) {
		return accessor.moveTo(ids, moveTo);
	}

	public ReturnObject save(XCourrielTexte ct) {
		// Uses the inherited save with false as its second argument, the flag that
		// EmployeeSyncAccessor passes on as askQuestion.
		ReturnObject response = save(ct, false, accessor);
		return response;
	}

	public ReturnObject findIds(XCourrielTexteCriteria data) {
		ReturnObject response = accessor.findIds(data);
		return response;
	}
}
