/*
 * Lists the kinds of life habit with fixed integer values 0 to 9, and each constant returns its
 * display name from Messages in its own toString. The values also serve as row indexes into the
 * name table in XLifeHabitFrequency, so renumbering or inserting a constant changes which
 * frequency labels it shows. from turns a stored integer back into a constant, returning null for
 * null or an unknown value.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XLifeHabitType implements EnumWithValue<XLifeHabitType> {
	
	TOBACCO(0) { 
		@Override
		public String toString() { return Messages.getString("TABAC"); }
	}
	,ALCOHOL(1) { 
		@Override
		public String toString() { return Messages.getString("ALCOOL"); }
	}
	,DRUGS(2) { 		
		@Override
		public String toString() { return Messages.getString("DROGUES"); }
	}
	,PHYSICAL_ACTIVITY(3) {	
		@Override
		public String toString() { return Messages.getString("ACTIVITE_PHYSIQUE"); }
	}
	,SEXUAL_LIFE(4) {	
		@Override
		public String toString() { return Messages.getString("VIE_SEXUELLE"); }
	}
	,ANOTHER(5) {	
		@Override
		public String toString() { return Messages.getString("AUTRE"); }
	}
	,CAFEE(6) {	
		@Override
		public String toString() { return Messages.getString("CAFEE"); }
	}
	,COLA(7) {	
		@Override
		public String toString() { return Messages.getString("COLA"); }
	}
	,ENERGIZER(8) {	
		@Override
		public String toString() { return Messages.getString("ENERGIZER"); }
	}
	,PARTENAIRES_SEXUEL(9) {	
		@Override
		public String toString() { return Messages.getString("NB_SEXUAL_PART_A_VIE"); }
	};
	
	public final int value;
	XLifeHabitType(final int value) {
		this.value = value;
	}
	
	@Override
	public int getValue() { 
		return this.value;
	}
	
	public static XLifeHabitType from(final Integer value) {
		if ( value != null ) {
			for ( final XLifeHabitType e : values() ) {
				// The Integer is unboxed, so this compares numbers.
				if ( e.value == value )
					return e;
			}
		}
		
		return null;
	}

	@Override
	public XLifeHabitType fromValue(Integer id) {
		return from(id);
	}
}
