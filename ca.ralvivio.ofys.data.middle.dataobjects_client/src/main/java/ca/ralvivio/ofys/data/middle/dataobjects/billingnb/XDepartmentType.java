/*
 * Lists the department types, each with a stored int value, a one-letter code and a toString that
 * reads its own message key; from and fromValue turn a stored int back into a constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XDepartmentType implements EnumWithValue<XDepartmentType>{
	/**
	 * Values run 0 to 5 in declaration order, so here ordinal() equals value.
	 */
	CABINET (0, "C") {
		@Override
        public String toString() {
			return Messages.getString("DepartmentFacturationControl.CABINET");				//$NON-NLS-1$
		}
	},
	URGENCE (1, "U") {
		@Override
        public String toString() {
			return Messages.getString("DepartmentFacturationControl.URGENCE");				//$NON-NLS-1$
		}
	},
	HOP_ETAGES (2, "H") {
		@Override
        public String toString() {
			return Messages.getString("DepartmentFacturationControl.HOP_ETAGES");		//$NON-NLS-1$
		}
	},
	HOP_PSYCHIATRIE (3, "P") {
		@Override
        public String toString() {
			return Messages.getString("DepartmentFacturationControl.HOP_PSYCHIATRIE");	//$NON-NLS-1$
		}
	},
	CLINIQUE_EXTERNE (4, "E") {
		@Override
        public String toString() {
			return Messages.getString("DepartmentFacturationControl.CLINIQUE_EXTERNE");		//$NON-NLS-1$
		}
	},
	SOINS_INTENSIFS (5, "S") {
		@Override
        public String toString() {
			return Messages.getString("DepartmentFacturationControl.SOINS_INTENSIFS");		//$NON-NLS-1$
		}
	};

	public final int value;
	private final String code;

	@Override
	public int getValue() {
		return value;
	}

	private XDepartmentType(final int type, final String code) {
		this.value = type;
		this.code = code;
	}

	/**
	 * Linear scan; a null argument or a value outside 0 to 5, such as 6, returns null rather than
	 * a default.
	 */
	public static XDepartmentType from(final Integer value) {
		XDepartmentType result = null;
		if(value != null) {
			for (final XDepartmentType e : XDepartmentType.values()) {
				if(e.value == value.intValue()) {		
					result = e;
					break;
				}
			}
		}
		return result;
	}

	public String getCode() {
		return code;
	}

    /**
     * Instance form required by EnumWithValue; the receiver is ignored and the static lookup is
     * used.
     */
    @Override
    public XDepartmentType fromValue(Integer id) {
	    return XDepartmentType.from(id);
    }
}
