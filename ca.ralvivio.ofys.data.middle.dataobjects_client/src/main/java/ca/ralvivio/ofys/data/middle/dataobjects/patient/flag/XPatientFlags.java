/*
 * Holds a patient's flag set, alert value and laboratory and scan indicators with their counts, as
 * public mutable fields with no behaviour.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient.flag;

import ca.ralvivio.ofys.data.middle.dataobjects.PatientFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;

import java.util.EnumSet;

public class XPatientFlags {
	public EnumSet<PatientFlag> flags = EnumSet.noneOf(PatientFlag.class);
	public XPatientValue patientAlert;
	
	public boolean labo;
	/**
	 * Each count starts at -1, which is distinct from a real count of zero.
	 */
	public int laboToSeeCount = -1;
	public int laboToResolveCount = -1;
	
	public boolean scan;
	public int scanToSeeCount = -1;
	public int scanToResolveCount = -1;
}
