/*
 * Holds a reserved time slot: professional, site, date, start and end times, client and patient
 * ids, plus expiration data. Identity comes from a composite key of professional, site, day number
 * and start time, so equals and hashCode ignore id, client and patient. Ordering goes by
 * professional, then date, then start time. isExpired compares the stored expiration with the
 * system clock. The edit-tracking methods required by IMinimalEditableDataObject do nothing: no
 * status is kept, isDirty returns false and validation returns null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.IClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.util.UUID;

public final class XReservedAppointment implements IMinimalEditableDataObject, Comparable<XReservedAppointment>,
		IVisualAppointment, IClient {

	private static final long serialVersionUID = 1L;

	public Integer id;

	public Integer idClient;

	public Short startTime;

	public Short endTime;

	public LocalDate date;

	public Integer idProfessional;

	/**
	 * XSite key.
	 */
	public Integer idSite;
	public XPersonType idPatientType;

	public Integer idPatient;

	public boolean invalidateMe = false;

	/**
	 * Each new instance gets a tag taken from a random UUID's hash. clone does not copy it, so a
	 * clone carries its own fresh tag, and equalsByTag against the original fails unless the tag
	 * is set to match.
	 */
	public Integer tag = UUID.randomUUID().hashCode();

	public Integer numberOfSecToExpire;

	/**
	 * isExpired compares this with System.currentTimeMillis(), so it holds an epoch time in
	 * milliseconds.
	 */
	public Long timeOfExpiration;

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
	public final Integer getIdClient() {
		return idClient;
	}

	public final void setIdClient(Integer idClient) {
		this.idClient = idClient;
	}

	@Override
	public String toString() {
		// getStartTime() and getEndTime() are unboxed, so both times must be set before calling
		// this; toDebugString prints nulls without failing.
		return Messages.getString("RESERVE_RDV") //$NON-NLS-1$
				+ DateUtil.convertTimeToString(getStartTime().intValue(), 'H') + " - " //$NON-NLS-1$
				+ DateUtil.convertTimeToString(getEndTime().intValue(), 'H');
	}

	public String toDebugString() {
		return "XReservedAppointment [id=" + id + ", idClient=" + idClient + ", startTime=" + //$NON-NLS-1$ //$NON-NLS-2$
				startTime + ", endTime=" + endTime + ", date=" + date + ", idProfessional=" + idProfessional //$NON-NLS-1$ //$NON-NLS-2$
				+ ", idSite=" + idSite + ", idPatientType=" + idPatientType + ", idPatient=" + idPatient //$NON-NLS-1$ //$NON-NLS-2$
				+ ", invalidateMe=" + invalidateMe + ", tag=" + tag + ", numberOfSecToExpire=" + numberOfSecToExpire //$NON-NLS-1$ //$NON-NLS-2$
				+ ", timeOfExpiration=" + timeOfExpiration + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Short getStartTime() {
		return startTime;
	}

	@Override
	public Short getEndTime() {
		return endTime;
	}

	public void setStartTime(Short startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Short endTime) {
		this.endTime = endTime;
	}

	@Override
	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	@Override
	public final Integer getIdProfessional() {
		return idProfessional;
	}

	public final void setIdProfessional(Integer idProfessional) {
		this.idProfessional = idProfessional;
	}

	@Override
	public XReservedAppointment clone() {
		// Builds a new instance instead of calling super.clone() and copies every field except
		// tag.
		XReservedAppointment c = new XReservedAppointment();
		c.id = id;
		c.idClient = idClient;
		c.startTime = startTime;
		c.endTime = endTime;
		c.date = date;
		c.idProfessional = idProfessional;
		c.idSite = idSite;
		c.idPatientType = idPatientType;
		c.idPatient = idPatient;
		c.invalidateMe = invalidateMe;
		c.numberOfSecToExpire = numberOfSecToExpire;
		c.timeOfExpiration = timeOfExpiration;
		return c;

	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof XReservedAppointment) {
			// Equality rests only on the reservation key, so two reservations for the same
			// professional, site, day and start time are equal even if their ids or patients
			// differ.
			equals = getXReservationKey().equals(((XReservedAppointment) obj).getXReservationKey());
		}

		return equals;
	}

	public Integer getIdSite() {
		return idSite;
	}

	public void setIdSite(Integer idSite) {
		this.idSite = idSite;
	}

	public final Integer getNumberOfSecToExpire() {
		return numberOfSecToExpire;
	}

	public final void setNumberOfSecToExpire(Integer numberOfSecToExpire) {
		this.numberOfSecToExpire = numberOfSecToExpire;
	}

	public final Long getTimeOfExpiration() {
		return timeOfExpiration;
	}

	public final void setTimeOfExpiration(Long timeOfExpiration) {
		this.timeOfExpiration = timeOfExpiration;
	}

	public final boolean isInvalidateMe() {
		return invalidateMe;
	}

	public final void setInvalidateMe(boolean invalidateMe) {
		this.invalidateMe = invalidateMe;
	}

	/*******************************************************************************************
	 * TAGS part
	 *******************************************************************************************/

	@Override
	public final Integer getTag() {
		return tag;
	}

	@Override
	public final void setTag(Integer tag) {
		this.tag = tag;
	}

	/*******************************************************************************************
	 * End of TAGS part
	 *******************************************************************************************/

	public Integer getIdPatient() {
		return idPatient;
	}

	public void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
	}

	public XPersonType getIdPatientType() {
		return idPatientType;
	}

	public void setIdPatientType(XPersonType idPatientType) {
		this.idPatientType = idPatientType;
	}

	@Override
	public int compareTo(XReservedAppointment o) {
		// getIdProfessional() and getDate() are dereferenced, and each is passed to compareTo, so
		// both must be non-null on both objects.
		int i = getIdProfessional().compareTo(o.getIdProfessional());
		if (i == 0) {
			i = getDate().compareTo(o.getDate());
			if (i == 0) {
				// Within the same professional and date, a set start time sorts before a missing
				// one; when both are missing, i stays 0 and the two compare equal.
				if (getStartTime() != null && o.getStartTime() != null) {
					return getStartTime().compareTo(o.getStartTime());
				} else if (getStartTime() != null) {
					return -1;
				} else if (o.getStartTime() != null) {
					return 1;
				}
			}
		}
		return i;

	}

	/**
	 * The value is discarded: getModificationStatus returns null and isDirty returns false, so
	 * this object never reports pending edits.
	 */
	@Override
	public void setModificationStatus(ModificationStatus newStatus) {
	}

	@Override
	public ModificationStatus getModificationStatus() {
		return null;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public IStatus valid() {
		return null;
	}

	@Override
	public IStatus validQuestion() {
		return null;
	}

	/**
	 * Does nothing; the tag changes only through setTag(Integer) or the public field.
	 */
	@Override
	public void setTag() {
	}

	@Override
	public final boolean equalsByTag(IMinimalEditableDataObject other) {
		// Returns false when either object or either tag is null; otherwise compares the two tags
		// with equals.
		return ((other != null) && (getTag() != null) && (other.getTag() != null) && getTag().equals(other.getTag()));
	}

	@Override
	public int hashCode() {

		// The hash is the reservation key itself, so objects that are equal under equals always
		// get the same hash.
		return getXReservationKey();
	}

	@Override
	public Object cloneSetIdNull() {
		// equals ignores id, so the returned copy still equals this object.
		XReservedAppointment c = clone();
		c.setId(null);
		return c;
	}

	public Integer getXReservationKey() {
		// date is dereferenced for dayFrom1970, so a reservation with no date cannot be keyed,
		// hashed or compared with equals.
		return getXReservationKey(idProfessional, idSite, date.dayFrom1970, startTime);
	}

	public static Integer getXReservationKey(Integer idProf, Integer idSite, Integer date, Short start) {
		// For professional 5, site 2, day 19000 and start 540 this builds "5;2;19000;540" and
		// returns its String hash; null parts print as "null" rather than failing.
		return (idProf + ";" + idSite + ";" + date + ";" + start).hashCode(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * True if now is at or after the expiration time.
	 */
	public boolean isExpired() {
		// timeOfExpiration is unboxed, so calling this before it is set throws a
		// NullPointerException.
		return System.currentTimeMillis() >= timeOfExpiration.longValue();
	}

}
