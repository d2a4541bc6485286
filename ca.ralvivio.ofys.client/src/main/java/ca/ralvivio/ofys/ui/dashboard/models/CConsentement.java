/*
 * Client-side, editable copy of an XConsentement, which ties a patient id and a user id to a time
 * window and a bit set of rights in droits. init and x convert to and from the transfer object.
 * Each getHasRight method tests one bit of droits and also requires getIsActive, which decides
 * from the window whether the record is in force now and remembers the answer.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;

import java.util.Calendar;

public class CConsentement extends CEditableDataObject {
	private static final long serialVersionUID = 1L;

	public Integer id;
	public Integer idPatientAnchor;
	public Integer idUserAnchor;
	public Long datetimeStart;
	public Long datetimeEnd;
	public Integer droits;

	/**
	 * Cache for getIsActive; it stays null until the first call.
	 */
	private Boolean isActive = null;

	public CConsentement() {
	}

	public CConsentement(XConsentement cons) {
		init(cons);
	}

	private void init(XConsentement cons) {
		super.init(cons);

		id = cons.getId();
		idPatientAnchor = cons.getIdPatientAnchor();
		idUserAnchor = cons.getIdUserAnchor();
		datetimeStart = cons.getDatetimeStart();
		datetimeEnd = cons.getDatetimeEnd();
		droits = cons.getDroits();
	}

	public XConsentement x() {
		XConsentement x = new XConsentement();

		super.x(x);

		// Each missing value is written as -1, so x passes no null to the transfer object; for
		// example, a null id arrives as -1.
		x.id = id == null ? -1 : id;
		x.idPatientAnchor = idPatientAnchor == null ? -1 : idPatientAnchor;
		x.idUserAnchor = idUserAnchor == null ? -1 : idUserAnchor;
		x.datetimeStart = datetimeStart == null ? -1 : datetimeStart;
		x.datetimeEnd = datetimeEnd == null ? -1 : datetimeEnd;
		x.droits = droits == null ? -1 : droits;

		return x;
	}

	/**
	 * Computed once against the current clock and then cached. init does not reset the cache, so
	 * the first answer stays even after convertc reloads the dates. Both bounds are strict: with
	 * datetimeStart 1000, datetimeEnd null and now 5000 the result is true, but when now equals
	 * datetimeStart it is false. A null datetimeStart throws a NullPointerException when unboxed.
	 */
	public boolean getIsActive() {
		if (isActive == null) {
			final long t = Calendar.getInstance().getTimeInMillis();

			isActive = datetimeStart < t && (datetimeEnd == null || datetimeEnd > t);
		}

		return isActive;
	}

	/**
	 * droits must be non-null, or unboxing throws a NullPointerException; each right below repeats
	 * the same mask-and-active test with its own bit.
	 */
	public boolean getHasRightPatient() {
		return (droits & XConsentement.RIGHT_PATIENT) == XConsentement.RIGHT_PATIENT && getIsActive();
	}

	public boolean getHasRightComm() {
		return (droits & XConsentement.RIGHT_COMMUNICATION) == XConsentement.RIGHT_COMMUNICATION && getIsActive();
	}

	public boolean getHasRightAddres() {
		return (droits & XConsentement.RIGHT_ADDRESS) == XConsentement.RIGHT_ADDRESS && getIsActive();
	}

	public boolean getHasRightPatientOther() {
		return (droits & XConsentement.RIGHT_PATIENT_OTHER) == XConsentement.RIGHT_PATIENT_OTHER && getIsActive();
	}

	public boolean getHasRightDossier() {
		return (droits & XConsentement.RIGHT_DOSSIER) == XConsentement.RIGHT_DOSSIER && getIsActive();
	}

	public boolean getHasRightLabo() {
		return (droits & XConsentement.RIGHT_LABO) == XConsentement.RIGHT_LABO && getIsActive();
	}

	public boolean getHasRightDocument() {
		return (droits & XConsentement.RIGHT_DOCUMENT) == XConsentement.RIGHT_DOCUMENT && getIsActive();
	}

	public boolean getHasRightEForm() {
		return (droits & XConsentement.RIGHT_EFORM) == XConsentement.RIGHT_EFORM && getIsActive();
	}

	public boolean getHasRightRdvs() {
		return (droits & XConsentement.RIGHT_RDVS) == XConsentement.RIGHT_RDVS && getIsActive();
	}

	public boolean getHasRightBilling() {
		return (droits & XConsentement.RIGHT_BILLING) == XConsentement.RIGHT_BILLING && getIsActive();
	}

	/**
	 * Null-safe factory: null in gives null out.
	 */
	public static CConsentement c(XConsentement x) {
		return x == null ? null : new CConsentement(x);
	}

	/**
	 * Casts the argument and reloads this same object rather than building a new one; the cached
	 * isActive is kept.
	 */
	@Override
	public <T> CEditableDataObject convertc(T type) {
		XConsentement x = XConsentement.class.cast(type);
		init(x);

		return this;
	}

	@Override
	public XConsentement convertx() {
		return x();
	}

}
