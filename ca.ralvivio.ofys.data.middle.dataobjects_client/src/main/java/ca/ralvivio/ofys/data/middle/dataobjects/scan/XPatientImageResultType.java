/*
 * Lists four result levels with consecutive ids 0 to 3, each shown as text from Messages under its
 * key. from scans values() for a matching id and returns null, without logging, for a null or
 * unknown id. fromValue is the instance form required by EnumWithValue.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XPatientImageResultType implements EnumWithValue<XPatientImageResultType> {
	
	SO(0) {
		@Override
		public String toString() {
			return Messages.getString("SO");
		}
	},
	NORMAL(1) {
		@Override
		public String toString() {
			return Messages.getString("NORMAL");
		}
	},
	ANORMAL(2) {
		@Override
		public String toString() {
			return Messages.getString("ANORMAL");
		}
	},
	VERY_ANORMAL(3) {
		@Override
		public String toString() {
			return Messages.getString("TRES_ANORMAL");
		}
	};
	
	public final int id;
	
	XPatientImageResultType(int id) {
		this.id = id;
	}
	public static XPatientImageResultType from(Integer id) {
		if (id != null) {
			for (XPatientImageResultType v : values()){
				if (v.id == id) {				
					return v;
				}
			}
		}
		return null;
	}
	public int getValue() {
		return id;
	}
	public XPatientImageResultType fromValue(Integer id) {
		return from(id);
	}
}
