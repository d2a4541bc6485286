/*
 * Flattens a discharge care summary or detail from the DSQ service into display strings for the
 * dashboard. The two constructors run the same steps: they record the request time and a uid, copy
 * the id and version, and turn dates, location, author and status into text. Status and author
 * formatting sit in the two private helpers. className is always the summary class's simple name,
 * even when a CPatientDischargeCareDetail is built. A missing start date, end date or location
 * gives a null field, while a missing author or status gives an empty string.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.IProvider;
import ca.ralvivio.dsq.domain.NIU_SH;
import ca.ralvivio.dsq.service.sommhosp.get.PatientDischargeCareDetail;
import ca.ralvivio.dsq.service.sommhosp.list.PatientDischargeCareSummary;
import ca.ralvivio.util1.JoinList;

public class CPatientDischargeCareSummary {
	public String className;
	public int uid;

	public String timeOfDsqRequest;
	public NIU_SH id;
	public String version;
	public String author;
	public String admissionDate;
	public String departureDate;
	public String location;
	public String title;
	public String status;

	public CPatientDischargeCareSummary(PatientDischargeCareSummary res, String timeOfRequest) {
		this.className = CPatientDischargeCareSummary.class.getSimpleName();
		this.timeOfDsqRequest = timeOfRequest;
		// The uid is taken from Utils.getNewAtomicInteger at construction, so two objects built
		// from the same result get different uid values.
		this.uid = Utils.getNewAtomicInteger();

		this.id = res.id;
		this.version = res.version;
		this.author = formatAuthor(res.author);
		this.admissionDate = res.effectiveTimeStart == null ? null : res.effectiveTimeStart.formatHyphen();
		this.departureDate = res.effectiveTimeEnd == null ? null : res.effectiveTimeEnd.formatHyphen();
		this.location = res.location == null ? null : res.location.getName();
		this.title = res.title;
		this.status = formatStatus(res.status);
	}

	/**
	 * Same mapping as the summary constructor, applied to a detail; a change to one constructor
	 * must be copied into the other.
	 */
	public CPatientDischargeCareSummary(PatientDischargeCareDetail res, String timeOfRequest) {
		this.className = CPatientDischargeCareSummary.class.getSimpleName();
		this.timeOfDsqRequest = timeOfRequest;
		this.uid = Utils.getNewAtomicInteger();

		this.id = res.id;
		this.version = res.version;
		this.author = formatAuthor(res.author);
		this.admissionDate = res.effectiveTimeStart == null ? null : res.effectiveTimeStart.formatHyphen();
		this.departureDate = res.effectiveTimeEnd == null ? null : res.effectiveTimeEnd.formatHyphen();
		this.location = res.location == null ? null : res.location.getName();
		this.title = res.title;
		this.status = formatStatus(res.status);
	}

	/**
	 * Compares the code case-insensitively: "active" gives "Rectifié" and "new" gives "Amendé",
	 * while null, "completed" or any other code gives an empty string.
	 */
	private String formatStatus(Code code) {
		String status = "";
		if (code == null)
			status = "";
		else if ("completed".equalsIgnoreCase(code.code))
			status = "";
		else if ("active".equalsIgnoreCase(code.code))
			status = "Rectifié";
		else if ("new".equalsIgnoreCase(code.code))
			status = "Amendé";
		return status;
	}

	/**
	 * Joins the first and last name with ", " and appends the college number in parentheses when
	 * one is present. For example, first name F, last name L and college value 123 give "F, L
	 * (123)".
	 */
	private String formatAuthor(IProvider provider) {
		if (provider == null)
			return "";
		String name = new JoinList(", ").add(provider.getFirstName()).add(provider.getLastName()).toString();
		if (provider.getNIU_COLLEGE() != null)
			return name + " (" + provider.getNIU_COLLEGE().value() + ")";
		return name;
	}

}
