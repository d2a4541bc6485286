/*
 * Client-side view of one lab result as seen by a professional, built from either a full
 * XLaboResultsProfessionnal or a flattened XBaseLaboResultsProfessionnal. Both constructors copy
 * the identifiers, patient, flag and request text, and build a LaboDescription from the text and
 * the entry time. Both keep year only when a PDF exists. They differ in how they settle the SEEN
 * and UNSEEN status.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;

import java.util.EnumSet;

public class CBaseLaboResultsProfessionnal {

	public String className = CBaseLaboResultsProfessionnal.class.getSimpleName();

	public Long activityDate;
	
	public Integer id;
	public Long entryDatetime;
	public String str;

	public LaboDescription desc;
	public CBasePatient patient;

	public XLaboResultsFlag flag;
	
	public EnumSet<XLaboResultsProfessionnalStatus> status = EnumSet.noneOf(XLaboResultsProfessionnalStatus.class);
	
	public int idLabText;
	public String labNo;
	
	public boolean hasDocPdf;
	public Short year;
	
	/**
	 * A null source leaves every field at its initial value, with status an empty set.
	 */
	public CBaseLaboResultsProfessionnal(XLaboResultsProfessionnal laboRes) {

		if (laboRes != null) {

			id = laboRes.id;
			// activityDate and entryDatetime both take the lab result's entry time.
			activityDate = laboRes.laboResults.entryDatetime;
			entryDatetime = laboRes.laboResults.entryDatetime;
			str = laboRes.laboResults.requestTypes;

			patient = CBasePatient.c(laboRes.laboResults.patient);
			flag = laboRes.laboResults.flag;
			idLabText = laboRes.laboResults.id;
			labNo = laboRes.laboResults.labNo;
			desc = new LaboDescription(str, entryDatetime);
			
			hasDocPdf = laboRes.hasDocPdf;
			if (hasDocPdf) {
				year = laboRes.year;
			}

			// seenDatetime decides: a non-null value forces SEEN and drops UNSEEN, and a null
			// value does the reverse; for example, {UNSEEN} with a seen time becomes {SEEN}. The
			// source's own set is changed in place before it is copied.
			if (laboRes.status != null) {
				if (laboRes.seenDatetime != null) {
					if (laboRes.status.contains(XLaboResultsProfessionnalStatus.UNSEEN))
						laboRes.status.remove(XLaboResultsProfessionnalStatus.UNSEEN);
					if (!laboRes.status.contains(XLaboResultsProfessionnalStatus.SEEN))
						laboRes.status.add(XLaboResultsProfessionnalStatus.SEEN);
				} else {
					if (laboRes.status.contains(XLaboResultsProfessionnalStatus.SEEN))
						laboRes.status.remove(XLaboResultsProfessionnalStatus.SEEN);
					if (!laboRes.status.contains(XLaboResultsProfessionnalStatus.UNSEEN))
						laboRes.status.add(XLaboResultsProfessionnalStatus.UNSEEN);
				}
				status.addAll(laboRes.status);
			} else {
				if (laboRes.seenDatetime != null)
					status.add(XLaboResultsProfessionnalStatus.SEEN);
				else
					status.add(XLaboResultsProfessionnalStatus.UNSEEN);
			}
		}
	}

	/**
	 * Not null-safe, so use c for null input. The patient is cast to XBasePatient before it is
	 * wrapped.
	 */
	public CBaseLaboResultsProfessionnal(XBaseLaboResultsProfessionnal laboRes) {

		id = laboRes.id;
		activityDate = laboRes.entryDatetime;
		entryDatetime = laboRes.entryDatetime;
		str = laboRes.str;

		patient = new CBasePatient((XBasePatient) laboRes.patient);
		flag = laboRes.flag;
		idLabText = laboRes.idLabText;
		labNo = laboRes.labNo;
		desc = new LaboDescription(laboRes.str, laboRes.entryDatetime);
		status.addAll(laboRes.status);

		hasDocPdf = laboRes.hasDocPdf;
		if (hasDocPdf) {
			year = laboRes.year;
		}
		
		// If both SEEN and UNSEEN arrived from the source, UNSEEN is dropped so that SEEN wins.
		if (status != null && status.contains(XLaboResultsProfessionnalStatus.SEEN)		//Already seen Lab Results cannot be unSeen again!!!
				&& status.contains(XLaboResultsProfessionnalStatus.UNSEEN))
			status.remove(XLaboResultsProfessionnalStatus.UNSEEN);
	}

	public static CBaseLaboResultsProfessionnal c(XBaseLaboResultsProfessionnal x) {
		return x == null ? null : new CBaseLaboResultsProfessionnal(x);
	}

}
