/*
 * Client-side model of one electronic form entry, built from an XEformData or an XBaseEformData
 * plus its form descriptor and turned back into either type by toXEformData or toXBaseEformData.
 * The two converting constructors copy the record fields, give the instance a fresh uid and tag,
 * and look up the author's name through the application's person plugin controller; the
 * XBaseEformData one also looks up the referring professional's name. The converters parse date
 * back into a Calendar, reuse or lazily create the tag, and rebuild a minimal XBaseEform from
 * idForm and the fields of form, so form must be set before either converter runs.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformType;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEnumCrdsSousStatut;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEnumCrdsStatut;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XFlagStatutCrdsFormData;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.LinkedHashSet;

public class CFormData implements Serializable {
	private static final long serialVersionUID = 1L;

	// Base infos
	public String className = CFormData.class.getSimpleName();
	/**
	 * Instance number from Utils.getNewAtomicInteger, set by the converting constructors and left
	 * at 0 by the no-argument constructor.
	 */
	public int uid;
	public Integer id;
	/**
	 * Filled with a new value by the converting constructors, or on demand by getSetTag; both draw
	 * from the "cformdata" sequence of the application's atomic value generator.
	 */
	public Integer tag;
	public Integer idAnchor;
	public Integer idForm;
	public CForm form;
	/**
	 * Date-time text; the converters strip slashes, spaces, colons and hyphens from it before
	 * parsing, and use the current time when it is null or empty.
	 */
	public String date;
	public Integer idAuthor;
	public String author;
	public Integer idPatient;
	public CPatient patient;
	public Integer idEncounter;
	public String data;
	public Boolean deleted;
	public String resumeValue;
	public Boolean isModifiable;
	public String metaData;
	public LinkedHashSet<String> addedLinks = new LinkedHashSet<>();
	
	// Jsonb
	public String dataJsonb;
	
	public String cnesstRefNo;

	public String crdsRequestId;
	public String crdsNoPermisRef;
	public String crdsNomCreateur;
	/**
	 * Display name "last first" of the professional found by crdsNoPermisRef; only the
	 * XBaseEformData constructor fills it.
	 */
	public String crdsNomProfRef;
	
	public CAttenteResultats attente;
	/**
	 * This field and the ones through flagStatut are filled only when the source has both a CRDS
	 * request id and a modification date, with crdsDateModif then holding that date as yyyy-MM-dd
	 * text.
	 */
	public XEnumCrdsStatut crdsStatut;
	public XEnumCrdsSousStatut crdsSousStatut;
	public String crdsDateModif;
	public String crdsNote;
	public LocalDate apptDate;
	public Short apptTime;
	public EnumSet<XFlagStatutCrdsFormData> flagStatut;

	/**
	 * Leaves every field except className and addedLinks at its default, with no uid and no tag.
	 */
	public CFormData() {
		
	}
	
	public XEformData toXEformData() {
		XEformData data = new XEformData();
		
		data.setId(this.id);
		data.setData(this.data);
		data.setDataJson(this.dataJsonb);
		if (StringUtils.isNotEmpty(this.date))
			data.setDatetime(DateUtil.dataStringToCalendar(this.date.replaceAll("[// /:/-]", "")));
		else data.setDatetime(Calendar.getInstance());
		data.setIdAnchor(this.idAnchor);
		// getSetTag keeps an existing tag, so repeated conversions of one instance send the same
		// tag.
		data.setTag(this.getSetTag());
		data.setIdAuthor(this.idAuthor);
		data.setIdEncounter(this.idEncounter);
		data.setIdPatient(this.idPatient);
		data.setMetaData(this.metaData);
		data.setDeleted(this.deleted);
		data.setIsModifiable(this.isModifiable);
		data.setResumeValue(this.resumeValue);
		
		// Only id, anchor, type, name and code of the form are sent, with type mapped from
		// form.type through XEformType.from; form must be non-null here.
		data.setEform(new XBaseEform());
		data.getForm().setId(this.idForm);
		data.getForm().setIdAnchor(this.form.idAnchor);
		data.getForm().setType(XEformType.from(this.form.type));
		data.getForm().setName(this.form.name);
		data.getForm().setCode(this.form.code);
		data.setAddedLinks(this.addedLinks);
		
		data.setCnesstRefNo(this.cnesstRefNo);
		
		data.setCrdsRequestId(this.crdsRequestId);
		data.setCrdsNomCreateur(this.crdsNomCreateur);
		data.setCrdsNoPermisRef(this.crdsNoPermisRef);
		// attente is converted through convertx, and null stays null.
		data.setAttente(this.attente == null ? null : this.attente.convertx());
		
		return data;
	}


	/**
	 * Same mapping as toXEformData, except that the raw data text and attente are not copied.
	 */
	public XBaseEformData toXBaseEformData() {
		XBaseEformData data = new XBaseEformData();
		
		data.setId(this.id);
		data.setDataJson(this.dataJsonb);
		if (StringUtils.isNotEmpty(this.date))
			data.setDatetime(DateUtil.dataStringToCalendar(this.date.replaceAll("[// /:/-]", "")));
		else data.setDatetime(Calendar.getInstance());
		data.setIdAnchor(this.idAnchor);
		data.setTag(this.getSetTag());
		data.setIdAuthor(this.idAuthor);
		data.setIdEncounter(this.idEncounter);
		data.setIdPatient(this.idPatient);
		data.setMetaData(this.metaData);
		data.setDeleted(this.deleted);
		data.setIsModifiable(this.isModifiable);
		data.setResumeValue(this.resumeValue);
		
		data.setEform(new XBaseEform());
		data.getForm().setId(this.idForm);
		data.getForm().setIdAnchor(this.form.idAnchor);
		data.getForm().setType(XEformType.from(this.form.type));
		data.getForm().setName(this.form.name);
		data.getForm().setCode(this.form.code);
		data.setAddedLinks(this.addedLinks);
		
		data.setCnesstRefNo(this.cnesstRefNo);
		
		data.setCrdsRequestId(this.crdsRequestId);
		data.setCrdsNomCreateur(this.crdsNomCreateur);
		data.setCrdsNoPermisRef(this.crdsNoPermisRef);
		
		return data;
	}

	
	/**
	 * Returns tag; when tag is null it first draws a new value from the "cformdata" sequence and
	 * stores it, so later calls return that same value.
	 */
	public Integer getSetTag() {
		if (tag != null)
			return tag;
		tag = Application.get().getAtomicUniqueValueGenerator().nextInt("cformdata");
		return tag;
	}
	
	/**
	 * Generate a new tag for this Form instance
	 */
	private Integer newTag() {
		// Unlike getSetTag, this draws a new value on every call and stores nothing.
		return Application.get().getAtomicUniqueValueGenerator().nextInt("cformdata");
	}
	
	
	/**
	 * CFormData from XBaseEformData
	 */
	public CFormData(XBaseEformData data, XBaseEform form) {
		// A null form falls back to the descriptor carried by data itself.
		if (form == null) form = data.getForm();
		
		uid = Utils.getNewAtomicInteger();

		this.id = data.getId();
		this.idAnchor = data.getIdAnchor();
		// A new tag is drawn here and the source's tag is not read, so two models built from the
		// same record get different tags.
		this.tag = newTag();
		this.idForm = form.getId();
		this.form = new CForm(form);

		// The stored Calendar goes through its epoch milliseconds into the date text format
		// produced by Utils.
		this.date = Utils.getDateTimeFromLong(data.getDatetime().getTimeInMillis());
		this.idAuthor = data.getIdAuthor();
		if (this.idAuthor != null) {
			XBasePerson person = Application.get().getPersonPluginController()
					.getBasePersonByIdPerson(this.idAuthor);
			// author stays null when the author id is null or no person is found.
			this.author = person == null ? null : person.getName();
		}
		
		this.idPatient = data.getIdPatient();
		this.patient = data.getPatient() == null ? null : CPatient.c(data.getPatient());
		
		this.idEncounter = data.getIdEncounter();
		this.deleted = data.getDeleted();
		this.isModifiable = data.getIsModifiable();
		this.dataJsonb = data.getDataJson();
		this.metaData = data.getMetaData();
		// A value that is empty once double quotes are removed, such as two quote characters
		// alone, becomes null.
		this.resumeValue = data.getResumeValue() == null || 
								StringUtils.isEmpty(data.getResumeValue().replaceAll("\"", "")) 
							? null : data.getResumeValue();
		this.addedLinks.addAll(data.getAddedLinks());
		this.cnesstRefNo = data.getCnesstRefNo();
		this.crdsRequestId = data.getCrdsRequestId();
		this.crdsNomCreateur = data.getCrdsNomCreateur();
		this.crdsNoPermisRef = data.getCrdsNoPermisRef();
		// Looks up the referring professional by permit number; when none is found crdsNomProfRef
		// stays null.
		XBaseProfessionnal prof = Application.get()
				.getPersonPluginController().getProfessionnalByNoProf(data.getCrdsNoPermisRef());
		if (prof != null)
			this.crdsNomProfRef = prof.getLastName() + " " + prof.getFirstName();
		
		if (data.getAttente() != null) {
			CAttenteResultats cAtt = new CAttenteResultats();
			cAtt.convertc(data.getAttente());
			this.attente = cAtt;
		}
		
		// The CRDS follow-up block is copied only when both the request id and the modification
		// date are present; otherwise these fields keep their defaults.
		if ((data.getCrdsRequestId() != null) && (data.getCrdsDateModif() != null)) {
			this.crdsRequestId = data.getCrdsRequestId();
			this.crdsDateModif = Utils.longTodateStr(data.getCrdsDateModif().getTime(), "yyyy-MM-dd");
			this.apptDate = data.getApptDate();
			this.apptTime = data.getApptTime();
			this.crdsNoPermisRef = data.getCrdsNoPermisRef();
			this.crdsNote = data.getCrdsNote();
			this.crdsStatut = data.getCrdsStatut();
			this.crdsSousStatut = data.getCrdsSousStatut();
			this.flagStatut = data.getFlagStatut();			
		}
		

	}


	/**
	 * CFormData from XEformData
	 */
	public CFormData(XEformData data, XBaseEform form) {
		// Same mapping as the XBaseEformData constructor, except that form must be non-null, the
		// raw data text is also copied and no referring professional name is looked up.
		uid = Utils.getNewAtomicInteger();

		this.id = data.getId();
		this.idAnchor = data.getIdAnchor();
		this.tag = newTag();
		this.idForm = form.getId();
		this.form = new CForm(form);

		this.date = Utils.getDateTimeFromLong(data.getDatetime().getTimeInMillis());
		this.idAuthor = data.getIdAuthor();
		if (this.idAuthor != null) {
			XBasePerson person = Application.get().getPersonPluginController()
					.getBasePersonByIdPerson(this.idAuthor);
			this.author = person == null ? null : person.getName();
		}
		
		this.idPatient = data.getIdPatient();
		this.patient = data.getPatient() == null ? null : CPatient.c(data.getPatient());
		
		this.idEncounter = data.getIdEncounter();
		this.data = data.getData();
		this.deleted = data.getDeleted();
		this.isModifiable = data.getIsModifiable();
		this.resumeValue = data.getResumeValue() == null || 
								StringUtils.isEmpty(data.getResumeValue().replaceAll("\"", "")) 
							? null : data.getResumeValue();
		this.metaData = data.getMetaData();
		this.addedLinks.addAll(data.getAddedLinks());
		this.dataJsonb = data.getDataJson();
		this.cnesstRefNo = data.getCnesstRefNo();
		this.crdsRequestId = data.getCrdsRequestId();
		this.crdsNomCreateur = data.getCrdsNomCreateur();
		this.crdsNoPermisRef = data.getCrdsNoPermisRef();
				
		if (data.getAttente() != null) {
			CAttenteResultats cAtt = new CAttenteResultats();
			cAtt.convertc(data.getAttente());
			this.attente = cAtt;
		}
		
		if ((data.getCrdsRequestId() != null) && (data.getCrdsDateModif() != null)) {
			this.crdsRequestId = data.getCrdsRequestId();
			this.crdsDateModif = Utils.longTodateStr(data.getCrdsDateModif().getTime(), "yyyy-MM-dd");
			this.apptDate = data.getApptDate();
			this.apptTime = data.getApptTime();
			this.crdsNoPermisRef = data.getCrdsNoPermisRef();
			this.crdsNote = data.getCrdsNote();
			this.crdsStatut = data.getCrdsStatut();
			this.crdsSousStatut = data.getCrdsSousStatut();
			this.flagStatut = data.getFlagStatut();			
		}
	}

	
	/**
	 * CFormData from XEformData
	 */
	public CFormData(XEformData data) {
		// Uses the form descriptor carried by data.
		this(data, data.getForm());
	}

}
