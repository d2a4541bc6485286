/*
 * Maps thirteen patient status constants to integer codes 0 to 12 and message keys. Each
 * constant's text is looked up in Messages on every toString call. from turns a stored integer
 * back into its constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XPatientStatus implements EnumWithValue<XPatientStatus> {

	//@formatter:off
	NONE           ( 0, "AUCUN"                 ),
	CANCEL         ( 1, "ANNULE"                ),
	SEEN           ( 2, "VU"                    ),
	NOT_CAME       ( 3, "NE_SEST_PAS_PRESENTE"  ),
	ARRIVED        ( 4, "ARRIVE"                ),
	PLACED         ( 5, "PLACED"                ),
	ARRIVED_LATE   ( 6, "ARRIVED_LATE"          ),
	LEFT_WITHOUT_BEING_SEEN ( 7, "PARTI_SANS_ETRE_VU" ),
	CANCEL_LESS_24H( 8, "CANCEL_LESS_24H"       ),
	TRIE           ( 9, "TRIE"                  ),
	SEEN_INF       (10, "VU_INF"                ),
	SEEN_RES       (11, "VU_RES"                ),
	ATTENTE_REV    (12, "ATTENTE_REV"           ),
    ;
	//@formatter:on
	public final int value;
	private final String messageKey;

	private XPatientStatus(int value, String messageKey) {
		this.value = value;
		this.messageKey = messageKey;
	}

	@Override
	public String toString() {
		return Messages.getString(messageKey);
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * Scans values() and compares each code with the unboxed argument. A null input, or a code
	 * with no constant such as 13, returns null rather than throwing, so callers must check the
	 * result.
	 */
	public static XPatientStatus from(Integer i) {
		if (i == null) {
			return null;
		}
		for (XPatientStatus ps : values()) {
			if (ps.value == i) {
				return ps;
			}
		}
		return null;
	}

	@Override
	public XPatientStatus fromValue(Integer id) {
		return from(id);
	}
}
