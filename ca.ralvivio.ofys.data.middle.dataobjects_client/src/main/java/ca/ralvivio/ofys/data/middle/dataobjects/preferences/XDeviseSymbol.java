/*
 * Enumerates currency symbols, each with a fixed integer id, a display glyph from toString and a
 * printable form from toPrint, which uses HTML numeric character references where the glyph is not
 * plain ASCII. Ids are decoded with from. Sets of symbols can be packed into an int bit mask with
 * valueOfEnumSet.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.preferences;

import ca.ralvivio.ofys.util.EnumWithValue;

import java.util.EnumSet;
import java.util.Set;

@SuppressWarnings("serial")
public enum XDeviseSymbol implements EnumWithValue<XDeviseSymbol>{
	GENERIC(0) { 
		@Override
		public String toString() {
			return "¤";
		}
		public String toPrint() {
			// HTML numeric character reference for the same glyph, e.g. &#8364; is the euro sign.
			return "&#164;";
		}
	}, 	
	DOLLAR(1) { 
		@Override
		public String toString() {
			return "$";
		}
		public String toPrint() {
			return "&#36;";
		}	
	}, 
	EURO(2) { 
		@Override
		public String toString() {
			return "€";
		}
		public String toPrint() {
			return "&#8364;";
		}
	}, 			
	FRANC(3) { 
		@Override
		public String toString() {
			return "₣";
		}	
		public String toPrint() {
			return "&#8355;";
		}
	}, 	
	/**
	 * Codes without a single glyph return the same letters from both toString and toPrint, so no
	 * entity is needed.
	 */
	FRANC_BUR(4) { 
		@Override
		public String toString() {
			return "BIF";
		}	
		public String toPrint() {
			return "BIF";
		}

	}, 		
	FRANC_RWA(5) { 
		@Override
		public String toString() {
			return "FRW";
		}		
		public String toPrint() {
			return "FRW";
		}

	}, 
	LIVRE(6) { 
		@Override
		public String toString() {
			return "£";
		}
		public String toPrint() {
			return "&#163;";
		}	
	}, 			
	LIRE(7) { 
		@Override
		public String toString() {
			return "₤";
		}
		public String toPrint() {
			return "&#8356;";
		}
	},
	YEN(8) { 
		@Override
		public String toString() {
			return "¥";
		}	
		public String toPrint() {
			return "&#165;";
		}
	},
	PESO(9) { 
		@Override
		public String toString() {
			return "₱";
		}
		public String toPrint() {
			return "&#8369;";
		}
	};
	
	
	public final int id;

	XDeviseSymbol(int id) {
		this.id = id;
	}

	/**
	 * Linear scan over values() that returns null for a null id or one matching no constant; for
	 * example, from(1) gives DOLLAR and from(10) gives null.
	 */
	public static XDeviseSymbol from(Integer id) {
		if (id != null) {
			for (XDeviseSymbol v : values()) {
				if (v.id == id.intValue()) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the currency symbol in a printable form (HTML entity where needed)
	 * @return the printable currency symbol
	 */
	public abstract String toPrint();

	@Override
	public int getValue() {
		return id;
	}

	/**
	 * Checks membership with equals over the whole set, so a null s gives false and a null set
	 * throws NullPointerException.
	 */
	public static boolean contains(Set<XDeviseSymbol> ss, XDeviseSymbol s) {
		for (XDeviseSymbol x : ss) {
			if(x.equals(s)) {
				return true;
			}
		}
		return false;
	}
    
    public static int valueOfEnumSet(EnumSet<XDeviseSymbol> x) {
	int i = 0;
	for (XDeviseSymbol l : x) {
	    // Each ID sets its own bit, e.g. {DOLLAR, EURO} gives (1 << 1) | (1 << 2) = 6; an empty set
	    // gives 0.
	    i |= 1 << l.id;
	}
	return i;
    }

	/**
	 * Ignores this constant and delegates to the static from, so EnumWithValue callers can decode
	 * an id through any constant.
	 */
	@Override
	public XDeviseSymbol fromValue(Integer id) {
		return from(id);
	}	
	
}
