/*
 * Patient lookup client that forwards searches and reads to the patient accessor. On the way back,
 * it puts each patient it receives into the application's patient cache, keyed by id. The three
 * findPatient overloads converge on the fourteen-argument one, since both a free-text query and a
 * PatientSearchQuery are expanded into its full parameter list. Most lookups catch exceptions, log
 * them and return null or an empty array or list. getPatient, getPatientsByIds and the other
 * pass-through calls let exceptions reach the caller. The private tryAddToCacheSafe overloads log
 * and swallow their own exceptions, so a cache exception does not fail a lookup.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.cache.IPatientCache;
import ca.ralvivio.ofys.data.dataaccess.IPatientAccessor;
import ca.ralvivio.ofys.data.dataaccess.XFindPatientSummaryCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.PatientFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListText;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XFusionPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.date.LocalDateRange;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatientSyncAccessorClient extends AbstractDashboardAccessorClient {

	private static final Logger logger = Logger.getLogger(PatientSyncAccessorClient.class.getName());

	private IPatientAccessor accessor = Application.get().getDataAccessors().getPatientAccessor();

	/**
	 * Obtained once from Application.get().getCache(). Patients are written to it only by the
	 * tryAddToCacheSafe overloads.
	 */
	private final IPatientCache patientCache = Application.get().getCache().getPatientCache();

	public XPatient[] findLastSeen() {
		// Any exception, including a ClassCastException when the payload is not an XPatient[], is
		// logged as severe and turned into null. findPatientDependents returns an empty array
		// instead.
		try {
			ReturnObject response = this.accessor.findLastUsed();
			XPatient[] list = (XPatient[]) response.getObj();
			tryAddToCacheSafe(list);
			return list;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Could not find last seen patients", e);
			return null;
		}
	}

	public XPatient[] findPatientDependents(Integer idPatientParent) {
		try {
			ReturnObject response = this.accessor.findPatientDependents(idPatientParent);
			XPatient[] list = (XPatient[]) response.getObj();
			tryAddToCacheSafe(list);
			return list;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in findPatient", e);
			// On failure the caller gets an empty array rather than null.
			return new XPatient[0];
		}
	}

	public XPatientListText[] findPatient(final String query) {
		// These defaults match PatientSearchQuery's field initialisers, with the query text used
		// as nameDossier. For example, findPatient("x") searches with noLimit false, sites null
		// and -1 for both idProfessionnal and idIntervenant.
		boolean noLimit = false;
		String nameDossier = query;
		String noDossier = null;
		String nam = null;
		String[] dateDernActivite = null;
		String noTelephone = "";
		String[] dateRapp = null;
		String note = "";
		boolean inObjectUsage = false;
		int idProfessionnal = -1;
		Integer idIntervenant = -1;
		boolean rdvsToMove = false;
		List<XSite> sites = null;
		boolean returnOneOrNull = false;
		XPatientListText[] list = findPatient(noLimit, nameDossier, noDossier, nam, dateDernActivite, noTelephone, dateRapp, note,
				inObjectUsage, idProfessionnal, idIntervenant, rdvsToMove, sites, returnOneOrNull);
		return list;
	}

	public XPatientListText[] findPatient(final PatientSearchQuery query) {
		// The Boolean fields are unboxed into boolean parameters. Setting any of them to null
		// therefore throws NullPointerException here, before the target overload's try block runs.
		XPatientListText[] list = findPatient(query.noLimit, query.q, query.noDossier, query.nam, query.dateDernActivite, query.noTelephone,
				query.dateRapp, query.note, query.inObjectUsage, query.idProfessionnal, query.idIntervenant, query.rdvsToMove, query.sites,
				query.returnOneOrNull);
		return list;
	}

	public XPatient findPatientExactNoDossier(String noDossier) {
		try {
			ReturnObject ro = this.accessor.findPatientExactNoDossier(noDossier);
			// A status that is not OK returns null before the payload is read, so nothing is
			// cached for a failed lookup.
			if (!ro.getStatus().isOK()) {
				return null;
			}
			XPatient patient = (XPatient) ro.getObj();
			tryAddToCacheSafe(patient);
			return patient;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in findPatientExactNoDossier", e);
			return null;
		}
	}

	/**
	 *
	 * @see ca.ralvivio.ofys.data.dataaccess.IPatientAccessor#findPatient
	 */
	public XPatientListText[] findPatient(final boolean noLimit, final String nameDossier, final String noDossier, final String nam,
	        final String[] dateDernActivite,
	        final String noTelephone, final String[] dateRapp, final String note,
	        final boolean inObjectUsage, final Integer idProfessionnal, final Integer idIntervenant,
	        final boolean rdvsToMove, final List<XSite> sites, final boolean returnOneOrNull) {
		try {
			// The fifteenth accessor argument is always null from this client. Any exception,
			// including a cast failure, yields an empty array, so an error looks the same to
			// callers as no match.
			ReturnObject returnObject = this.accessor.findPatient(noLimit, nameDossier, noDossier, nam, dateDernActivite, noTelephone, dateRapp,
					note, inObjectUsage, idProfessionnal, idIntervenant, rdvsToMove, sites, returnOneOrNull, null);
			XPatientListText[] list = (XPatientListText[]) returnObject.getObj();
			tryAddToCacheSafe(list);
			return list;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in findPatient", e);
			return new XPatientListText[0];
		}
	}

	public List<Object> getPatientActivities(Integer idProf, Integer patID, LocalDateRange range) {
		List<Object> obj = null;
		try {
			// On an exception obj stays null and the check below turns it into an empty list, so
			// this method never returns null. getPatientSummary makes the same call but returns
			// null after an exception.
			ReturnObject returnObject = this.accessor.findPatientSummary(patID, new XFindPatientSummaryCriteria(idProf, range));
			obj = (List<Object>) returnObject.getObj();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error getPatientActivities profId=" + idProf + ", patientId=" + patID + ", dateRange=" + range, e);
		}

		if (obj == null) {
			obj = new ArrayList<>();
		}

		return obj;
	}

	public List<Object> getPatientSummary(final Integer profId, final int patientId, final LocalDateRange dateRange) {
		try {
			ReturnObject response = this.accessor.findPatientSummary(patientId, new XFindPatientSummaryCriteria(profId, dateRange));
			List<Object> obj = (List<Object>) response.getObj();
			if (obj == null) {
				obj = new ArrayList<>();
			}
			return obj;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error getting Patient Summary profId=" + profId + ", patientId=" + patientId + ", dateRange=" + dateRange, e);
		}
		// Reached only when the try block threw, because a successful call returns from inside it.
		return null;
	}

	public void setAsUsed(final int patientId) {
		// There is no return value and no catch, so any failure reaches the caller as an
		// exception.
		this.accessor.setAsUsed(patientId);
	}

	/**
	 * @see ca.ralvivio.ofys.data.dataaccess.IPatientAccessor#getPatientFlagDetail
	 */
	public ReturnObject getPatientFlagDetail(int patientId) {
		// The flag is always CREAT_CLEARANCE; callers cannot ask for another one.
		return this.accessor.getPatientFlagDetail(patientId, PatientFlag.CREAT_CLEARANCE);
	}

	public ReturnObject getFusionPatient(int patientId) {
		return this.accessor.getFusionPatient(patientId);
	}

	public XPatient getPatient(final int id) {
		// There is no catch here: a failing accessor or a payload of another type throws to the
		// caller. A null payload is returned as null and is not cached.
		ReturnObject response = this.accessor.getPatient(id);
		XPatient patient = (XPatient) response.getObj();
		tryAddToCacheSafe(patient);
		return patient;
	}

	public XPatientListText[] getPatientsByIds(final String ids) {
		// ids is a single String passed through unchanged. Each returned entry's patient is
		// cached.
		ReturnObject returnObject = this.accessor.getPatientsByIds(ids);
		XPatientListText[] list = (XPatientListText[]) returnObject.getObj();
		tryAddToCacheSafe(list);
		return list;
	}

	public ReturnObject save(final XPatient objectToSave, final boolean askQuestion) {
		// Both save methods go through the inherited save helper with the caller's askQuestion
		// flag. Unlike the reads, the objects returned by a save are not put in the cache.
		return save(objectToSave, askQuestion, this.accessor);
	}

	public ReturnObject saveFusion(final XFusionPatient objectToSave, final boolean askQuestion) {
		return save(objectToSave, askQuestion, this.accessor);
	}

	/**
	 * Feeds each element to the single-patient overload. A null or empty array does nothing.
	 */
	private void tryAddToCacheSafe(XPatient[] list) {
		try {
			if ((list != null) && (list.length > 0)) {
				for (int i = 0; i < list.length; i++) {
					tryAddToCacheSafe(list[i]);
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Error adding XPatient[] to cache", e);
		}
	}

	/**
	 * Caches the patient field of each non-null entry. Because the single-patient overload skips
	 * null patients, entries without one are ignored.
	 */
	private void tryAddToCacheSafe(XPatientListText[] list) {
		try {
			if ((list != null) && (list.length > 0)) {
				for (int i = 0; i < list.length; i++) {
					XPatientListText xPatientListText = list[i];
					if (xPatientListText != null) {
						tryAddToCacheSafe(xPatientListText.patient);
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Error adding XPatientListText[] to cache", e);
		}
	}

	/**
	 * Patients without an id are skipped because the cache is keyed by id. Exceptions from the
	 * cache are logged as warnings and swallowed.
	 */
	private void tryAddToCacheSafe(XPatient patient) {
		if (patient != null) {
			try {
				Integer id = patient.getId();
				if (id != null) {
					this.patientCache.put(patient.getId(), patient);
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Error adding XPatient to cache", e);
			}
		}

	}

	/**
	 * Mutable holder consumed by findPatient(PatientSearchQuery). Its initial values match those
	 * findPatient(String) uses, except q, which starts as null. It is a non-static inner class, so
	 * an instance needs an enclosing client, as in client.new PatientSearchQuery().
	 */
	public class PatientSearchQuery {
		public Boolean noLimit = false;
		public String q;
		public String noDossier = null;
		public String nam = null;
		public String[] dateDernActivite = null;
		public String noTelephone = "";
		public String[] dateRapp = null;
		public String note = "";
		public Boolean inObjectUsage = false;
		public Integer idProfessionnal = -1;
		public Integer idIntervenant = -1;
		public Boolean rdvsToMove = false;
		public List<XSite> sites = null;
		public Boolean returnOneOrNull = false;

	}

}
