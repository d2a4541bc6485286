/*
 * Records one survey entry for a patient: the survey id, French and English titles, response id,
 * entry date and survey type. It also keeps the patient and the appointment both as ids and as
 * objects, and no setter keeps the two forms in step. Equality and hashing follow the id once it
 * is set and EditableDataObject otherwise. Sorting by entryDate puts earlier entries first and
 * entries without a date last.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.communication;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class XPatientSurvey extends EditableDataObject implements Comparable<XPatientSurvey> {
	
	private static final long serialVersionUID = 1L;

	private Integer id, surveyId;
	
	private String surveyTitleFr,surveyTitleEn;

	private Integer responseId;
	
	private Long entryDate;

	private Integer idPatient;
	
	private IPatient patient;

	private Integer idAppointment;
	
	private XAppointment appointment;
	
	/**
	 * Stored as given, so it may be null, whereas XSurveyType.from never returns null.
	 */
	private XSurveyType surveyType;
	
	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public IPatient getPatient() {
		return patient;
	}

	public void setPatient(IPatient dataPatient) {
		this.patient = dataPatient;
	}


	/**
	 * Without an id the superclass decides. With one, the test reduces to the id-derived hashCode,
	 * so titles, dates and links do not count.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof XPatientSurvey) {
			if (this.getId() == null)
				equals = super.equals(obj);
			else
				equals = this.hashCode() == obj.hashCode();
		}
		return equals;
	}

	/**
	 * Example: id 12 hashes the string "XPatientSurvey12". The prefix makes this string differ
	 * from the one XMessageTexte builds for the same id.
	 */
	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.getId() == null)
			hashCode = super.hashCode();
		else {
			hashCode = ("XPatientSurvey" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}
	
	@Override
	public XPatientSurvey clone() {
		return (XPatientSurvey) super.clone();
	}

	/**
	 * Same null rule as the message type: a dated entry returns -1 against an undated one, so
	 * undated entries sort last, and two undated entries return 0.
	 */
	@Override
	public int compareTo(XPatientSurvey o) {
		final Long ed1 = this.getEntryDate();
		final Long ed2 = o.getEntryDate();
		
		if(ed1 == null && ed2 == null) {
			return 0;
		}
		else if(ed1 != null && ed2 == null) {
			return -1;
		}
		else if(ed1 == null && ed2 != null) {
			return 1;
		}
		
		return ed1.compareTo(ed2);
	}
	
	
	public Integer getIdPatient() {
		return idPatient;
	}

	public void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
	}

	public final XAppointment getAppointment() {
		return appointment;
	}

	public final void setAppointment(XAppointment appointment) {
		this.appointment = appointment;
	}

	public final Integer getIdAppointment() {
		return idAppointment;
	}

	public final void setIdAppointment(Integer idAppointment) {
		this.idAppointment = idAppointment;
	}

	public Integer getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(Integer surveyId) {
		this.surveyId = surveyId;
	}

	public final String getSurveyTitleFr() {
		return surveyTitleFr;
	}

	public final void setSurveyTitleFr(String surveyTitleFr) {
		this.surveyTitleFr = surveyTitleFr;
	}

	public final String getSurveyTitleEn() {
		return surveyTitleEn;
	}

	public final void setSurveyTitleEn(String surveyTitleEn) {
		this.surveyTitleEn = surveyTitleEn;
	}

	
	public Integer getResponseId() {
		return responseId;
	}

	public void setResponseId(Integer responseId) {
		this.responseId = responseId;
	}

	public Long getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(Long entryDate) {
		this.entryDate = entryDate;
	}

	public XSurveyType getSurveyType() {
		return surveyType;
	}

	public void setSurveyType(XSurveyType surveyType) {
		this.surveyType = surveyType;
	}

}
