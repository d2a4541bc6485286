/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DispenseSummary implements Serializable {
	public Long date;
	public Long prescriptionDate;
	public DispenseDetails dispenseDetails;
	public String dosageInstructions;
	public String drugDescription;
	public String drugName;
	public String id;
	public String prescriptionId;
	public String prescriptionStatus;
	public String prescriptionVersion;
	public String status;
	public Code drugCode;
	public Code drugFormCode;
	public ArrayList<Ingredient> drugIngredients;
	public Duration expectedUseTime;
	public Boolean hasAnnotations;
	public Boolean hasIssues;
	public ILocation location;
	public IProvider performer;
	public IProvider prescriber;
	public Quantity quantity;
	public int sequence;
}
