/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class PrescriptionDrugDetails implements Serializable {
	public String id;
	public String version;
	public String previousPrescriptionId;
	public String previousPrescriptionVersion;
	public String supplyRequestStatusCode;
	public ArrayList<Annotation> annotations;
	public Long datetime;
	public Long supplyRequestAllowedPeriodHighDate;
	public Long supplyRequestAllowedPeriodLowDate;
	public Long supplyRequestLocationPickupDate;
	public ArrayList<DetectedIssueEvent> detectedIssueEvents;
	public ArrayList<DosageInstruction> dosageInstructions;
	public Boolean electronicVersionHasAuthority;
	public Boolean notEligibleForTrial;
	public Boolean substitutionNotAllowedIndicator;
	public ArrayList<HistoryStatusChange> historyStatusChanges;
	public ILocation location;
	public ILocation supplyRequestLocation;
	public Medication medication;
	public MedicationDispense medicationDispense;
	public ArrayList<QuantityObservation> patientMesures;
	public IProvider prescriber;
	public ArrayList<TherapeuticIntent> reasons;
	public ArrayList<ReferenceProtocol> referenceProtocols;
	public ArrayList<Refusal> refusalsToFill;
	public Code status;
	public Code substitutionNotAllowedReasonCode;
	public Code substitutionPermissionCode;
	public Code supplyRequestLocationSubstitutionConditionCode;
	public Code treatmentTypeCode;
	public Code trialSupplyPermissionCode;
	public SupplyEventSummary supplyEventSummary;
	public Duration supplyRequestAllowedPeriodDuration;
	public ArrayList<SupplyRequestItem> supplyRequestItems;
}
