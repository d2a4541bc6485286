package ca.ralvivio.ofys.data.middle.dataobjects.patient;

import ca.ralvivio.ofys.util.math.NumberUtils;
import ca.ralvivio.util1.StringUtils;

/**
 * NAM_NB = Numéro identifiant unique pour le Nouveau-Brunswick (9 chiffres, suivis optionnellement de "M").
 *
 */
public final class NAM_NB {
	
	private NAM_NB() {}
	
	/**
	 * Accepts 9 characters, or 10 ending in "M". The "M" is removed before the check-digit test.
	 */
	public static boolean validateNAM(final String nam){
		boolean valide = true;
		if (StringUtils.isBlank(nam)) {
			return false;
		}
		else if (nam.length() != 10 && nam.length() != 9){
			return false;
		} 
		else if (nam.length() == 10 && !nam.endsWith("M")){
			return false;
		} 
		else {
			String s = nam;
			if (nam.endsWith("M")) {
				s = nam.substring(0, 9);
			}
			if (s.length() < 9 && NumberUtils.isNumber(s)) {
				valide = false;
			}
			else if (validateModulus10(s)) {
				valide = true;	
			}
			else {
				valide = false;
			}
		}
		return valide;
	}
	
	/**
	 * Vérifie le dernier chiffre comme chiffre de contrôle modulo 10 : les chiffres précédents sont
	 * multipliés alternativement par 1 et par 2, les chiffres des produits sont additionnés, et le
	 * chiffre de contrôle attendu est le dernier chiffre de (10 - dernier chiffre du total).
	 *
	 * @param text
	 * @return true if valid
	 */
	private static boolean validateModulus10(final String text) {
		boolean valid = true;
		// The last character is the check digit; every character before it is weighted.
		final int validationChar = Character.getNumericValue(text.charAt(text
				.length() - 1));
		int total = 0;
		for (int i = 0; i < text.length() - 1; i++) {
			// Weights alternate 1, 2 from the first character, and a two-digit product adds its
			// digits, so 7 * 2 = 14 counts as 5.
			final String temp = String.valueOf(Character.getNumericValue(text.charAt(i))
					* (i % 2 + 1));
			int tempTotal = 0;
			for (int j = 0; j < temp.length(); j++) {
				tempTotal += Character.getNumericValue(temp.charAt(j));
			}
			total += tempTotal;
		}
		final String result = String.valueOf(total);
		// A total of 23 expects 10 - 3 = 7. A total ending in 0 gives 10, whose last digit 0 is
		// expected.
		final String temp = String.valueOf(10 - Character.getNumericValue(result
				.charAt(result.length() - 1)));
		final int realValidationChar = Character.getNumericValue(temp.charAt(temp
				.length() - 1));
		if (realValidationChar != validationChar) {
			valid = false;
		}
		return valid;
	}

	public static void main(String[] args) {
		System.out.println(validateNAM("919560706M"));
		System.out.println(validateNAM("SASVD83012219"));
	}
}
