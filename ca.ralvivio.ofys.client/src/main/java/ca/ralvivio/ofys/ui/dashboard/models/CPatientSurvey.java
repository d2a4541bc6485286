/*
 * Read-only client view of a patient's survey entry, filled from an XPatientSurvey by init; there
 * is no conversion back to the data object. Equality and hashing follow the id when it is set and
 * fall back to Object identity when it is null. Instances sort by their formatted date string with
 * dated entries first, which suits sorted lists of surveys. The remaining members are plain
 * accessors over the public fields.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.communication.XPatientSurvey;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XSurveyType;

public class CPatientSurvey
		implements
			Comparable<CPatientSurvey>
{

	private static final long serialVersionUID = 1L;
	/**
	 * Set in init to the simple class name "CPatientSurvey".
	 */
	public String             className;
	/**
	 * Fresh value from Utils.getNewAtomicInteger on every init call.
	 */
	public int                uid;
	public Integer            id;
	public Integer            surveyId;
	public String             surveyTitle_fr;
	public String             surveyTitle_en;
	public Integer            responseId;
	/**
	 * Formatted text produced by Utils.getDateTimeFromLong from the record's entry date, not the
	 * raw long.
	 */
	public String             date;
	public Integer            idPatient;
	public Integer            idAppointment;
	public CAppointment       appointment;
	public XSurveyType        surveyType;

	public CPatientSurvey(XPatientSurvey pat)
	{
		super();
		init(pat);
	}

	/**
	 * Overwrites every field from the record, so calling it again refreshes the instance.
	 */
	public void init(XPatientSurvey x)
	{
		uid = Utils.getNewAtomicInteger();
		className = CPatientSurvey.class.getSimpleName();
		id = x.getId();
		surveyId = x.getSurveyId();
		surveyTitle_fr = x.getSurveyTitleFr();
		surveyTitle_en = x.getSurveyTitleEn();
		responseId = x.getResponseId();
		date = Utils.getDateTimeFromLong(x.getEntryDate());
		idPatient = x.getIdPatient();
		idAppointment = x.getIdAppointment();
		surveyType = x.getSurveyType();
		// The nested appointment is converted through CAppointment.c, while idAppointment keeps
		// the raw id from the record.
		appointment = CAppointment.c(x.getAppointment());
	}

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	/**
	 * With a non-null id, two surveys are equal when their hash codes match, which for equal ids
	 * is always the case. With a null id, this falls back to Object identity.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;
		if (obj instanceof CPatientSurvey)
		{
			// The superclass is Object here, so super.equals is identity comparison.
			if (getId() == null)
			{
				equals = super.equals(obj);
			}
			else
			{
				equals = hashCode() == obj.hashCode();
			}
		}
		return equals;
	}

	/**
	 * Must stay consistent with equals, which relies on this value when the id is set.
	 */
	@Override
	public int hashCode()
	{
		int hashCode = 0;
		if (getId() == null)
		{
			hashCode = super.hashCode();
		}
		else
		{
			// Example: id 42 hashes the string "CPatientSurvey42", so two surveys with id 42 get
			// the same code.
			hashCode = ("CPatientSurvey" + getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	/**
	 * Entries with a date sort before those without, and two null dates compare as equal.
	 */
	@Override
	public int compareTo(CPatientSurvey o)
	{
		String ed1 = getDate();
		String ed2 = o.getDate();
		if (ed1 == null && ed2 == null)
		{
			return 0;
		}
		else if (ed1 != null && ed2 == null)
		{
			// Non-null before null, so undated entries end up last in ascending order.
			return -1;
		}
		else if (ed1 == null && ed2 != null)
		{
			return 1;
		}
		// Plain String.compareTo on the formatted date text, character by character.
		return ed1.compareTo(ed2);
	}

	public Integer getIdPatient()
	{
		return idPatient;
	}

	public void setIdPatient(Integer idPatient)
	{
		this.idPatient = idPatient;
	}

	/**
	 * @return the appointment
	 */
	public final CAppointment getAppointment()
	{
		return appointment;
	}

	/**
	 * @param appointment
	 *            the appointment to set
	 */
	public final void setAppointment(CAppointment appointment)
	{
		this.appointment = appointment;
	}

	/**
	 * @return the idAppointment
	 */
	public final Integer getIdAppointment()
	{
		return idAppointment;
	}

	/**
	 * @param idAppointment
	 *            the idAppointment to set
	 */
	public final void setIdAppointment(Integer idAppointment)
	{
		this.idAppointment = idAppointment;
	}

	public Integer getSurveyId()
	{
		return surveyId;
	}

	public void setSurveyId(Integer surveyId)
	{
		this.surveyId = surveyId;
	}

	/**
	 * @return the surveyTitle_fr
	 */
	public final String getSurveyTitleFr()
	{
		return surveyTitle_fr;
	}

	/**
	 * @param surveyTitleFr
	 *            the surveyTitle_fr to set
	 */
	public final void setSurveyTitleFr(String surveyTitleFr)
	{
		surveyTitle_fr = surveyTitleFr;
	}

	/**
	 * @return the surveyTitle_en
	 */
	public final String getSurveyTitleEn()
	{
		return surveyTitle_en;
	}

	/**
	 * @param surveyTitleEn
	 *            the surveyTitle_en to set
	 */
	public final void setSurveyTitleEn(String surveyTitleEn)
	{
		surveyTitle_en = surveyTitleEn;
	}

	public Integer getResponseId()
	{
		return responseId;
	}

	public void setResponseId(Integer responseId)
	{
		this.responseId = responseId;
	}

	public String getDate()
	{
		return date;
	}

	/**
	 * Replaces the already formatted date string and does not touch the source entry date.
	 */
	public void setDate(String entryDate)
	{
		this.date = entryDate;
	}

	/**
	 * @return the surveyType
	 */
	public XSurveyType getSurveyType()
	{
		return surveyType;
	}

	/**
	 * @param surveyType
	 *            the surveyType to set
	 */
	public void setSurveyType(XSurveyType surveyType)
	{
		this.surveyType = surveyType;
	}

}
