/*
 * Ranks consultation urgency with int codes 0, 1 and 2 and labels from Messages, and converts a
 * code back to its constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.consultation;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XConsultationSeverity implements EnumWithValue<XConsultationSeverity> {
	
	NON_URGENT(0) {
		@Override
		public String toString() {
			return Messages.getString("Consultation.NONURGENT");
		};
	},
	SEMI_URGENT(1) {
		@Override
		public String toString() {
			return Messages.getString("Consultation.SEMIURGENT");
		};
	},
	URGENT(2) {
		@Override
		public String toString() {
			return Messages.getString("Consultation.URGENT");
		}
	};
	
	/**
	 * Public final code that getValue returns; from relies on no two constants sharing a value.
	 */
	public final int value;
	
	private XConsultationSeverity(int value) {
		this.value = value;
	}
	
	/**
	 * Scans the constants: 2 gives URGENT, while null or a code outside 0 to 2 gives null rather
	 * than a default.
	 */
	public static XConsultationSeverity from(Integer value) {
		if(value != null) {
			for(XConsultationSeverity s : XConsultationSeverity.values()) {
				if(s.getValue() == value.intValue()) {
					return s;
				}
			}
		}
		return null;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public XConsultationSeverity fromValue(Integer id) {
		return from(id);
	}
}
