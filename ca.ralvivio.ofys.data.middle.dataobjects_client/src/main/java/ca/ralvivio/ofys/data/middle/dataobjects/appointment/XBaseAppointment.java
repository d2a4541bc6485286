/*
 * Holds one appointment as a client-side data object: a patient, a date object, start and end
 * times, statuses, seen and arrival times, site, type and a note. All of these sit in public
 * fields that the getters and setters read and write directly. Identity rests on the id: with an
 * id, equals and hashCode depend on it alone, and without one they fall back to Object identity.
 * compareTo orders appointments by day and then by start time. clone gives a copy whose patient
 * and date go through their own clone methods.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

public class XBaseAppointment implements IDataObject, Comparable<XBaseAppointment> {
	private static final long serialVersionUID = 1L;
	public Integer		   				id;
	/**
	 * Display text returned by toString and set through setText.
	 */
	public String   					str;
	public String	   					note;
	public XBasePatient 				patient;
	public Integer						startTime;
	public Integer	   					endTime;
	public XBaseAppointmentDate			date;
	public XAppointmentStatus			status;
	public XPatientStatus				patientStatus;
	public Boolean		   				isDeleted;
	public Integer						seenTime;
	public Integer						arrivedTime;
	public Integer						idSite;
	public Integer						idType;

	public XAppointmentStatus getStatus() {
		return status;
	}
	
	public void setStatus(XAppointmentStatus status) {
		this.status = status;
	}
	
	public XPatientStatus getPatientStatus() {
		return patientStatus;
	}
	
	public void setPatientStatus(XPatientStatus patientStatus) {
		this.patientStatus = patientStatus;
	}
	
	@Override
	public void initialize() {
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	
	@Override
	public String toString() {
		return str;
	}

	public void setText(String text) {
		this.str = text;
	}

	public XBasePatient getPatient() {
		return patient;
	}

	public void setPatient(XBasePatient patient) {
		this.patient = patient;
	}

	public Integer getStartTime() {
		return startTime;
	}

	public Integer getEndTime() {
		return endTime;
	}

	public void setStartTime(Integer startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Integer endTime) {
		this.endTime = endTime;
	}

	public XBaseAppointmentDate getDate() {
		return date;
	}

	public void setDate(XBaseAppointmentDate date) {
		this.date = date;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	@Override
	public Object clone() {
		// Builds the copy field by field. Patient and date are cloned only when non-null, while
		// status objects and boxed numbers are shared with the original.
		XBaseAppointment c = new XBaseAppointment();
		c.id=this.id;
		c.str=this.str;
		if (this.patient!=null) {
			c.patient=this.patient.clone();
		}
		c.startTime=this.startTime;
		c.endTime=this.endTime;
		if (this.date!=null) {
			c.date=this.date.clone();
		}
		c.status=this.status;
		c.patientStatus=this.patientStatus;
		c.isDeleted=this.isDeleted;
		c.seenTime=this.seenTime;
		c.arrivedTime=this.arrivedTime;
		c.idSite=this.idSite;
		c.idType=this.idType;
		c.note=this.note;
		return c;
	}
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof XBaseAppointment) {
			if (this.getId() == null) {
				// Without an id, only the very same instance is equal, because Object.equals
				// compares references.
				equals = super.equals(obj);
			}
			else {
				// With an id, any appointment whose hashCode matches this one counts as equal.
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}
	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.getId() == null) {
			hashCode = super.hashCode();
		}
		else {
			// For id 42, Integer.hashCode gives 42, so the result is the String hash of
			// "XAppointment42".
			hashCode = ("XAppointment" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	public Integer getIdSite() {
		return idSite;
	}

	public void setIdSite(Integer idSite) {
		this.idSite = idSite;
	}

	public Integer getIdType() {
		return idType;
	}
	
	/**
	 * Setter paired with getIdType.
	 */
	public void setType(Integer id) {
		this.idType = id;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Integer getSeenTime() {
		return seenTime;
	}

	public void setSeenTime(Integer seenTime) {
		this.seenTime = seenTime;
	}

	public Integer getArrivedTime() {
		return arrivedTime;
	}

	public void setArrivedTime(Integer arrivedTime) {
		this.arrivedTime = arrivedTime;
	}

	@Override
	public int compareTo(XBaseAppointment o) {
		// Both appointments need a date object, since getDate() is dereferenced here without a
		// null check.
		int compare =  this.getDate().getDate().compareTo(o.getDate().getDate());
		if (compare == 0) {
			// On the same day, timed appointments sort by start time and come before untimed ones.
			// Two untimed ones fall through and return 0.
			if (this.getStartTime() != null && o.getStartTime() != null) {
				return this.getStartTime().compareTo(o.getStartTime());
			}
			if (this.getStartTime() != null) {
				return -1;
			}
			if (o.getStartTime() != null) {
				return 1;
			}
		}
		return compare;
	}
}
