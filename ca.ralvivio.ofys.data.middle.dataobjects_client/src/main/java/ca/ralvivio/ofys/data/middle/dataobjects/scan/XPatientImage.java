/*
 * Holds one scanned patient document as an editable data object: image bytes, dates, result type,
 * labels, encounter labels, assigned professionals, and lab or imaging result headers that can
 * arrive as JSON. Most setters call setUpdated so the EditableDataObject change tracking sees the
 * edit, and isDirty also reports changes inside the professionals list. Once an id is assigned,
 * equality and hashing depend on that id alone. clone gives a separate copy for editing, and
 * toXBase flattens the image into an XBasePatientImage whose display strings are built from the
 * document date, patient and name.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.scan;

import ca.ralvivio.dsq.domain.imaging.ImagingResultExam;
import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportHeaderFlat;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XAttenteResultats;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel;
import ca.ralvivio.ofys.data.middle.dataobjects.ia.XIaData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class XPatientImage extends EditableDataObject
{

	private static final long serialVersionUID = 1L;

	public Integer id;

	/**
	 * Full patient object. setPatient keeps idPatient aligned with it, but assigning this field
	 * directly does not.
	 */
	public IPatient patient;

	/**
	 * Patient id as stored. The data constructor fills it without loading a patient, so patient
	 * can be null while this is set.
	 */
	public Integer idPatient;

	public String name;

	/**
	 * Raw image bytes. initialize sets an empty array rather than null, and clone copies the
	 * array.
	 */
	public byte[] picture;

	public byte[] pictureToPrint;

	public XIaData iaData;

	public List<XLabelDef> labels;
	/**
	 * Annotations placed on the pages of this image.
	 */
	public List<XPatientImageAnnotation> annotations;

	public XPatientImageResultType result;

	public Long datetimeScanned;

	public LocalDate documentDate;

	public String notesHistory;

	public Integer idUserAnchor;

	public String userName;

	public LaboReportHeaderFlat valDsq;

	public ImagingResultExam dsqImagingResultExam;

	public Boolean scannedAsResultToOrderId;

	public Integer orderId;

	public Boolean orderWasRejected;

	public Boolean scannedAsSendOrder;

	public Integer sentOrderTargetProfessionnalId;

	public Integer speciality;

	public Boolean scannedAsReceivedOrder;

	public Integer receivedOrderFromProfessionnalId;

	public boolean doCreateTaskOnSave;

	/**
	 * Per-professional assignment rows. Their own dirty state feeds isDirty, and both clone and
	 * toXBase deep-clone this list.
	 */
	private IEditableDataObjectList<XPatientImageProfessionnal> professionnals = new EditableDataObjectList<>();

	private XBaseProfessionnal encounterProfessionnal = null;

	public List<XAppointment> futurApts = new ArrayList<>();

	public List<XAttenteResultats> attentes = new ArrayList<>();

	/**
	 * Starts as an empty set. getEncLabel returns this live set, so changing it from outside skips
	 * setUpdated.
	 */
	public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);

	/**
	 * @return the status
	 */
	public EnumSet<XEncounterLabel> getEncLabel()
	{
		return this.encLabel;
	}

	/**
	 * @param status the status to set
	 */
	public void setEncLabel(EnumSet<XEncounterLabel> status)
	{
		this.encLabel = status;
		// Keeps the caller's set itself, so later changes the caller makes to that set show up
		// here without setUpdated.
		this.setUpdated();
	}

	/**
	 * @param x
	 */
	public void removeXEncounterLabel(XEncounterLabel x)
	{
		// Removing a label that is absent leaves the set unchanged but still marks the object
		// updated.
		this.encLabel.remove(x);
		this.setUpdated();
	}

	/**
	 * @param x
	 */
	public void addXEncounterLabel(XEncounterLabel x)
	{
		this.encLabel.add(x);
		this.setUpdated();
	}

	public XPatientImage()
	{
	}

	public XPatientImage(
			final Integer id,
			final String picture_name,
			final Integer result,
			final Integer id_patient_anchor,
			final Long date_scanned,
			final Long document_date,
			final Integer idUserAnchor,
			final String userName,
			final String vDsq,
			final String dsqImagingResultExam)
	{
		super();
		this.id = id;
		this.name = picture_name;
		this.result = XPatientImageResultType.from(result);
		this.idPatient = id_patient_anchor;
		this.datetimeScanned = date_scanned;
		// The document date arrives as epoch milliseconds and is read as a UTC calendar date.
		this.documentDate = LocalDate.fromTimeInMillisUTC(document_date);
		this.idUserAnchor = idUserAnchor;
		this.userName = userName;
		// The lab header and the imaging exam arrive as JSON text. A null or empty string leaves
		// the field null; otherwise Gson parses it, and malformed JSON makes the constructor
		// throw.
		if (StringUtils.isNotEmpty(vDsq)) {
			Gson gson = new Gson();
			this.valDsq = gson.fromJson(vDsq, LaboReportHeaderFlat.class);
		}
		if (StringUtils.isNotEmpty(dsqImagingResultExam)) {
			Gson gson = new Gson();
			this.dsqImagingResultExam = gson.fromJson(dsqImagingResultExam, ImagingResultExam.class);
		}
	}

	@Override
	public void initialize()
	{
		// Prepares a blank new image: marked new, empty picture and name, result SO, scan time
		// taken now from DateUtil's calendar, document date today, and a fresh empty professionals
		// list.
		this.setNew();
		this.picture = new byte[0];
		this.labels = new ArrayList<>();
		this.result = XPatientImageResultType.SO;
		this.name = new String();
		this.datetimeScanned = DateUtil.newCalendar().getTimeInMillis();
		this.documentDate = LocalDate.today();
		this.professionnals = new EditableDataObjectList<XPatientImageProfessionnal>();
	}

	@Override
	public boolean isDirty()
	{
		// An image counts as changed when its own fields changed or any row in the professionals
		// list did. A null list counts as clean.
		return super.isDirty() || this.professionnals != null && this.professionnals.isDirty();
	}

	/**
	 * @param date the date to set
	 */
	public void setDatetimeScanned(
			final Long date)
	{
		this.datetimeScanned = date;
		this.setUpdated();
	}

	/**
	 * @param date the date to set
	 */
	public void setDocumentDate(
			final LocalDate date)
	{
		this.documentDate = date;
		this.setUpdated();
	}

	public void setImageAsSeen()
	{
		// Changes no field and only calls setUpdated.
		this.setUpdated();
	}

	/**
	 * @return the id
	 */
	@Override
	public Integer getId()
	{
		return this.id;
	}

	/**
	 * @param id the id to set
	 */
	@Override
	public void setId(
			final Integer id)
	{
		this.id = id;
		this.setUpdated();
	}

	/**
	 * @return the picture
	 */
	public byte[] getPicture()
	{
		return this.picture;
	}

	/**
	 * @param picture the picture to set
	 */
	public void setPicture(
			final byte[] picture)
	{
		this.picture = picture;
		this.setUpdated();
	}

	/**
	 * @return the result
	 */
	public XPatientImageResultType getResult()
	{
		return this.result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(
			final XPatientImageResultType result)
	{
		this.result = result;
		this.setUpdated();
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(
			final String name)
	{
		this.name = name;
		this.setUpdated();
	}

	/**
	 * @return the valDsq
	 */
	public LaboReportHeaderFlat getValDsq()
	{
		return this.valDsq;
	}

	/**
	 * @param valDsq the valDsq to set
	 */
	public void setValDsq(
			final LaboReportHeaderFlat valDsq)
	{
		this.valDsq = valDsq;
		this.setUpdated();
	}

	/**
	 * @return the dateScanned
	 */
	public Long getDateScanned()
	{
		return this.datetimeScanned;
	}

	/**
	 * @return the date
	 */
	public LocalDate getDocumentDate()
	{
		return this.documentDate;
	}

	public IPatient getPatient()
	{
		return this.patient;
	}

	public void setPatient(
			final IPatient patient)
	{
		this.patient = patient;
		// Keeps idPatient in step with the patient and clears it when the patient is null.
		this.idPatient = patient == null ? null : patient.getId();
		this.setUpdated();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(
			final Object obj)
	{
		// Only another XPatientImage can be equal. An image without an id falls back to the
		// superclass comparison; one with an id compares hash codes, which are derived from the id
		// as shown in hashCode.
		boolean equals = false;
		if (obj instanceof XPatientImage)
			if (this.getId() == null)
				equals = super.equals(obj);
			else
				equals = this.hashCode() == obj.hashCode();
		return equals;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		int hashCode = 0;
		// An image with an id hashes the string "XPatientImage" followed by the id. For id 42 that
		// is "XPatientImage42".hashCode(), so two images with the same id share a hash whatever
		// their other fields hold.
		if (this.getId() == null)
			hashCode = super.hashCode();
		else
			hashCode = ("XPatientImage" + this.getId().hashCode()).hashCode();
		return hashCode;
	}

	@Override
	public String toString()
	{
		// A new image shows the localized new-image label. Otherwise the text is date, patient and
		// name joined by single spaces, with empty text for a missing patient or name.
		return this.isNewOrNewUpdated()
				? Messages.getString("NOUVELLE_IMAGE")
				: (LocalDateFormat.nullSafeFormat(this.getDocumentDate(), FormatDateProvider.getFormatDate().toString()) + " "
						+ (this.getPatient() == null ? "" : this.getPatient().toString()) + " "
						+ (this.getName() == null ? "" : this.getName()));
	}

	@Override
	public XPatientImage clone()
	{
		// The byte arrays, labels, professionals, patient and encounter labels are copied, so
		// edits to the clone stay apart from the original. valDsq and dsqImagingResultExam are
		// shared references.
		XPatientImage c = (XPatientImage) super.clone();
		c.id = this.id;
		if (this.picture == null)
			c.picture = null;
		else {
			c.picture = new byte[this.picture.length];
			System.arraycopy(this.picture, 0, c.picture, 0, this.picture.length);
		}
		if (this.pictureToPrint == null)
			c.pictureToPrint = null;
		else {
			c.pictureToPrint = new byte[this.pictureToPrint.length];
			System.arraycopy(this.pictureToPrint, 0, c.pictureToPrint, 0, this.pictureToPrint.length);
		}
		c.labels = MiscUtil.deepClone(this.labels);
		c.result = this.result;
		c.name = this.name;
		c.datetimeScanned = this.datetimeScanned;
		c.documentDate = this.documentDate;
		c.professionnals = this.professionnals.deepClone();

		c.valDsq = this.valDsq;
		c.dsqImagingResultExam = this.dsqImagingResultExam;

		if (this.patient != null)
			c.patient = this.patient.clone();

		c.encLabel = this.encLabel.clone();

		return c;
	}

	/**
	 * @return the professionnals
	 */
	public IEditableDataObjectList<XPatientImageProfessionnal> getProfessionnals()
	{
		return this.professionnals;
	}

	/**
	 * @param professionnals the professionnals to set
	 */
	public void setProfessionnals(
			IEditableDataObjectList<XPatientImageProfessionnal> professionnals)
	{
		// Does not call setUpdated, and neither do the setters for notes history, labels,
		// encounter professional and print picture. A replaced professionals list is seen as
		// changed only through its own isDirty.
		this.professionnals = professionnals;
	}

	/**
	 * @return the notesHistory
	 */
	public String getNotesHistory()
	{
		return this.notesHistory;
	}

	/**
	 * @param notesHistory the notesHistory to set
	 */
	public void setNotesHistory(
			String notesHistory)
	{
		this.notesHistory = notesHistory;
	}

	/**
	 * @return the labels
	 */
	public List<XLabelDef> getLabels()
	{
		return this.labels;
	}

	/**
	 * @param labels the labels to set
	 */
	public void setLabels(
			List<XLabelDef> labels)
	{
		this.labels = labels;
	}

	/**
	 * @return the encounterProfessionnal
	 */
	public XBaseProfessionnal getEncounterProfessionnal()
	{
		return this.encounterProfessionnal;
	}

	/**
	 * @param encounterProfessionnal the encounterProfessionnal to set
	 */
	public void setEncounterProfessionnal(
			XBaseProfessionnal encounterProfessionnal)
	{
		this.encounterProfessionnal = encounterProfessionnal;
	}

	/**
	 * @return the pictureToPrint
	 */
	public byte[] getPictureToPrint()
	{
		return this.pictureToPrint;
	}

	/**
	 * @param pictureToPrint the pictureToPrint to set
	 */
	public void setPictureToPrint(
			byte[] pictureToPrint)
	{
		this.pictureToPrint = pictureToPrint;
	}

	/**
	 * @return the dsqImagingResultExam
	 */
	public ImagingResultExam getDsqImagingResultExam()
	{
		return this.dsqImagingResultExam;
	}

	/**
	 * @param dsqImagingResultExam the dsqImagingResultExam to set
	 */
	public void setDsqImagingResultExam(
			ImagingResultExam dsqImagingResultExam)
	{
		this.dsqImagingResultExam = dsqImagingResultExam;
		this.setUpdated();
	}

	public XBasePatientImage toXBase(
			final boolean withPatient)
	{
		// Builds a detached summary: labels, professionals and encounter labels are cloned, while
		// lab and imaging results and iaData are shared.
		XBasePatientImage x = new XBasePatientImage();
		x.id = this.id;
		x.idPatient = this.idPatient;
		x.labels = MiscUtil.deepClone(this.labels);
		x.result = this.result;
		x.strWithoutPatient = this.name;
		x.documentDate = this.documentDate;
		x.dateScanned = this.getDateScanned();
		x.professionnals = this.professionnals.deepClone();
		x.valDsq = this.valDsq;
		x.dsqImagingResultExam = this.dsqImagingResultExam;
		x.encLabel = this.encLabel.clone();
		// documentDate must be non-null, because it is formatted unconditionally. The name-only
		// text set above is replaced here by the date, " : " and the name.
		String date = x.documentDate.formatHyphen();
		x.strWithoutPatient = date + " : " + this.getName();
		// With a patient, the display text is date, " : ", the patient name in parentheses, a
		// space and the image name. For patient P and image X this gives "<date> :  (P) X", with
		// two spaces after the colon. The patient must be an XPatient for the cast to succeed.
		if (withPatient && this.patient != null) {
			x.patient = (XPatient) this.patient.clone();
			String ptnom = " (" + x.patient.getName() + ")";
			x.str = date + " : " + ptnom + " " + this.getName();
		} else
			x.str = x.strWithoutPatient;
		// Waiting results are copied into a new list only when there are some; otherwise
		// x.attentes keeps the value XBasePatientImage gives it.
		if (this.attentes != null && this.attentes.size() > 0) {
			x.attentes = new ArrayList<XAttenteResultats>(this.attentes.size());
			x.attentes.addAll(this.attentes);
		}
		x.iaData = this.iaData;
		return x;
	}
}
