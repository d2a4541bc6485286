/*
 * Defines three lab result flag levels with ids 0, 1 and 2 and display text looked up through
 * Messages. The from method maps an id back to its constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XLaboResultsFlag implements EnumWithValue<XLaboResultsFlag> {
	NORMAL(0) {
		public String toString() {
			return Messages.getString("NORMAL");
		}
	},
	ANORMAL(1){
		public String toString() {
			return Messages.getString("ANORMAL");
		}
	},
	VERY_ANORMAL(2) {
		public String toString() {
			// This constant's text uses the key TRES_ANORMAL, not its own name.
			return Messages.getString("TRES_ANORMAL");
		}
	};
	
	public final int id;
	private XLaboResultsFlag(int id) {
		this.id = id;
	}
	
	public static XLaboResultsFlag from(Integer id) {
		XLaboResultsFlag v = null;
		// A null id, or one matching no constant such as 3, yields null. from(2) returns
		// VERY_ANORMAL.
		if(id != null) {
			for(XLaboResultsFlag f : XLaboResultsFlag.values()) {
				if(f.id == id.intValue()) {
					v = f;
					break;
				}
			}
		}
		return v;
	}

	@Override
	public int getValue() {
		return id;
	}

	@Override
	public XLaboResultsFlag fromValue(Integer id) {
		return from(id);
	}
}
