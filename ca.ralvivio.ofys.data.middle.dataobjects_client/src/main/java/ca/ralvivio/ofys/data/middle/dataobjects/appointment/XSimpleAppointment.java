package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

/**
 * An appointment with an id is identified by that id alone. One without an id falls back to the
 * equality and hash rules of EditableDataObject.
 */
public class XSimpleAppointment extends EditableDataObject {

	private static final long serialVersionUID = -1670654808887262514L;
	public XAppointmentType appointmentType;
	public Integer id;
	public Integer startTime;
	public Integer endTime;
	public Integer status;
	public Boolean isDeleted;
	public String str;
	public XBaseAppointmentDate date;
	public XBasePatient patient;
	public Integer patientStatus;
	public Integer idSite;

	public XSimpleAppointment() {
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable#clone()
	 */
	@Override
	public XSimpleAppointment clone() {
		// Patient, date and appointmentType are cloned so the copy can be edited without touching
		// the original. The Integer, Boolean and String fields are immutable, so sharing them is
		// enough. A null reference field keeps whatever super.clone produced.
		final XSimpleAppointment c = (XSimpleAppointment) super.clone();
		c.id = this.id;
		c.str = this.str;
		if (this.patient != null) c.patient = this.patient.clone();
		c.startTime = this.startTime;
		c.endTime = this.endTime;
		if (this.date != null) c.date = this.date.clone();
		c.status = this.status;
		c.patientStatus = this.patientStatus;
		c.isDeleted = this.isDeleted;
		if (this.appointmentType != null) c.appointmentType = this.appointmentType
		    .clone();
		c.idSite = this.idSite;
		return c;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		// Any other type, null included, is unequal.
		if (obj instanceof XSimpleAppointment) {
			if (this.getId() == null) {
				equals = super.equals(obj);
			} else {
				// With an id set, hashCode depends only on the id. So two appointments with the
				// same id are equal even when their other fields differ.
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}

	/**
	 * @return the appointmentType
	 */
	public XAppointmentType getAppointmentType() {
		return this.appointmentType;
	}

	/**
	 * @return the date
	 */
	public XBaseAppointmentDate getDate() {
		return this.date;
	}

	/**
	 * @return the endTime
	 */
	public Integer getEndTime() {
		return this.endTime;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject#getId()
	 */
	@Override
	public Integer getId() {
		return this.id;
	}

	/**
	 * @return the isDeleted
	 */
	public Boolean getIsDeleted() {
		return this.isDeleted;
	}

	/**
	 * @return the patient
	 */
	public XBasePatient getPatient() {
		return this.patient;
	}

	/**
	 * @return the patientStatus
	 */
	public Integer getPatientStatus() {
		return this.patientStatus;
	}

	/**
	 * @return the startTime
	 */
	public Integer getStartTime() {
		return this.startTime;
	}

	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return this.status;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject#hashCode()
	 */
	@Override
	public int hashCode() {
		int hashCode = 0;
		// Must stay in step with equals: without an id, both defer to the superclass.
		if (this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			// Hashes the id as text, e.g. id 42 gives "XAppointment42".hashCode().
			hashCode = ("XAppointment" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject#initialize()
	 */
	@Override
	public void initialize() {
	}

	/**
	 * @param appointmentType
	 *          the appointmentType to set
	 */
	public void setAppointmentType(XAppointmentType appointmentType) {
		this.appointmentType = appointmentType;
	}

	/**
	 * @param date
	 *          the date to set
	 */
	public void setDate(XBaseAppointmentDate date) {
		this.date = date;
	}

	/**
	 * @param endTime
	 *          the endTime to set
	 */
	public void setEndTime(Integer endTime) {
		this.endTime = endTime;
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject#setId(java.lang.Integer)
	 */
	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @param isDeleted
	 *          the isDeleted to set
	 */
	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * @param patient
	 *          the patient to set
	 */
	public void setPatient(XBasePatient patient) {
		this.patient = patient;
	}

	/**
	 * @param patientStatus
	 *          the patientStatus to set
	 */
	public void setPatientStatus(Integer patientStatus) {
		this.patientStatus = patientStatus;
	}

	/**
	 * @param startTime
	 *          the startTime to set
	 */
	public void setStartTime(Integer startTime) {
		this.startTime = startTime;
	}

	/**
	 * @param status
	 *          the status to set
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * @param text
	 *          the text to set
	 */
	public void setText(String text) {
		// The text is kept in str, which toString prints.
		this.str = text;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// With no text set, this prints "null sp=" followed by the status.
		return this.str + " sp=" + this.getModificationStatus();
	}

	public Integer getIdSite() {
		return idSite;
	}

	public void setIdSite(Integer idSite) {
		this.idSite = idSite;
	}

}
