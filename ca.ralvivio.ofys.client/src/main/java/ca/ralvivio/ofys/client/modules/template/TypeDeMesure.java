/*
 * Lists the kinds of clinical measurement, each with an integer code, a unit suffix and a display
 * label that toString looks up in Messages on every call. Imperial variants reuse the metric code
 * followed by the digit 1 (4 and 41, 5 and 51, 7 and 71). from turns a code back into its constant
 * by scanning values(), and fromValue lets any constant serve as that decoder through
 * EnumWithValue.
 */
package ca.ralvivio.ofys.client.modules.template;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum TypeDeMesure implements EnumWithValue<TypeDeMesure> {
	S_O(0, null) {
		@Override
		public String toString() {
			return Messages.getString("SO");
		}
	},
	TAs(1, null) {
		@Override
		public String toString() {
			return Messages.getString("TAS");
		}
	},
	TAd(2, null) {
		@Override
		public String toString() {
			return Messages.getString("TAD");
		}
	},
	POULS(3, null) {
		@Override
		public String toString() {
			return Messages.getString("POULS");
		}
	},
	/**
	 * Unit strings are read from Messages once, when the enum class initializes, and carry a
	 * leading space so callers can append them directly after a number.
	 */
	POIDSKG(4, " " + Messages.getString("KG")) {
		@Override
		public String toString() {
			return Messages.getString("Client.POIDSKG");
		}
	},
	POIDSLBS(41, " " + Messages.getString("LBS")) {
		@Override
		public String toString() {
			return Messages.getString("Client.POIDSLBS");
		}
	},
	TAILLECM(5, " " + Messages.getString("CM")) {
		@Override
		public String toString() {
			return Messages.getString("Client.TAILLECM");
		}
	},
	TAILLEPCE(51, " " + Messages.getString("PO")) {
		@Override
		public String toString() {
			return Messages.getString("Client.TAILLEPCE");
		}
	},
	TOUR_TAILLECM(6, " " + Messages.getString("CM")) {
		@Override
		public String toString() {
			return Messages.getString("Client.TOUR_TAILLECM");
		}
	},
	TOUR_TAILLEPCE(61, " " + Messages.getString("PO")) {
		@Override
		public String toString() {
			return Messages.getString("Client.TOUR_TAILLEPCE");
		}
	},

	/* Circ. Tête */
	CIRC_TCM(7, " " + Messages.getString("CM")) {
		@Override
		public String toString() {
			return Messages.getString("Measurement.CIRC_TETECM");
		}
	},
	/* Circ. Tête */
	CIRC_TPCE(71, " " + Messages.getString("PO")) {
		@Override
		public String toString() {
			return Messages.getString("Measurement.CIRC_TETEPCE");
		}
	},
	
	/* Fréquence respiratoire */		
	FR(8, null) {
		@Override
		public String toString() {
			return Messages.getString("FREQUENCES_RESPIRATOIRES");
		}
	},
	
	/**
	 * Temperature constants use the measurement site as their unit, and their label joins the
	 * temperature text with the lowercased site name.
	 */
	TEMP_AXI(9, " " + Messages.getString("BodyTemperature.AXILLAIRE")) {
		@Override
		public String toString() {
			return Messages.getString("TEMPERATURE") + " " + Messages.getString("BodyTemperature.AXILLAIRE").toLowerCase();
		}
	},
	TEMP_BUC(10, " " + Messages.getString("BodyTemperature.BUCALE")) {
		@Override
		public String toString() {
			return Messages.getString("TEMPERATURE") + " " + Messages.getString("BodyTemperature.BUCALE").toLowerCase();
		}
	},
	TEMP_REC(11, " " + Messages.getString("BodyTemperature.RECTALE")) {
		@Override
		public String toString() {
			return Messages.getString("TEMPERATURE") + " " + Messages.getString("BodyTemperature.RECTALE").toLowerCase();
		}
	},
	TEMP_TYM(12, " " + Messages.getString("BodyTemperature.TYMPANIQUE")) {
		@Override
		public String toString() {
			return Messages.getString("TEMPERATURE") + " " + Messages.getString("BodyTemperature.TYMPANIQUE").toLowerCase();
		}
	},

	/* Saturation respiratoire */		
	SATUR(13, null) {
		@Override
		public String toString() {
			return Messages.getString("SATURATION");
		}
	};
	/**
	 * Lookup code that from matches against; if two constants shared a code, from would return the
	 * first one declared.
	 */
	public final int value;
	public final String unite;
	private TypeDeMesure(int value, String unite) {
		this.value = value;
		// A null unit becomes the empty string, so getUnite never returns null and appending it to
		// a number adds nothing.
		this.unite = (unite == null) ? "" : unite;
	}
	@Override
	public int getValue() {
		return value;
	}
	
	public String getUnite() {
		return unite;
	}

	/**
	 * Linear scan over all constants; for example, from(51) returns TAILLEPCE, while null or an
	 * unknown code such as 99 returns null. The Integer is unboxed for the == comparison.
	 */
	public static TypeDeMesure from(Integer value) {
		if (value != null) {
			for (TypeDeMesure e : TypeDeMesure.values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public TypeDeMesure fromValue(Integer id) {
		return from(id);
	}
}
