/*
 * Lists the reasons for inactivity. Each constant carries a stored integer code and returns a
 * label from Messages through toString. The methods from and fromValue turn a stored code back
 * into a constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XPatientInactiveRaison implements EnumWithValue<XPatientInactiveRaison> {

	AUTRE (1) {
		public String toString () {
			return Messages.getString ("INACTIVE_RAISON.AUTRE");
		}
	},
	
	DCD (2) {
		public String toString () {
			return Messages.getString ("INACTIVE_RAISON.DCD");
		}
	},

	DEMENAGEMENT (3) {
		public String toString () {
			return Messages.getString ("INACTIVE_RAISON.MOVING");
		}
	},
	
	;
	
	public final int value;

	private XPatientInactiveRaison(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * Maps 1, 2 and 3 to AUTRE, DCD and DEMENAGEMENT. Null or any other code returns null rather
	 * than throwing.
	 */
	public static XPatientInactiveRaison from (Integer value) {
		if (value == null)
			return null;
		
		switch (value) {
			case 1:
				return XPatientInactiveRaison.AUTRE;
			
			case 2:
				return XPatientInactiveRaison.DCD;
				
			case 3:
				return XPatientInactiveRaison.DEMENAGEMENT;
				
			default:
				return null;
		}
	}

	/**
	 * Instance form of from, required by EnumWithValue; which constant it is called on does not
	 * affect the result.
	 */
	@Override
	public XPatientInactiveRaison fromValue (Integer value) {
		return XPatientInactiveRaison.from (value);
	}
	
}
