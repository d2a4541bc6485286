package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

import java.util.EnumSet;
import java.util.Set;

/**
 * Status of resolution of a rappel.
 */
public enum XRappelResolvedStatus implements EnumWithValue<XRappelResolvedStatus> {
	
	/** Not done */
	NON_FAIT(0) {	
		@Override
		public String toString() {
			return Messages.getString("NON_FAIT"); 			
		}	
	},
	
	/** Settled */
	REGLE(1) {

		@Override
		public String toString() {
			return Messages.getString("REGLE"); 
		}
	
	},
	
	/** Historical */
	HISTORIQUE(2) {
		

		@Override
		public String toString() {
			return Messages.getString("HISTORIQUE"); 
		}
	
	};
	
	public final int id;
	
	private XRappelResolvedStatus(final int value) {
		this.id = value;
	}

	public static XRappelResolvedStatus from(final Integer id) {
		if (id != null) {
			for (final XRappelResolvedStatus v: XRappelResolvedStatus.values()) {
				if (v.id == id) {
					return v;
				}
			}
		}
		return null;
	}
	
	@Override
	public int getValue() {
		return this.id;
	}
	
	/**
	 * return true if ss contains s else false
	 * @param ss set of states
	 * @param s 
	 * @return  
	 */
	public static boolean contains(Set<XRappelResolvedStatus> ss, XRappelResolvedStatus s) {
		// Equivalent to ss.contains(s). A null s returns false, and a null ss throws
		// NullPointerException.
		for (XRappelResolvedStatus x: ss) {
			if (x.equals(s)) {
				return true;
			}
		}
		return false;	
	}
	
	/**
	 * Combine the ids of the given states with a bitwise OR.
	 * 
	 * @param x 
	 * @return the OR of all ids in the set
	 */
	public static int valueOfEnumSet(EnumSet<XRappelResolvedStatus> x) {
		// The ids are 0, 1 and 2. For example, {REGLE, HISTORIQUE} gives 1|2 = 3. NON_FAIT
		// contributes 0, so {NON_FAIT} and the empty set both give 0.
		int i = 0;
		for(XRappelResolvedStatus l : x) {
			i|=l.id;
		}
		return i;
	}

	@Override
	public XRappelResolvedStatus fromValue(Integer id) {
		return from(id);
	}	
}
