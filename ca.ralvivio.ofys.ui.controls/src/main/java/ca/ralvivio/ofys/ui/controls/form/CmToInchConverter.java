/*
 * Converts centimetres to inches by multiplying by 0.393700787, and back by dividing, rounding
 * each result half up to one decimal place; null passes through as null.
 */
package ca.ralvivio.ofys.ui.controls.form;

import java.math.BigDecimal;

public class CmToInchConverter implements INumberConverter {
	
	private final static double ratio = 0.393700787;
	

	@Override
	public Double convert(Double v) {
		if(v == null) {
			return null;
		}
		// For example convert(10.0) gives 3.937, which rounds to 3.9, and inverse(3.9) gives
		// 9.906, which rounds to 9.9, so a round trip can drift by a tenth.
		double d = ratio * v;
		BigDecimal dd = BigDecimal.valueOf(d);
		BigDecimal res = dd.setScale(1, BigDecimal.ROUND_HALF_UP);
		return res.doubleValue();
	}

	@Override
	public Double inverse(Double v) {
		if(v == null) {
			return null;
		}
		double d = v / ratio;
		BigDecimal dd = BigDecimal.valueOf(d);
		BigDecimal res = dd.setScale(1, BigDecimal.ROUND_HALF_UP);
		return res.doubleValue();
	}

	@Override
	public String getFromUnitText() {
		return "cm"; //$NON-NLS-1$
	}

	@Override
	public String getToUnitText() {
		return "inch"; //$NON-NLS-1$
	}

}
