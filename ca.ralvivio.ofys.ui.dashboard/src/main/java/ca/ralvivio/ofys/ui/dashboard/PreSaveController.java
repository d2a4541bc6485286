/*
 * Implements IPreSaveController by delegating to two model objects: MVEncs keeps encounters
 * waiting to be saved, keyed by patient id, and MVSecureCache keeps arbitrary objects keyed by a
 * context string plus an integer tag. Each instance creates its own pair. dispose releases both,
 * logging each failure separately.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.client.IPreSaveController;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.ui.dashboard.models.MVEncs;
import ca.ralvivio.ofys.ui.dashboard.models.MVSecureCache;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PreSaveController implements IPreSaveController {
	private static final Logger logger = Logger.getLogger(PreSaveController.class.getName());

	private MVEncs mvEncs = new MVEncs();
	private MVSecureCache mvSecureCache = new MVSecureCache();

	@Override
	public List<Integer> getAllEncountersPatientId() {
		return this.mvEncs.getAllPresaveEncountersPatientId();
	}

	@Override
	public List<CEncounter> getAllEncounters() {
		return this.mvEncs.getAllEncounters();
	}

	@Override
	public CEncounter getEncounterByPatient(final Integer patientId) {
		return this.mvEncs.getEncounter(patientId);
	}

	@Override
	public void deleteEncountersByPatient(final Integer patientId) {
		// Removes the patient's stored encounters through deleteUserStore.
		this.mvEncs.deleteUserStore(patientId);
	}

	@Override
	public void addModifiedEncounter(final CEncounter enc) {
		this.mvEncs.addModifiedEnc(enc);
	}

	@Override
	public void saveOrUpdate(final String context, final Integer tag, final Object data) {
		// Saving and updating share one path: the data is stored under the (context, tag) pair.
		this.mvSecureCache.addObjectToMap(context, tag, data);
	}

	@Override
	public void removeByTag(final String context, final Integer tag) {
		this.mvSecureCache.removeObjectFromMap(context, tag);
	}

	@Override
	public Object getByTag(final String context, final Integer tag) {
		return this.mvSecureCache.getObjectFromMap(context, tag);
	}

	@Override
	public void dispose() {
		// Separate try blocks make sure a failure in the first dispose still lets the cache be
		// disposed.
		try {
			this.mvEncs.dispose();
		} catch (final Exception e) {
			PreSaveController.logger.log(Level.SEVERE, "Error disposing PresaveController.mvEncs", e);
		}
		try {
			this.mvSecureCache.dispose();
		} catch (final Exception e) {
			PreSaveController.logger.log(Level.SEVERE, "Error disposing PresaveController.mvSecureCache", e);
		}
	}

}
