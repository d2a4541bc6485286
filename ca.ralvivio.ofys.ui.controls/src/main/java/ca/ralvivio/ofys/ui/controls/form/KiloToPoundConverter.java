/*
 * Converts kilograms to pounds and back with a fixed factor, rounding each result half-up to one
 * decimal, and returns null for null input. For example, 10 kg gives 22.0462262, rounded to 22.0
 * lb, and 22.0 lb gives about 9.979 kg, rounded to 10.0.
 */
package ca.ralvivio.ofys.ui.controls.form;

import java.math.BigDecimal;

public class KiloToPoundConverter implements INumberConverter {

	private static final double ratio = 2.20462262;

	@Override
	public Double convert(final Double kilo) {
		if (kilo == null) {
			return null;
		}
		double pounds = kilo * ratio;
		BigDecimal bd = BigDecimal.valueOf(pounds);
		bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	@Override
	public Double inverse(final Double pound) {
		if (pound == null) {
			return null;
		}
		double kilos = pound / ratio;
		BigDecimal bd = BigDecimal.valueOf(kilos);
		bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	@Override
	public String getFromUnitText() {
		return "kg";
	}

	@Override
	public String getToUnitText() {
		return "lb";
	}

}
