/*
 * Converts a patient recall record from the data layer into a flat client model, and converts it
 * back. The client model keeps dates as hyphen-formatted strings, looks up the names of the
 * assigned and referring professionals, and computes a late flag. The constructor and convertc
 * both go through init, so convertc refills an existing instance from another record. x and
 * convertx build a fresh XPatientRecall each time. The round trip uses formatHyphen on the way in
 * and Utils.strToLocalDate on the way out. The display-only fields (uid, activityDate, profName,
 * refProfName, isLate, isShowPatient) are not written back by x.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPreferredTime;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPriority;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.List;

public class CPatientRecall
	extends
		CEditableDataObject
{
	private static final long    serialVersionUID = 1L;

	public String                className        = CPatientRecall.class.getSimpleName();

	public Long                  activityDate;
	public CPatient              patient;
	/**
	 * Drawn from Utils.getNewAtomicInteger on every init call, so it changes each time the
	 * instance is refilled.
	 */
	public int                   uid;

	public Integer               id;
	public String                reason;
	public String                dateRecall;
	public String                dateCreated;
	public XPriority             priority;
	public XPreferredTime        preferredTime;
	public XStatus               status;
	public Integer               professionnal;
	public String                profName;
	public Integer               referringProfessionnal;
	public String                refProfName;
	/**
	 * Computed in init from the recall date and status, never read back from or written to the
	 * record.
	 */
	public boolean               isLate;
	public List<CLabelDef>       labels;
	public Boolean               isShowPatient    = Boolean.FALSE;

	public CPatientRecall(XPatientRecall x)
	{
		super();
		init(x);
	}

	public void init(XPatientRecall x)
	{
		super.init(x);

		// activityDate is reset to null here and is not taken from the record.
		uid = Utils.getNewAtomicInteger();
		activityDate = null;
		patient = x.getPatient() == null ? null : new CPatient((XPatient) x.getPatient());

		id = x.getId();
		reason = x.getReason();
		dateRecall = null == x.getDateRecall() ? null : x.getDateRecall().formatHyphen();
		dateCreated = null == x.getDateCreated() ? null : x.getDateCreated().formatHyphen();
		priority = x.getPriority();
		preferredTime = x.getPreferredTime();
		status = x.getStatus();
		professionnal = x.getProfessionnal();
		// The name is resolved through the person plugin controller; profName is left unchanged
		// when the id is null or no professional is found.
		if (professionnal != null)
		{
			final XBaseProfessionnal p = Application.get().getPersonPluginController().getBaseProfessionnal(professionnal);
			if (p != null) profName = p.getName();
		}
		referringProfessionnal = x.getReferringProfessionnal();
		if (referringProfessionnal != null)
		{
			final XBaseProfessionnal p = Application.get().getPersonPluginController().getBaseProfessionnal(referringProfessionnal);
			if (p != null) refProfName = p.getName();
		}
		isLate = false;
		// Late only when the recall date is strictly before today and the status is null or has
		// value 1. Example: a recall dated yesterday with status value 1 gives true, while a
		// recall dated today gives false whatever the status.
		if (x.getDateRecall() != null && x.getDateRecall().before(LocalDate.today()))
		{
			isLate = status == null || status.value == 1;
		}
		// A null label list stays null instead of becoming empty.
		labels = x.getLabels() == null ? null : CLabelDef.XLablelToCList(x.getLabels());
	}

	/**
	 * Null-safe factory: a null record yields null rather than a model.
	 */
	public static CPatientRecall c(final XPatientRecall x)
	{
		return x == null ? null : new CPatientRecall(x);
	}

	/**
	 * A null input list gives an empty list, never null; element order is kept.
	 */
	public static List<CPatientRecall> xToCList(final List<XPatientRecall> lst)
	{
		final List<CPatientRecall> res = new ArrayList<>();
		if (lst != null)
		{
			for (int i = 0; i < lst.size(); ++i)
			{
				res.add(new CPatientRecall(lst.get(i)));
			}
		}
		return res;
	}

	/**
	 * super.x copies the base editable fields first, then this class's own fields are set on the
	 * same object.
	 */
	public XPatientRecall x()
	{
		final XPatientRecall res = new XPatientRecall();

		super.x(res);
		res.setPatient(patient == null ? null : patient.convertx());

		res.setId(id);
		res.setReason(reason);
		// Parses the hyphen strings produced by formatHyphen in init back into LocalDate values.
		res.setDateRecall(Utils.strToLocalDate(dateRecall));
		res.setDateCreated(Utils.strToLocalDate(dateCreated));
		res.setPriority(priority);
		res.setPreferredTime(preferredTime);
		res.setStatus(status);
		res.setProfessionnal(professionnal);
		res.setReferringProfessionnal(referringProfessionnal);
		res.setLabels(CLabelDef.CLablelToXList(labels));
		return res;
	}

	@Override
	public <T> CEditableDataObject convertc(T type)
	{
		// Class.cast throws ClassCastException when the argument is not an XPatientRecall; init
		// then overwrites this instance in place.
		final XPatientRecall x = XPatientRecall.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XPatientRecall convertx()
	{
		return x();
	}

}
