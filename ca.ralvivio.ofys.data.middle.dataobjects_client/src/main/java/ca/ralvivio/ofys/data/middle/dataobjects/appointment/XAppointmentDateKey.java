/*
 * Value object pairing a professional id with a date; equality and hashing use both fields, so
 * keys built separately for the same day match in maps and sets.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Objects;

/**
 * Names one day of one professional's schedule. Sent in notifications when that day changed, so
 * that the caches drop it. It has no id of its own.
 */
public final class XAppointmentDateKey implements IDataObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Public and mutable, yet used by equals and hashCode: changing either field while the key is
	 * in a hashed collection makes it unfindable.
	 */
	public Integer professional;
	public LocalDate date;

	public XAppointmentDateKey() {
	}

	public XAppointmentDateKey(Integer professional, LocalDate date) {
		this.professional = professional;
		this.date = date;
	}

	@Override
	public Integer getId() {
		return null;
	}

	@Override
	public void setId(Integer id) {
	}

	/**
	 * @deprecated does nothing
	 */
	@Override
	@Deprecated
	public void initialize() {
	}

	@Override
	public XAppointmentDateKey clone() {
		// Builds a new key holding the same two references rather than calling super.clone().
		return new XAppointmentDateKey(professional, date);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof XAppointmentDateKey)) {
			return false;
		}
		XAppointmentDateKey o = (XAppointmentDateKey) obj;
		// Null-tolerant: two keys with both fields null are equal.
		return Objects.equals(professional, o.professional) && Objects.equals(date, o.date);
	}

	@Override
	public int hashCode() {
		return Objects.hash(professional, date);
	}

	@Override
	public String toString() {
		return "XAppointmentDateKey [professional=" + professional + ", date=" + date + "]";
	}
}
