/*
 * Enumerates quality levels. Each constant pairs a fixed Integer code from 0 to 7 with a display
 * label, and from plus the EnumWithValue methods map codes back to constants.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.EnumWithValue;

public enum IA_QUALITY_STATUS implements EnumWithValue<IA_QUALITY_STATUS> {
	
	NO_INFO(new Integer(0), "NO_INFO"),  //$NON-NLS-1$
	
	/**
	 * Labels other than NO_INFO come from Messages while the enum class initializes, so they stay
	 * in the locale active at that moment.
	 */
	IS_OK(new Integer(1), Messages.getString("IS_OK")), //$NON-NLS-1$
	
	IS_GOOD(new Integer(2), Messages.getString("IS_GOOD")), //$NON-NLS-1$
	
	IS_VERY_GOOD(new Integer(3), Messages.getString("IS_VERY_GOOD")), //$NON-NLS-1$
	
	IS_BAD(new Integer(4), Messages.getString("IS_BAD")), //$NON-NLS-1$
	
	IS_VERY_BAD(new Integer(5), Messages.getString("IS_VERY_BAD")), //$NON-NLS-1$
	
	IS_USELESS(new Integer(6), Messages.getString("IS_USELESS")), //$NON-NLS-1$
	
	IS_DANGEROUS(new Integer(7), Messages.getString("IS_DANGEROUS")); //$NON-NLS-1$
	
	private final Integer id;
	private final String t;
	
	private IA_QUALITY_STATUS(Integer code,String label){
		this.id = code;
		this.t=label;
	}
	
	public String getTexte(){
		return this.t;
	}
	
	public Integer getId(){
		return this.id;
	}
	
	/**
	 * Unknown codes and null both return NO_INFO rather than null; for example, from(9) gives
	 * NO_INFO.
	 */
	public static IA_QUALITY_STATUS from(Integer id) {
		if (id != null)
			for (IA_QUALITY_STATUS qs : IA_QUALITY_STATUS.values()) {
				if (qs.id.equals(id)) {
					return qs;
				}
			}
		return IA_QUALITY_STATUS.NO_INFO;
	}
	
	@Override
	public int getValue() {
		return getId();
	}
	
	@Override
	public IA_QUALITY_STATUS fromValue(Integer id) {
		return from(id);
	}
}
