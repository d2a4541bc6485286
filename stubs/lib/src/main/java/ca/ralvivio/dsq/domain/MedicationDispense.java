/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class MedicationDispense implements Serializable {
	public String dispenseNumber;
	public Long dispenseProcessingAndPickupDate;
	public Code dispenseType;
	public Integer dispensedDaysSupply;
	public Quantity dispensedQuantity;
	public ArrayList<DosageInstruction> dosageInstructions;
	public ILocation location;
	public Medication medication;
	public IProvider performer;
	public SubstitutionMade substitutionMade;
}
