/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.util.ArrayList;

public class PrescriptionDrugSummary implements IPrescriptionSummary {
	public String id;
	public String version;
	public String dosageText;
	public String supplyRequestQuantity;
	public Long datetime;
	public Code status;
	public Code dosageCode;
	public Code supplyRequestStatusCode;
	public Code supplyRequestSubstitutionConditionCode;
	public Code treatmentTypeCode;
	public Boolean electronicVersionHasAuthority;
	public Boolean hasAnnotations;
	public Boolean hasIssues;
	public Medication medication;
	public IProvider prescriber;
	public ArrayList<TherapeuticIntent> reasons;
	public ArrayList<Refusal> refusalsToFill;
	public int sequence;
	public SupplyEventSummary supplyEventSummary;
	public ILocation supplyRequestLocation;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public Long getDatetime() {
		return datetime;
	}

	public Code getStatus() {
		return status;
	}

	public Boolean getHasIssues() {
		return hasIssues;
	}

	public Boolean getHasAnnotations() {
		return hasAnnotations;
	}

	public ArrayList<Refusal> getRefusalsToFill() {
		return refusalsToFill;
	}
}
