/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class PrescriptionDeviceDetails implements Serializable {
	public String id;
	public String version;
	public String previousPrescriptionId;
	public String previousPrescriptionVersion;
	public String usageInstructions;
	public ArrayList<Annotation> annotations;
	public Long datetime;
	public Long supplyRequestLocationPickupDate;
	public ArrayList<DetectedIssueEvent> detectedIssueEvents;
	public Device device;
	public Boolean electronicVersionHasAuthority;
	public ILocation location;
	public ILocation supplyRequestLocation;
	public IProvider prescriber;
	public ArrayList<TherapeuticIntent> reasons;
	public ArrayList<Refusal> refusalsToFill;
	public Code status;
	public Quantity supplyRequestFillQuantity;
	public Quantity supplyRequestTotalQuantity;
	public Integer supplyRequestNumberOfFills;
	public Duration supplyRequestTotalDaysSupply;
}
