/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DispenseDetails implements Serializable {
	public ArrayList<Annotation> annotations;
	public ArrayList<DetectedIssueEvent> detectedIssueEvents;
	public ArrayList<DispenseStatusChange> dispenseStatusChanges;
	public ArrayList<DosageInstruction> dosageInstructions;
	public Long date;
	public Long prescriptionDate;
	public Duration expectedUseTime;
	public String id;
	public String prescriptionId;
	public String prescriptionVersion;
	public String prescriptionStatus;
	public String status;
	public ILocation location;
	public Medication medication;
	public IProvider performer;
	public IProvider prescriptionPrescriber;
	public Code prescriptionCode;
	public Code type;
	public Quantity quantity;
	public SubstitutionMade substitutionMade;
}
