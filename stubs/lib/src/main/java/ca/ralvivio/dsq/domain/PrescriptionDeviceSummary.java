/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.util.ArrayList;

public class PrescriptionDeviceSummary implements IPrescriptionSummary {
	public String id;
	public String version;
	public String usageInstructions;
	public Long datetime;
	public Long supplyRequestLocationPickupDate;
	public Code status;
	public Device device;
	public Boolean electronicVersionHasAuthority;
	public Boolean hasAnnotations;
	public Boolean hasIssues;
	public IProvider prescriber;
	public ArrayList<TherapeuticIntent> reasons;
	public ArrayList<Refusal> refusalsToFill;
	public int sequence;
	public ILocation supplyRequestLocation;
	public Quantity supplyRequestTotalQuantity;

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
