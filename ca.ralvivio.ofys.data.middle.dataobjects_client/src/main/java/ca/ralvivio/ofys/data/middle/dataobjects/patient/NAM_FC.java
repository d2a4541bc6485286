/*
 * Checks that a string is exactly nine characters: one uppercase A–Z letter followed by eight
 * digits. Blank input or any other length returns false before the regex runs, and lowercase
 * letters fail; main prints two sample checks.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient;

import ca.ralvivio.util1.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NAM_FC = 1 lettre suivie de 8 chiffres
 */
public final class NAM_FC {
	private NAM_FC() {}
	
	private static final String patLettre = "[A-Z]";
	private static final String patNumber = "[0-9]";
	private static final Pattern patNam = Pattern.compile(patLettre + "{1}" + patNumber + "{8}");
	
	public static boolean validateNAM(final String nam) {
		if (StringUtils.isBlank(nam)) {
			return false;
		}
		if (nam.length() != 9) {
			return false;
		}
		final Matcher m = patNam.matcher(nam);
		return m.find();
	}

	public static void main(String[] args) {
		System.out.println(validateNAM("910433838   "));
		System.out.println(validateNAM("V24156746"));
	}
}
