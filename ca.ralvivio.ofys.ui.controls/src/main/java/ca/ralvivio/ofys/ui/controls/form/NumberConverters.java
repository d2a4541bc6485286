/*
 * Provides four shared, stateless unit converters for weight and length as INumberConverter
 * constants. Each convert maps a value from the unit named by getFromUnitText to the one named by
 * getToUnitText, and inverse maps back; a null input returns null. The converters come in mirror
 * pairs, so kgToPound.convert matches poundToKg.inverse, and likewise for centimetres and inches.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

public final class NumberConverters {
	/**
	 * Private, so the class only serves its constants.
	 */
	private NumberConverters() {
		super();
	}

	/**
	 * Multiplies by 2.20462262 pounds per kilogram: convert(10.0) gives 22.0462262, and inverse
	 * divides by the same factor to go back.
	 */
	public static final INumberConverter kgToPound = new INumberConverter() {

		@Override
		public String getToUnitText() {
			return Messages.getString("LIVRES");
		}

		@Override
		public String getFromUnitText() {
			return Messages.getString("KILOGRAMMES"); //$NON-NLS-1$
		}

		@Override
		public Double inverse(Double parseString) {
			return parseString == null ? null
					: (parseString.doubleValue() / 2.20462262);
		}

		@Override
		public Double convert(Double parseString) {
			return parseString == null ? null : (parseString.doubleValue() * 2.20462262);
		}

	};

	/**
	 * Mirror of kgToPound: convert divides by 2.20462262, so 22.0462262 pounds give about 10
	 * kilograms.
	 */
	public static final INumberConverter poundToKg = new INumberConverter() {

		@Override
		public String getToUnitText() {
			return Messages.getString("KILOGRAMMES"); //$NON-NLS-1$
		}

		@Override
		public String getFromUnitText() {
			return Messages.getString("LIVRES"); //$NON-NLS-1$
		}

		@Override
		public Double inverse(Double parseString) {
			return parseString == null ? null : (parseString.doubleValue() * 2.20462262);
		}

		@Override
		public Double convert(Double parseString) {
			return parseString == null ? null : (parseString.doubleValue() / 2.20462262);
		}

	};

	/**
	 * Divides by 2.54 centimetres per inch: convert(25.4) gives about 10.0, and inverse multiplies
	 * back.
	 */
	public static final INumberConverter cmToInch = new INumberConverter() {

		@Override
		public String getToUnitText() {
			return Messages.getString("POUCE"); //$NON-NLS-1$
		}

		@Override
		public String getFromUnitText() {
			return Messages.getString("CENTIMETRE"); //$NON-NLS-1$
		}

		@Override
		public Double inverse(Double parseString) {
			return parseString == null ? null : (parseString.doubleValue() * 2.54);
		}

		@Override
		public Double convert(Double parseString) {
			return parseString == null ? null : (parseString.doubleValue() / 2.54);
		}

	};

	/**
	 * Mirror of cmToInch: convert multiplies by 2.54, so 3 inches give about 7.62 centimetres.
	 */
	public static final INumberConverter inchToCm = new INumberConverter() {

		@Override
		public String getToUnitText() {
			return Messages.getString("CENTIMETRE"); //$NON-NLS-1$
		}

		@Override
		public String getFromUnitText() {
			return Messages.getString("POUCE"); //$NON-NLS-1$
		}

		@Override
		public Double inverse(Double parseString) {
			return parseString == null ? null : parseString.doubleValue() / 2.54;
		}

		@Override
		public Double convert(Double parseString) {
			return parseString == null ? null : parseString.doubleValue() * 2.54;
		}

	};

}
