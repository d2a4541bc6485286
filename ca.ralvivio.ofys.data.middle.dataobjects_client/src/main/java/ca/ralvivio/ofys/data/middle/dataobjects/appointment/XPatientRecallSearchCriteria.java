/*
 * Collects optional recall filters: professional, patient, creation and recall date ranges given
 * as relative dates, a note, a priority, a set of statuses, a preferred time, labels, and a flag
 * saying whether all labels are required. Its only behaviour is a text form that lists the fields
 * that are set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.util1.date.IRelativeDate;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public final class XPatientRecallSearchCriteria implements Serializable {
	private static final long serialVersionUID = 1L;
	public Integer professionnalId;
	public Integer patientId;
	public IRelativeDate dateCreatedStart;
	public IRelativeDate dateCreatedEnd;
	public String note;
	public IRelativeDate dateRecallStart;
	public IRelativeDate dateRecallEnd;
	public XPriority priority;
	public Set<XStatus> status;
	public XPreferredTime preferredTime;
	public List<XLabelDef> labels;
	public Boolean mustHaveAllLabels;

	@Override
	public String toString() {
		return toString(true);
	}

	/**
	 * Appends "name=value " for each non-null field in a fixed order. Note and labels are never
	 * printed, and mustHaveAllLabels appears only when true. For example, professionnalId 3 and
	 * patientId 9 give "profId=3 patientId=9 " with a trailing space, or "profId=3 " when
	 * withPatientId is false.
	 */
	public String toString(boolean withPatientId) {
		StringBuilder sb = new StringBuilder();
		if (professionnalId != null) {
			sb.append("profId=" + professionnalId + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (withPatientId && patientId != null) {
			sb.append("patientId=" + patientId + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (dateCreatedStart != null) {
			sb.append("dateCreatedStart=" + dateCreatedStart + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (dateCreatedEnd != null) {
			sb.append("dateCreatedEnd=" + dateCreatedEnd + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (dateRecallStart != null) {
			sb.append("dateRecallStart=" + dateRecallStart + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (dateRecallEnd != null) {
			sb.append("dateRecallEnd=" + dateRecallEnd + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (priority != null) {
			sb.append("priority=" + priority + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (status != null) {
			// The status set prints through its own toString, while priority and preferredTime
			// print their localized texts.
			sb.append("status=" + status + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (preferredTime != null) {
			sb.append("preferredTime=" + preferredTime + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (Boolean.TRUE.equals(mustHaveAllLabels)) {
			sb.append("mustHaveAllLabels=true"); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
