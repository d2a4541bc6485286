/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class DosageInstruction implements Serializable {
	public String additionnalInstructions;
	public String text;
	public Code administrationUnitCode;
	public Code routeCode;
	public ArrayList<Code> approachSiteCodes;
	public Medication consumable;
	public Duration duration;
	public Long fromDate;
	public Long toDate;
	public ArrayList<ValueWithUnit> maxDoseNumerators;
	public ArrayList<ValueWithUnit> maxDoseDenominators;
}
