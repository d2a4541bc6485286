/*
 * Holds one patient recall as a mutable data object: the patient, a reason, a recall date, a
 * creation date, priority, preferred time, status, two professional ids and a label list. Each
 * setter stores its value and then calls setUpdated(); the fields are also public, so assigning
 * them directly skips that call. Identity depends on id: without one, equals and hashCode defer to
 * the base class, and with one, both come from a string built from the class name and the id.
 * compareTo orders recalls by recall date, then by creation date.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.util1.date.LocalDate;

import java.util.List;

/**
 * Object that represents the recall of a patient
 */
public final class XPatientRecall extends EditableDataObject implements IPatientRelated, Comparable<XPatientRecall> {
	private static final long serialVersionUID = 1L;
	public IPatient patient = null;
	public Integer id = null;
	public String reason = ""; //$NON-NLS-1$
	public LocalDate dateRecall = null;
	/**
	 * Evaluated when the object is constructed, so a new recall is dated the day it was
	 * instantiated unless setDateCreated replaces it.
	 */
	public LocalDate dateCreated = LocalDate.today();
	public XPriority priority = XPriority.NORMAL;
	public XPreferredTime preferredTime = XPreferredTime.NONE;
	public XStatus status = XStatus.NORMAL;
	public Integer professionnal = null;
	public Integer referringProfessionnal = null; // The professional who refers.
	/**
	 * Starts null, so readers must allow for a recall that has no label list.
	 */
	public List<XLabelDef> labels = null;

	@Deprecated
	@Override
	public void initialize() {
	}

	@Override
	public IPatient getPatient() {
		return patient;
	}

	public void setPatient(IPatient patient) {
		this.patient = patient;
		setUpdated();
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
		setUpdated();
	}

	public LocalDate getDateRecall() {
		return dateRecall;
	}

	public void setDateRecall(LocalDate dateRecall) {
		this.dateRecall = dateRecall;
		setUpdated();
	}

	public LocalDate getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(LocalDate dateCreated) {
		this.dateCreated = dateCreated;
		setUpdated();
	}

	public XPriority getPriority() {
		return priority;
	}

	public void setPriority(XPriority priority) {
		this.priority = priority;
		setUpdated();
	}

	public XPreferredTime getPreferredTime() {
		return preferredTime;
	}

	public void setPreferredTime(XPreferredTime preferredTime) {
		this.preferredTime = preferredTime;
		setUpdated();
	}

	public XStatus getStatus() {
		return status;
	}

	public void setStatus(XStatus status) {
		this.status = status;
		setUpdated();
	}

	public Integer getProfessionnal() {
		return professionnal;
	}

	public void setProfessionnal(Integer professionnal) {
		this.professionnal = professionnal;
		setUpdated();
	}

	public Integer getReferringProfessionnal() {
		return referringProfessionnal;
	}

	public void setReferringProfessionnal(Integer referringProfessionnal) {
		this.referringProfessionnal = referringProfessionnal;
		setUpdated();
	}

	public void setLabels(List<XLabelDef> labels) {
		this.labels = labels;
		setUpdated();
	}

	public List<XLabelDef> getLabels() {
		return labels;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;

		if (obj instanceof XPatientRecall) {
			if (getId() == null) {
				equals = super.equals(obj);
			} else {
				// With an id, equality is decided by comparing hash codes: two recalls with id 42
				// both hash the string "XPatientRecall42" and so are equal. The other object's own
				// hashCode is used, so a recall whose id is null contributes its base-class hash
				// here.
				equals = hashCode() == obj.hashCode();
			}
		}

		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;

		if (getId() == null) {
			hashCode = super.hashCode();
		} else {
			// Integer.hashCode is the int value itself, so id 42 yields the hash of
			// "XPatientRecall42"; the class-name prefix makes the hashed string differ from the
			// one XPatientRecallListContainer builds for the same id.
			hashCode = ("XPatientRecall" + getId().hashCode()).hashCode(); //$NON-NLS-1$
		}

		return hashCode;
	}

	@Override
	public String toString() {

		// The format lists ten values; the labels are not part of the text.
		return String.format("XPatientRecall %s, %s, %s, %s, %s, %s, %s, %s, %s, %s", //$NON-NLS-1$
				id, patient, dateRecall, professionnal, priority, preferredTime, status, referringProfessionnal, dateCreated, reason);
	}

	@Override
	public XPatientRecall clone() {
		XPatientRecall c = (XPatientRecall) super.clone();
		c.id = id;
		c.reason = reason;
		c.dateRecall = dateRecall;
		c.dateCreated = dateCreated;
		c.patient = patient;
		c.priority = priority;
		c.preferredTime = preferredTime;
		c.status = status;
		c.professionnal = professionnal;
		c.referringProfessionnal = referringProfessionnal;
		// The labels list is assigned by reference, so original and clone share one list instance;
		// give the clone a new list before editing its labels on their own.
		c.labels = labels;
		return c;
	}

	@Override
	public MessageLink getMessageLink() {
		// Returns null: a recall supplies no message link.
		return null;
	}

	@Override
	public int compareTo(XPatientRecall o) {
		int i = 0;
		// A recall with a recall date sorts before one without; when both dates are null, neither
		// branch returns and i stays 0, so the creation date decides.
		if (getDateRecall() != null && o.getDateRecall() != null) {
			i = getDateRecall().compareTo(o.getDateRecall());
		} else if (getDateRecall() != null) {
			return -1;
		} else if (o.getDateRecall() != null) {
			return 1;
		}
		if (i == 0) {
			// Reached when the recall dates tie or are both null; getDateCreated() is dereferenced
			// here, so dateCreated must be non-null for such pairs.
			i = getDateCreated().compareTo(o.getDateCreated());
		}

		return i;
	}
}
