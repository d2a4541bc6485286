/*
 * Enumeration of billing choices, each with a fixed int id for storage and a display label from
 * toString; from and fromValue turn a stored id back into its constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum XFacturationType implements EnumWithValue<XFacturationType> {

	AUCUN(0) {
		public String toString() {
			return Messages.getString("AUCUN");
		}
	}, XACTE(1) {
		public String toString() {
			return "Xacte"; //$NON-NLS-1$
		}
	}, MULTID(2) {
		public String toString() {
			return "MultiD"; //$NON-NLS-1$
		}
	}, FMP(3) {
		public String toString() {
			return "FMP / Facturation.net"; //$NON-NLS-1$
		}
	};

	public final int id;

	private XFacturationType(int id) {
		this.id = id;
	}

	/**
	 * Linear search over values(); a null or unknown id yields null instead of throwing.
	 */
	public static XFacturationType from(Integer id) {
		if (id != null) {
			for (XFacturationType v : XFacturationType.values()) {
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

	@Override
	public XFacturationType fromValue(Integer id) {
		return from(id);
	}

}
