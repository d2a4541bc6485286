/*
 * Client-side gateway for eform definitions and filled-in eform data. Reads and writes go through
 * an EFormAccessorClient, while the form list and favorites come from application caches taken at
 * construction. Listing and flag-changing methods turn a missing session into an empty list or
 * false, and log other failures, while loading and copying methods let exceptions reach the
 * caller. Copy and modify methods load a stored entry, clear its id, stamp the current time and
 * attach a clone of the full form definition, so the result reaches save with no id.
 * saveInputsToEFormData turns page inputs built by mapFormInputs into property text, with optional
 * metadata and signatures.
 */
package ca.ralvivio.ofys.client.modules.eform;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.cache.IApplicationCaches;
import ca.ralvivio.ofys.client.cache.IEformCache;
import ca.ralvivio.ofys.client.cache.IEformFavoriteCache;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataContainer;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.dataaccess.NoSessionException;
import ca.ralvivio.ofys.data.dataaccess.client.EFormAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformDataCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformType;
import ca.ralvivio.ofys.data.middle.dataobjects.signatures.CUserSignatures;
import ca.ralvivio.ofys.data.middle.dataobjects.signatures.CUserSignaturesForEformData;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EformController {
	private static final Logger logger = Logger.getLogger(EformController.class.getName());
	private final EFormAccessorClient eFormAccessorClient = new EFormAccessorClient();
	private final IEformCache eformCache;
	private final IEformFavoriteCache eformFavoriteCache;

	/**
	 * Both caches are fetched once from the Application singleton, so Application must be set up
	 * before a controller is built.
	 */
	public EformController() {
		IApplicationCaches cache = Application.get().getCache();
		this.eformCache = cache.getEformCache();
		this.eformFavoriteCache = cache.getEformFavoriteCache();
	}
	
	public XEformData save(XEformData data) throws Exception {
		return eFormAccessorClient.saveData(data);
	}
	
	/**
	 * A lost session gives an empty list without logging, and any other failure is logged and also
	 * gives an empty list, so callers cannot tell an error from a person with no data.
	 */
	public List<XBaseEformData> listPersonFormData(int idPerson, Boolean withRevision) {
		try {
			return eFormAccessorClient.listByPerson(idPerson, withRevision);
		 } catch (NoSessionException x) {
			return new ArrayList<>(0);
		 } catch (Exception x) {
			logger.log(Level.SEVERE, "Error loading person eformdata, person=" + StringUtils.safeToString(logger, idPerson), x);
			return new ArrayList<>(0);
		}
	}
	

	/**
	 * List the eform data of a patient
	 * @param idPatient the id of the patient
	 * @return the list of data related to the patient
	 */
	public List<XBaseEformData> listFormData(int idPatient, Boolean withRevision) {
		try {
			return eFormAccessorClient.listByPatient(idPatient, Boolean.FALSE, withRevision);
		 } catch (NoSessionException x) {
			return new ArrayList<>(0);
		 } catch (Exception x) {
			logger.log(Level.SEVERE, "Error loading patient eformdata, patient=" + StringUtils.safeToString(logger, idPatient), x);
			return new ArrayList<>(0);
		}
	}


	public List<XBaseEformData> dataByIdAnchors(Integer[] ids, Boolean fillPatient, Boolean withRevision) {
		try {
			return eFormAccessorClient.dataByIdAnchors(ids, fillPatient, withRevision);
		} catch (NoSessionException x) {
			return new ArrayList<>(0);
		} catch (Exception x) {
			logger.log(Level.SEVERE, "Error loading dataGetByIds=" + StringUtils.safeToString(logger, ids), x);
			return new ArrayList<>(0);
		}
	}

	/**
	 * With loadFullEform, the definition is fetched with both the form id and this data id, and a
	 * clone of it is attached to the returned data.
	 */
	public XEformData getFormData(Integer idEformData, boolean loadFullEform) throws Exception {
		XEformData data = eFormAccessorClient.getData(idEformData);
		if (loadFullEform) {
			data.setEform(getFullEForm(data.getForm().getId(), idEformData).clone());
		}
		return data;
	}

	/**
	 * Clearing the id and setting a new time makes the stored entry an unsaved one for idPatient.
	 * Unlike newFormDataCopy, the anchor id and the author are kept.
	 */
	public XEformData modifyFormData(int idEformData, int idPatient) throws Exception {
		XEformData data2 = eFormAccessorClient.getData(idEformData);
		data2.setId(null);
		data2.setDatetime(DateUtil.newCalendar());
		data2.setIdPatient(idPatient);
		data2.setEform(getFullEForm(data2.getForm().getId()).clone());
		return data2;
	}

	/**
	 * Same steps as the id-based variant, but the patient of the given data is kept.
	 */
	public XEformData modifyFormData(XBaseEformData data) throws Exception {
		final XEformData data2;
		// A clone keeps the caller's instance unchanged; any other subtype is reloaded by id.
		if (data instanceof XEformData) {
			data2 = ((XEformData) data).clone();
		} else {
			data2 = eFormAccessorClient.getData(data.getId());
		}
		data2.setId(null);
		data2.setDatetime(DateUtil.newCalendar());
		data2.setEform(getFullEForm(data2.getForm().getId()).clone());
		return data2;
	}

	/**
	 * For CNESST forms, the reference number and three keys are dropped from the data text. The
	 * text is parsed and written back through java.util.Properties, so the other entries are
	 * re-escaped and reordered by Properties.store, and a timestamp comment line is added.
	 */
	public XEformData newFormDataCopy(int idEformData, int idPatient) throws Exception {
		XEformData data2 = eFormAccessorClient.getData(idEformData);
		if (data2.getForm() != null && XEformType.CNESST.equals(data2.getForm().getType())) {
			data2.setCnesstRefNo(null);
			Properties properties = new Properties();
			properties.load(new StringReader(data2.getData()));
			properties.remove("no_ref");
			properties.remove("date_ref");
			properties.remove("bloc4_tel1");
			StringWriter writer = new StringWriter(5000);
			properties.store(writer, null);
			data2.setData(writer.toString());
		}
		data2.setId(null);
		// Unlike modifyFormData, the anchor id is cleared too and the author is reset to the
		// session person.
		data2.setIdAnchor(null);
		data2.setDatetime(DateUtil.newCalendar());
		data2.setIdPatient(idPatient);
		data2.setEform(getFullEForm(data2.getForm().getId()).clone());
		data2.setIdAuthor(Application.get().getGlobalInstances().getSessionPerson());
		return data2;
	}
	
	/**
	 * Clones the given data instead of reloading it, skips the CNESST clean-up and keeps the
	 * data's patient.
	 */
	public XEformData newFormDataCopy(XEformData data) throws Exception {
		final XEformData data2 = data.clone();
		data2.setId(null);
		data2.setIdAnchor(null);
		data2.setDatetime(DateUtil.newCalendar());
		data2.setEform(getFullEForm(data2.getForm().getId()).clone());
		data2.setIdAuthor(Application.get().getGlobalInstances().getSessionPerson());
		return data2;
	}

	/**
	 * Asks for at most one entry among current versions only, for this patient and code. Returns
	 * null when the accessor gives null or an empty list.
	 */
	public XEformData getLastDataWithCode(Integer idPatient, String eformCode) throws Exception {
		XEformDataCriteria c = new XEformDataCriteria();
		c.idPatient = idPatient;
		c.eformCode = eformCode;
		c.limit = 1;
		c.allVersions = false;
		List<XEformData> list = eFormAccessorClient.listData(c);
		return (list != null && !list.isEmpty()) ? list.get(0) : null;
	}

	/**
	 * idPatient may be null, which leaves the patient unset on the new data.
	 */
	public final XEformData newFormData(int idEform, Integer idPatient) throws Exception {
		XEform eform = getFullEForm(idEform);
		XEformData data = new XEformData();
		data.setDatetime(DateUtil.newCalendar());
		data.setEform(eform.clone());
		if (idPatient != null) {
			data.setIdPatient(idPatient);
		}
		data.setIdAuthor(Application.get().getGlobalInstances().getSessionPerson());
		return data;
	}


	/**
	 * Looks the definition up by code through the accessor directly, bypassing getFullEForm, and
	 * always sets the patient.
	 */
	public final XEformData newFormData(String eformCode, int idPatient) throws Exception {
		
		XEform eform = eFormAccessorClient.getByCode(eformCode);
		XEformData data = new XEformData();
		data.setDatetime(DateUtil.newCalendar());
		data.setEform(eform.clone());
		data.setIdPatient(idPatient);
		data.setIdAuthor(Application.get().getGlobalInstances().getSessionPerson());
		return data;
	}
	

	/**
	 * Unlike the single-id variant, this touches only the local favorites cache and never calls
	 * the accessor. Ids not in the cache are skipped. setInactiveList relies on it after the
	 * server update.
	 */
	public final boolean removeFromFavorites(int idEform[]) {
		logger.info("EformController.removeFromFavorites()");
		try {
			
			for (int id : idEform) {
				if(eformFavoriteCache.contains(id)) {
					eformFavoriteCache.remove(id);
				}
			}
			
			return true;
		} catch (NoSessionException e) {
			return false;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to remove eform from favorite. form=" + StringUtils.safeToString(logger, idEform), e);
			return false;
		}
	}
	
	/**
	 * Server first, then cache: if the accessor throws, the cache is left unchanged and false is
	 * returned.
	 */
	public final boolean removeFromFavorites(int idEform) {
		logger.info("EformController.removeFromFavorites()");
		try {
			eFormAccessorClient.removeFromFavorites(idEform);
			this.eformFavoriteCache.remove(idEform);
			return true;
		} catch (NoSessionException e) {
			return false;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to remove eform from favorite. form=" + StringUtils.safeToString(logger, idEform), e);
			return false;
		}
	}
	
	/**
	 * If the accessor throws, favorites are left untouched. The cache clean-up catches its own
	 * errors, so true is returned even when that clean-up fails.
	 */
	public final boolean setInactiveList(int idEforms[]) {
		logger.info("EformController.setInactiveList()");
		try {
			eFormAccessorClient.setInactiveList(idEforms);
			this.removeFromFavorites(idEforms);
			return true;
		} catch (NoSessionException e) {
			return false;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to set inactive list. idEforms=" + StringUtils.safeToString(logger, idEforms), e);
			return false;
		}
	}

	public final boolean setActiveList(int idEforms[]) {
		logger.info("EformController.setActiveList()");
		try {
			eFormAccessorClient.setActiveList(idEforms);
			return true;
		} catch (NoSessionException e) {
			return false;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to set active list. idEforms=" + StringUtils.safeToString(logger, idEforms), e);
			return false;
		}
	}

	/**
	 * The favorite entry is taken from eformCache after the server call succeeds, so a server
	 * failure leaves the favorites cache unchanged.
	 */
	public final boolean addToFavorites(int idEform) {
		logger.info("EformController.addToFavorites()");
		try {
			eFormAccessorClient.addToFavorites(idEform);
			XBaseEform eform = this.eformCache.get(idEform);
			this.eformFavoriteCache.put(idEform, eform);
			return true;
		} catch (NoSessionException e) {
			return false;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to add eform to favorite. form=" + StringUtils.safeToString(logger, idEform), e);
			return false;
		}
	}

	/**
	 * Served from the cache with no server call. getAllForms and getAllFormsForAdmin go to the
	 * server each time and differ only in the flag passed to list.
	 */
	public final List<XBaseEform> getForms() {
		return eformCache.getAll();
	}

	public final List<XBaseEform> getAllForms() {
		try {
			return eFormAccessorClient.list(true);
		} catch (NoSessionException x) {
			return new ArrayList<>(0);
		} catch (Exception x) {
			logger.log(Level.SEVERE, "Failed get all non-filtered eforms", x);
			return new ArrayList<>(0);
		}
	}
	public final List<XBaseEform> getAllFormsForAdmin() {
		try {
			return eFormAccessorClient.list(false);
		} catch (NoSessionException x) {
			return new ArrayList<>(0);
		} catch (Exception x) {
			logger.log(Level.SEVERE, "Failed get all non-filtered eforms", x);
			return new ArrayList<>(0);
		}
	}

	public final List<XBaseEform> getFavorites() {
		return eformFavoriteCache.getAll();
	}

	/**
	 * Get the full eform
	 * @param idForm the id of the eform
	 * @param idEformData the id of the eform data, may be null
	 * @return the form
	 * @throws Exception
	 */
	public final XEform getFullEForm(Integer idForm, Integer idEformData) throws Exception {
		XEform eform = eFormAccessorClient.get(idForm, idEformData);
		return eform;
	}

	/**
	 * Get the full eform
	 * @param idForm the id of the eform
	 * @return the form
	 * @throws Exception
	 */
	public final XEform getFullEForm(Integer idForm) throws Exception {
		return getFullEForm(idForm, null);
	}

	/**
	 * Return the given eform if its html is already loaded, otherwise load the full eform.
	 * @param eform the eform
	 * @return the full eform
	 * @throws Exception
	 */
	public final XEform getFullEForm(XBaseEform eform) throws Exception {
		// A definition counts as full once its html is set. Any other instance is discarded and
		// reloaded by id.
		if (eform instanceof XEform && ((XEform) eform).getHtml() != null) {
			return (XEform) eform;
		}
		return getFullEForm(eform.getId());
	}

	public final boolean deleteFormData(int id) {
		logger.info("EformController.deleteFormData()");
		try {
			eFormAccessorClient.deleteFormData(id);
			return true;
		} catch (NoSessionException e) {
			return false;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to add deleteFormData. id=" + StringUtils.safeToString(logger, id), e);
			return false;
		}
	}

	public final boolean delAttenteResultats(int id) {
		logger.info("EformController.delAttenteResultats()");
		try {
			eFormAccessorClient.delAttenteResultats(id);
			return true;
		} catch (NoSessionException e) {
			return false;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to add deleteFormData. id=" + StringUtils.safeToString(logger, id), e);
			return false;
		}
	}

	public final boolean unDeleteFormData(int id) {
		logger.info("EformController.unDeleteFormData()");
		try {
			eFormAccessorClient.unDeleteFormData(id);
			return true;
		} catch (NoSessionException e) {
			return false;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to add unDeleteFormData. id=" + StringUtils.safeToString(logger, id), e);
			return false;
		}
	}


	/**
	 * inputs alternate key and value, and i advances twice per pass: once in the key read and once
	 * in the loop header. A null value is stored as "", every "=" becomes "~~~", and only a null
	 * key skips a pair. Example: ["a","x=1","b",null] gives {a="x~~~1", b=""}. An odd length or a
	 * non-String entry throws inside the try, is logged with errorMessage and is rethrown as
	 * RuntimeException.
	 */
	public final Map<String,Object> mapFormInputs(Object[] inputs, String errorMessage) throws RuntimeException {
		if (inputs == null) return Collections.emptyMap();
		HashMap<String, Object> map = null;
		try {
			// Capacity is half the array length, matching the number of pairs.
			map = new HashMap<>(inputs.length/2);
			for (int i = 0; i < inputs.length; i++) {
				String key = (String) inputs[i++];
				if (key != null && (inputs[i] != null || !"".equals(inputs[i]))) {
					Object value = inputs[i];
					String valueMod = value == null ? "" :  ((String) value).replaceAll("=", "~~~");
					map.put(key, valueMod);
				}
			}
			return map;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to get values from inputs. " + errorMessage, e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Save all inputs into the given edata.
	 * @param edata the edata to save into
	 * @param inputs the inputs to save
	 * @param metas the meta data extract from the inputs
	 */
	public final XEformData saveInputsToEFormData(XEformData edata, Map<String,Object> inputs, Object[] metas, boolean mustCheckMetaData, String value) {
		// Each entry is built through its registered type, so a reading or building failure is
		// caught here. Only the first metadata error is logged; the metadata is still rebuilt,
		// together with the existing metadata.
		if (mustCheckMetaData) {
			List<MetaDataContainer> metaData = MetaDataFactory.extractMetaDataFrom(metas);
			MetaDataFactory.extractMetaDataObject(metaData);
			for (MetaDataContainer mdc : metaData) {
				if (mdc.exception != null) {
					logger.log(Level.SEVERE, "Unexpected erreur on eform " + edata.getForm().getId() + " with " + mdc, mdc.exception);
					break;
				}
			}
			// Merges the new containers with the metadata already on edata into one JSON string
			// that replaces it.
			String mdS = MetaDataContainer.toJsonString(metaData, edata.getMetaData());
			edata.setMetaData(mdS);
		}

		// Null and empty values are dropped here, so the empty strings that mapFormInputs produces
		// for null values never reach the stored text.
		Properties properties = new Properties();
		Set<Entry<String, Object>> entrySet = inputs.entrySet();
		for (Entry<String, Object> entry : entrySet) {
			if (entry.getValue() == null ||  entry.getValue().equals("")) continue;
			properties.put(entry.getKey(), entry.getValue());
		}
		XBaseProfessionnal sessionProfessionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
		CUserSignatures signatures = Application.get().getGlobalInstances().getSession().getSignatures();
		// Signing must run before the properties are serialized, since the signature step gets the
		// same Properties object that becomes the data text. The same edata instance is changed
		// and returned.
		CUserSignaturesForEformData.signEformData(sessionProfessionnal, signatures, edata, properties);

		String data = MiscUtil.propertiesToData(properties);
		edata.setData(data);
		edata.setResumeValue(value);
		return edata;
	}
}
