/*
 * Plain serializable bean for one contact method. Unlike the editable data objects, its setters
 * mark nothing as changed, and prefered starts false, so a method read without that flag is not
 * preferred.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import java.io.Serializable;

/**
 * One way to reach the patient about an appointment, as given when it was booked online: its kind
 * ("phone", "sms", "email", "autre"), the value and whether the patient prefers it. Stored as JSON
 * in XAppointment.contactMethods.
 */
public final class XAppointmentContactMethod implements Serializable {
	private static final long serialVersionUID = 1L;

	private String kind;
	private String value;
	private boolean prefered;

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isPrefered() {
		return prefered;
	}

	public void setPrefered(boolean prefered) {
		this.prefered = prefered;
	}
}
