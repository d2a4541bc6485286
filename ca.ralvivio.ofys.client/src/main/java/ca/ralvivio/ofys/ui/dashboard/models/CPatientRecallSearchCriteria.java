/*
 * Holds recall search filters in UI-friendly form and turns them into an
 * XPatientRecallSearchCriteria through toX. The UI form uses integer codes, hyphen date strings
 * and label ids. toX maps the codes to enum values through each enum's from method. It wraps each
 * label id in an XLabelDef carrying only its id. It parses the four date bounds with
 * Utils.strToLocalDate.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPreferredTime;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPriority;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CPatientRecallSearchCriteria
{

	public Integer         professionnalId;
	public Integer         patientId;
	public String          dateCreatedStart;
	public String          dateCreatedEnd;
	public String          note;
	public String          dateRecallStart;
	public String          dateRecallEnd;
	public Integer         priority;
	public Integer         status;
	public Integer         preferredTime;
	public List<Integer>   labels;
	public Boolean         mustHaveAllLabels;

	/**
	 * Builds a new criteria object on every call; this object is not modified.
	 */
	public XPatientRecallSearchCriteria toX()
	{
		final XPatientRecallSearchCriteria x = new XPatientRecallSearchCriteria();
		x.professionnalId = professionnalId;
		x.note = note;
		// The label list is always non-null, and it is empty when no label ids were given.
		final List<XLabelDef> labels = new ArrayList<>();
		if (this.labels != null)
		{
			// Each XLabelDef carries only the id, which is all the criteria needs to match a
			// label.
			for (final Integer typeInt : this.labels)
			{
				final XLabelDef label = new XLabelDef();
				label.setId(typeInt);
				labels.add(label);
			}
		}
		x.labels = labels;
		// status always becomes an EnumSet, holding no element when status is null and exactly one
		// otherwise.
		final EnumSet<XStatus> setStatus = EnumSet.noneOf(XStatus.class);
		if (status != null)
		{
			setStatus.add(XStatus.from(status));
		}
		x.status = setStatus;
		// When preferredTime or priority is null, the field keeps whatever default
		// XPatientRecallSearchCriteria gives it.
		if (preferredTime != null)
		{
			x.preferredTime = XPreferredTime.from(preferredTime);
		}
		if (priority != null)
		{
			x.priority = XPriority.from(priority);
		}
		x.dateCreatedEnd = Utils.strToLocalDate(dateCreatedEnd);
		x.dateCreatedStart = Utils.strToLocalDate(dateCreatedStart);
		x.dateRecallEnd = Utils.strToLocalDate(dateRecallEnd);
		x.dateRecallStart = Utils.strToLocalDate(dateRecallStart);
		return x;
	}

	public CPatientRecallSearchCriteria()
	{
		super();
	}

	/**
	 * Stores every argument as given; the labels list is kept by reference, not copied.
	 */
	public CPatientRecallSearchCriteria(final Integer professionnalId, final Integer patientId, final String dateCreatedStart, final String dateCreatedEnd, final String note,
			final String dateRecallStart, final String dateRecallEnd, final Integer priority, final Integer status, final Integer preferredTime, final List<Integer> labels,
			final Boolean mustHaveAllLabels)
	{
		super();
		this.professionnalId = professionnalId;
		this.patientId = patientId;
		this.dateCreatedStart = dateCreatedStart;
		this.dateCreatedEnd = dateCreatedEnd;
		this.note = note;
		this.dateRecallStart = dateRecallStart;
		this.dateRecallEnd = dateRecallEnd;
		this.priority = priority;
		this.status = status;
		this.preferredTime = preferredTime;
		this.labels = labels;
		this.mustHaveAllLabels = mustHaveAllLabels;
	}

}
