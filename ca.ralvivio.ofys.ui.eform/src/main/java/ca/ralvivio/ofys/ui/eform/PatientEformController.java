/*
 * Holds the selected patient and a cached list of that patient's eform data entries, and passes
 * form, favorite and data requests through to an EformController. Callers set the patient first:
 * setPatient empties the cache when the patient changes, and loadFormDatas refills it from the
 * controller without CRDS entries. The by-id lookup and the id-based edit check read only that
 * cache, so they see what the last load stored. CNESST forms get special handling: they are shown
 * through bundled alternative HTML, and isEditAllowed and isNewAllowed report false for them.
 */
package ca.ralvivio.ofys.ui.eform;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.EformController;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class PatientEformController {
	private static final Logger logger = Logger.getLogger(PatientEformController.class.getName());
	
	/**
	 * Copy-on-write list, so a caller iterating the list returned by getFormDatas keeps a stable
	 * snapshot while a load replaces the contents.
	 */
	private final CopyOnWriteArrayList<XBaseEformData> datas = new CopyOnWriteArrayList<XBaseEformData>();
	/**
	 * Set true by loadFormDatas after a successful load; otherwise changed only through
	 * setDatasLoaded.
	 */
	private volatile boolean datasLoaded;
	
	private XPatient patient = null;
	
	private EformController controller = new EformController();
	
	/**
	 * Returns true if patient was changed
	 * @param p
	 */
	public boolean setPatient(final IPatient p) {
		// If the patient is equal to the current one, the state and cache are left alone.
		// Otherwise the simplified patient replaces it, and the cache is emptied so entries from
		// the previous patient are not shown before the next load.
		if (MiscUtil.areObjectsEquals(p, this.patient)) return false;
		
		this.patient = PatientUtil.getSimplePatient(p);
		this.datas.clear();
		return true;
	}
	
	public XPatient getPatient() {
		return patient;
	}
	
	public void loadFormDatas() {
		logger.info("EFormView.loadEFormData()");
		// Loads only when a patient with an id is set; otherwise the cache is left as it was and
		// only a log line is written.
		if (this.patient != null && this.patient.getId() != null) {
			final XSession session = Application.get().getGlobalInstances().getSession();
			// Without a session the cache is cleared rather than kept, and datasLoaded is not
			// changed.
			if (session == null) {
				logger.info("Cant load eform data list because session is null");
				this.datas.clear();
				return;
			}
			try {
				
				// If anything in this block throws, the exception is logged and the previous cache
				// and flag stay as they were.
				List<XBaseEformData> list = this.controller.listFormData(this.patient.getId(), Boolean.TRUE);
				final List<XBaseEformData> toRemove = new ArrayList<>();
				// CRDS entries are collected first and removed afterwards, because removing them
				// during the for-each walk would break the iteration on ordinary lists.
				for (XBaseEformData x : list) {
					if (XEformType.CRDS.equals(x.getForm().getType())) {
						toRemove.add(x);
					}
				}
				list.removeAll(toRemove);
				// The contents of the cache are replaced, not the field itself, so lists already
				// returned by getFormDatas see the new entries.
				this.datas.clear();
				this.datas.addAll(list);
				datasLoaded = true;
				logger.info("list size =" + list.size());
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error loading patient eformdata, patient=" + 
						StringUtils.safeToString(logger, this.patient), e);
			}
			return;
		} else {
			logger.info("Cant load eform data list for patient " + this.patient);
		}
	}
	
	/**
	 * Linear search of the cache by data id. It does not stop at a match, so with duplicate ids
	 * the last one wins. It returns null when no entry matches or nothing is loaded.
	 */
	private XBaseEformData getFormData(Integer idEformData) throws Exception {
		XBaseEformData data = null;
		for (XBaseEformData d : this.datas) {
			if (d.getId().equals(idEformData)) {
				data = d;
			}
		}
		return data;
	}
	
	/**
	 * Returns the live cache itself, so later loads and patient changes show through to the
	 * caller.
	 */
	public List<XBaseEformData> getFormDatas() {
		return this.datas;
	}
	
	public boolean isDatasLoaded() {
		return datasLoaded;
	}
	
	public void setDatasLoaded(boolean datasLoaded) {
		this.datasLoaded = datasLoaded;
	}
	
	public boolean removeFromFavorites(final int idEform) {
		return this.controller.removeFromFavorites(idEform);
	}
	
	public boolean addToFavorites(final int idEform) {
		return this.controller.addToFavorites(idEform);
	}
	
	public List<XBaseEform> getForms() {
		return this.controller.getForms();
	}
	
	public List<XBaseEform> getAllForms() {
		return this.controller.getAllForms();
	}
	
	public List<XBaseEform> getFavorites() {
		return this.controller.getFavorites();
	}
	
	public XEformData viewFormData(final Integer idEformData) throws Exception {
		return this.controller.getFormData(idEformData, true);
	}
	
	public XEform viewEForm(final Integer idEform) throws Exception {
		XEform form = this.controller.getFullEForm(idEform);
		// For a CNESST form, the form is swapped for a copy carrying bundled alternative HTML,
		// where one exists for its anchor id.
		if (form.getType() == XEformType.CNESST) {
			form = getAlternativeForm(form);
		}
		return form;
	}
	
	private XEform getAlternativeForm(final XEform form) throws Exception {
		final int idAnchor = form.getIdAnchor();
		String html = null;
		// Chooses a resource in the alternative folder beside this class by anchor id. Several ids
		// share one file: for example, 386 and 539 both load the same file as 418. An anchor id
		// with no case leaves html null, and the form passed in is returned unchanged.
		switch (idAnchor) {
			case 146:
				html = IOUtils.toString(this.getClass().getResourceAsStream("alternative/cnesst - attestation medicale (1936) [146].html"));
				break;
			case 418:
			case 386:
			case 387:
			case 384:
			case 385:
			case 414:
			case 234:
			case 539:
				html = IOUtils.toString(this.getClass().getResourceAsStream("alternative/cnesst - [418][386][387][384][385][414][234].html"));
				break;
			case 345:
				html = IOUtils.toString(this.getClass().getResourceAsStream("alternative/cnesst - rapport medical - prise en charge ou evolution (1937) [345].html"));
				break;
			case 383:
				html = IOUtils.toString(this.getClass().getResourceAsStream("alternative/cnesst - rapport devaluation (2064) [383].html"));
				break;
			case 397:
				html = IOUtils.toString(this.getClass().getResourceAsStream("alternative/cnesst - rapport final (1938) [397].html"));
				break;
			case 535:
				html = IOUtils.toString(this.getClass().getResourceAsStream("alternative/CNESST - Final Report (1938) [535].html"));
				break;
			case 536:
				html = IOUtils.toString(this.getClass().getResourceAsStream("alternative/CNESST - Medical certificate (1936) [536].html"));
				break;
			case 537:
				html = IOUtils.toString(this.getClass().getResourceAsStream("alternative/CNESST - Medical Evaluation Report (2064) [537].html"));
				break;
			case 538:
				html = IOUtils.toString(this.getClass().getResourceAsStream("alternative/CNESST - Medical Report (1937) [538].html"));
				break;
		}
		if (html != null) {
			// The HTML is set on a clone rather than on the form passed in.
			final XEform clone = form.clone();
			clone.setHtml(html);
			return clone;
		}
		return form;
	}
	
	public XEformData touchFormData(final XBaseEformData data) throws Exception {
		return this.controller.getFormData(data.getId(), true);
	}
	
	public XEformData modifyFormData(final Integer idEformData) throws Exception {
		// This method and the newFormData overloads taking an Integer or a data entry read the
		// current patient's id, so a patient must be set first.
		return this.controller.modifyFormData(idEformData, this.patient.getId());
	}
	
	public XEformData modifyFormData(final XBaseEformData data) throws Exception {
		return this.controller.modifyFormData(data);
	}
	
	public XEformData newFormData(final Integer idEform) throws Exception {
		return this.controller.newFormData(idEform, this.patient.getId());
	}
	
	public XEformData newFormData(final XBaseEformData data) throws Exception {
		return this.controller.newFormDataCopy(data.getId(), this.patient.getId());
	}
	public XEformData newFormData(final XBaseEform form) throws Exception {
		// Unlike the other overloads, this one checks the form and the patient up front and fails
		// with a named exception before any controller call.
		if (form == null) throw new NullPointerException("form");
		if (form.getId() == null) throw new NullPointerException("form.id");
		if (this.patient == null) throw new IllegalStateException("patient is null");
		if (this.patient.getId() == null) throw new IllegalStateException("patient.id is null");
		
		final XEformData data = this.controller.newFormData(form.getId(), this.patient.getId());
		return data;
	}
	
	public boolean removeFromFavorites(final XBaseEform form) {
		return this.controller.removeFromFavorites(form.getId());
	}
	
	public boolean addToFavorites(final XBaseEform form) {
		return this.controller.addToFavorites(form.getId());
	}
	public boolean isEditAllowed(final Integer idEformData) throws Exception {
		// Looks the entry up in the loaded cache, so an id that is not loaded yet yields null and
		// therefore false.
		final XBaseEformData data = getFormData(idEformData);
		return isEditAllowed(data);
	}
	public boolean isEditAllowed(final XBaseEformData data) {
		// A null modifiable flag counts as not modifiable, and CNESST entries are never editable
		// even when flagged modifiable.
		if (data == null || Boolean.TRUE.equals(data.getIsModifiable()) == false ||
				data.getForm().getType() == XEformType.CNESST) return false;
		return true;
	}
	
	public boolean isNewAllowed(final XBaseEformData data) {
		// A data entry is accepted as a base for a new entry unless it is null or its form is of
		// CNESST type.
		if (data == null || data.getForm().getType() == XEformType.CNESST) {
			return false;
		}
		return true;
	}
	
	public boolean isNewAllowed(final XBaseEform baseForm) {
		if (baseForm.getType() == XEformType.CNESST) {
			return false;
		}
		return true;
	}
	
	public boolean isNewAllowed(final Integer idEform) throws Exception {
		// Fetches the full form from the controller and then checks its type like the overloads
		// above.
		final XEform form = this.controller.getFullEForm(idEform);
		return isNewAllowed(form);
	}
	
}
