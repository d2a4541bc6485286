/*
 * Converts disability codes between a stored integer id, a short numeric code string and a
 * localized description read from Messages. The ids are not in code order: C05 has id 7 and C06
 * has id 6, and ids 10, 11 and 18 are unused. Lookups therefore search values() instead of
 * indexing into it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XDisabilityCode implements EnumWithValue<XDisabilityCode> {

	C00(1, "0"),
	C01(2, "1"),
	C02(3, "2"),
	C03(4, "3"),
	C04(5, "4"),
	C05(7, "5"),
	C06(6, "6"),
	C07(8, "7"),
	C08(9, "8"),
	C09(12, "9"),
	C10(13, "10"),
	C11(14, "11"),
	C12(15, "12"),
	C13(16, "13"),
	C14(17, "14"),
	C15(19, "15"),
	C16(20, "16"),
	C17(21, "17"),
	C18(22, "18"),
	C19(23, "19"),
	C20(24, "20")
	;

	public final int id;
	public final String code;

	private XDisabilityCode(int id, String code) {
		this.id = id;
		this.code = code;
	}

	/**
	 * Unboxes the argument and compares it with each id in turn; null or an unused id such as 10
	 * returns null.
	 */
	public static XDisabilityCode from(Integer s) {
		if(s != null) {
			for(XDisabilityCode x : values()) {
				if(x.id == s.intValue()) {
					return x;
				}
			}
		}
		return null;
	}
	
	public String getCode2chifres() {
		return getCode();
	}
	
	/**
	 * One-digit input and one-digit codes are both padded to two digits before comparing, so "5"
	 * and "05" both find C05, while "005" matches nothing.
	 */
	public static XDisabilityCode fromCode(String code) {
		if(code == null) return null;
		if(code.length() == 1) code = "0" + code;
		for(XDisabilityCode d : values()) {
			String code2 = d.code.length() == 1 ? "0" + d.code : d.code;
			if(code2.equals(code)) 
				return d;
		}
		return null;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}
	
	/**
	 * The key uses the unpadded code, for example B2B.XDisabilityCode.5.descLongue for C05.
	 */
	public String getDescription() {
		return Messages.getString("B2B.XDisabilityCode." + code + ".descLongue");
	}

	@Override
	public String toString() {
		return getDescription();
	}

	@Override
	public int getValue() {
		return id;
	}
	
	public static void main(String[] args) {
		for(XDisabilityCode d : values()) {
			System.out.println(d.code + " " + d.getDescription());
		}
	}

	@Override
	public XDisabilityCode fromValue(Integer id) {
		return from(id);
	}

}
