/*
 * Carries the filters of one search as public mutable fields: id lists, a weekday set, hour
 * bounds, a date range, spacing and precision values, two patient-reference groups and a result
 * limit. It can be serialized, and it compares as a value: equals and hashCode use the same 19
 * fields with the same null rules, so equal criteria always hash alike and can serve as map keys.
 * clone gives a shallow copy, and toString prints a subset of the fields for logging.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public final class XSearchPeriodCriteria implements Serializable, ICloneable {
	public static final long serialVersionUID = 1L;
	public List<Integer> professionnalGroups;
	public List<Integer> professionnals;
	public List<Integer> sites;
	public List<Integer> periodTypes;
	/**
	 * Unlike the four lists above, this is a Set, so equals ignores order here: {1,2} equals
	 * {2,1}, while professionnals [1,2] does not equal [2,1].
	 */
	public Set<Integer> dayOfWeeks;
	public Integer beforeHour;
	public Integer afterHour;
	public LocalDate fromDate;
	public Integer fromDateAfterHour;
	public LocalDate toDate;
	public Integer toDateBeforeHour;
	public Integer datePrecision;
	public Integer spaceLength;
	public Boolean famillySearch;
	public Integer famillyReferencePatientId;
	public Boolean sofyEnabled;
	public Integer sofyReferencePatientId;
	public Integer sofyReferencePatientTreatingProfessionnalId;
	/**
	 * Every new instance starts with limit 10. Setting limit to null makes the object unequal to a
	 * fresh one, and this field then adds 0 to the hash.
	 */
	public Integer limit = 10;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints only some fields. sofyEnabled appears under the label webDisponibilitySearch, and
		// limit, toDateBeforeHour and the patient-reference fields are left out, so two unequal
		// criteria can print the same text.
		return String.format(
		    "XSearchPeriodCriteria [professionnalGroups=%s, professionnals=%s, sites=%s, periodTypes=%s, dayOfWeeks=%s, beforeHour=%s, afterHour=%s, fromDate=%s, fromDateAfterHour=%s, toDate=%s, datePrecision=%s, spaceLength=%s, webDisponibilitySearch=%s]",
		    professionnalGroups, professionnals, sites, periodTypes, dayOfWeeks,
		    beforeHour, afterHour, fromDate, fromDateAfterHour, toDate, datePrecision,
		    spaceLength, sofyEnabled);
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable#clone()
	 */
	@Override
	public XSearchPeriodCriteria clone() {
		XSearchPeriodCriteria result;
		try {
			// Object.clone copies every field by reference. The copy and the original therefore
			// share the same List and Set instances, and changing a shared list through either
			// object changes the other.
			result = (XSearchPeriodCriteria) super.clone();
		} catch (CloneNotSupportedException e) {
			// Any CloneNotSupportedException is rethrown as an unchecked InternalError that keeps
			// only the original message, so callers need no try block.
			throw new InternalError(e.getMessage());
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier recipe over fields in alphabetical order, with each null
		// field counting as 0. The int arithmetic wraps silently on overflow, which is harmless
		// for a hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((afterHour == null) ? 0 : afterHour.hashCode());
		result = prime * result + ((beforeHour == null) ? 0 : beforeHour.hashCode());
		result = prime * result + ((datePrecision == null) ? 0 : datePrecision.hashCode());
		result = prime * result + ((dayOfWeeks == null) ? 0 : dayOfWeeks.hashCode());
		result = prime * result + ((famillyReferencePatientId == null) ? 0 : famillyReferencePatientId.hashCode());
		result = prime * result + ((famillySearch == null) ? 0 : famillySearch.hashCode());
		result = prime * result + ((fromDate == null) ? 0 : fromDate.hashCode());
		result = prime * result + ((fromDateAfterHour == null) ? 0 : fromDateAfterHour.hashCode());
		// For an Integer, intValue gives the same number as hashCode, so this stays consistent
		// with equals. For example, the default limit 10 adds 10 at this step.
		result = prime * result + ((limit == null) ? 0 : limit.intValue());
		result = prime * result + ((periodTypes == null) ? 0 : periodTypes.hashCode());
		result = prime * result + ((professionnalGroups == null) ? 0 : professionnalGroups.hashCode());
		result = prime * result + ((professionnals == null) ? 0 : professionnals.hashCode());
		result = prime * result + ((sites == null) ? 0 : sites.hashCode());
		result = prime * result + ((sofyEnabled == null) ? 0 : sofyEnabled.hashCode());
		result = prime * result + ((sofyReferencePatientId == null) ? 0 : sofyReferencePatientId.hashCode());
		result = prime * result + ((sofyReferencePatientTreatingProfessionnalId == null) ? 0
		    : sofyReferencePatientTreatingProfessionnalId.hashCode());
		result = prime * result + ((spaceLength == null) ? 0 : spaceLength.hashCode());
		result = prime * result + ((toDate == null) ? 0 : toDate.hashCode());
		result = prime * result + ((toDateBeforeHour == null) ? 0 : toDateBeforeHour.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// An exact class match is required. Because the class is final, this is the same as an
		// instanceof check apart from null.
		if (getClass() != obj.getClass()) return false;
		XSearchPeriodCriteria other = (XSearchPeriodCriteria) obj;
		// Each field below follows one pattern: two nulls match, one null mismatches, and
		// otherwise the field's own equals decides. The first mismatch returns false at once.
		if (afterHour == null) {
			if (other.afterHour != null) return false;
		} else if (!afterHour.equals(other.afterHour)) return false;
		if (beforeHour == null) {
			if (other.beforeHour != null) return false;
		} else if (!beforeHour.equals(other.beforeHour)) return false;
		if (datePrecision == null) {
			if (other.datePrecision != null) return false;
		} else if (!datePrecision.equals(other.datePrecision)) return false;
		if (dayOfWeeks == null) {
			if (other.dayOfWeeks != null) return false;
		} else if (!dayOfWeeks.equals(other.dayOfWeeks)) return false;
		if (famillyReferencePatientId == null) {
			if (other.famillyReferencePatientId != null) return false;
		} else if (!famillyReferencePatientId.equals(other.famillyReferencePatientId)) return false;
		if (famillySearch == null) {
			if (other.famillySearch != null) return false;
		} else if (!famillySearch.equals(other.famillySearch)) return false;
		if (fromDate == null) {
			if (other.fromDate != null) return false;
		} else if (!fromDate.equals(other.fromDate)) return false;
		if (fromDateAfterHour == null) {
			if (other.fromDateAfterHour != null) return false;
		} else if (!fromDateAfterHour.equals(other.fromDateAfterHour)) return false;
		if (limit == null) {
			if (other.limit != null) return false;
		} else if (!limit.equals(other.limit)) return false;
		if (periodTypes == null) {
			if (other.periodTypes != null) return false;
		} else if (!periodTypes.equals(other.periodTypes)) return false;
		if (professionnalGroups == null) {
			if (other.professionnalGroups != null) return false;
		} else if (!professionnalGroups.equals(other.professionnalGroups)) return false;
		if (professionnals == null) {
			if (other.professionnals != null) return false;
		} else if (!professionnals.equals(other.professionnals)) return false;
		if (sites == null) {
			if (other.sites != null) return false;
		} else if (!sites.equals(other.sites)) return false;
		if (sofyEnabled == null) {
			if (other.sofyEnabled != null) return false;
		} else if (!sofyEnabled.equals(other.sofyEnabled)) return false;
		if (sofyReferencePatientId == null) {
			if (other.sofyReferencePatientId != null) return false;
		} else if (!sofyReferencePatientId.equals(other.sofyReferencePatientId)) return false;
		if (sofyReferencePatientTreatingProfessionnalId == null) {
			if (other.sofyReferencePatientTreatingProfessionnalId != null) return false;
		} else if (!sofyReferencePatientTreatingProfessionnalId
		    .equals(other.sofyReferencePatientTreatingProfessionnalId)) return false;
		if (spaceLength == null) {
			if (other.spaceLength != null) return false;
		} else if (!spaceLength.equals(other.spaceLength)) return false;
		if (toDate == null) {
			if (other.toDate != null) return false;
		} else if (!toDate.equals(other.toDate)) return false;
		if (toDateBeforeHour == null) {
			if (other.toDateBeforeHour != null) return false;
		} else if (!toDateBeforeHour.equals(other.toDateBeforeHour)) return false;
		// Reached only when all 19 fields matched.
		return true;
	}

}
