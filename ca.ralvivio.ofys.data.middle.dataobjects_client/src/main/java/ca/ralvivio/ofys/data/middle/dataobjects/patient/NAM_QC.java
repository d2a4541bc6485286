/*
 * Validates and decodes twelve-character health numbers made of four letters, a yyMMdd birth date
 * with the sex folded into the month, and two trailing characters ending in a check digit.
 * validateNAM(String) is the gate every public extractor and the five-argument validator pass
 * through first. It chains the name, sex, birth-date and checksum checks, which share isWoman and
 * getPossibleBirthdates to read the sex digit and the candidate dates. The extractors return null,
 * or an array of nulls, for numbers that fail it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient;

import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.util.math.NumberUtils;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * <pre>
 * NAM (Numéro assurance maladie) = 3 lettres du nom de famille + 1 lettre du prénom
 * + 2 chiffres pour l'année de naissance + le mois de naissance (50 ajouté pour une femme) + le jour de naissance
 * + 2 chiffres, dont le dernier est le chiffre de contrôle
 * </pre>
 */
public final class NAM_QC {

	private static final Pattern NAM_PATTERN = Pattern.compile("^[A-Z]{4}[0-9]{8}[A-Z]?$", Pattern.CASE_INSENSITIVE);
	
	private NAM_QC() {}

	/**
	 * Accepts only four digits after trimming, and only the last two are range-checked as a month,
	 * so 2613 fails while 2612 passes.
	 */
	public static boolean validateExpirationCAM(String expirationCam) {
		if (StringUtils.isBlank(expirationCam)) {
			return false;
		}
		
		expirationCam = expirationCam.trim();
		if (expirationCam.length() != 4) {
			return false;
		}

		if (!NumberUtils.isNumber(expirationCam)) {
			return false;
		}
		
		try {
			final int month = Integer.parseInt(expirationCam.substring(2));
			if (month > 12) {
				return false;
			}

		} catch (final Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Slot 0 holds the sex as a Boolean, true for a woman, and slot 1 holds the list of candidate
	 * birth dates, or null when there are none; both slots stay null for an invalid number.
	 */
	public static Object[] extractBirthdateAndSex(final String nam) {
		final Object[] res = new Object[2];
		if (NAM_QC.validateNAM(nam)) {
			final boolean woman = isWoman(nam);
			res[0] = woman;
			final List<LocalDate> dates = getPossibleBirthdates(nam, isWoman(nam));
			if (dates.size() > 0) {
				res[1] = getPossibleBirthdates(nam, woman);
			} else {
				res[1] = null;
			}
		}
		return res;
	}

	public static LocalDate extractBirthdate(final String nam) {
		if (NAM_QC.validateNAM(nam)) {
			// Candidates come in century order 20, 19, 18, so the first one kept is the latest
			// reading that is not after today.
			final List<LocalDate> dates = getPossibleBirthdates(nam, isWoman(nam));
			if (dates.size() > 0) {
				return dates.get(0);
			}
		}
		return null;
	}

	public static XPerson.Gender extractSex(final String nam) {
		if (NAM_QC.validateNAM(nam)) {
			return isWoman(nam) ? XPerson.Gender.FEMININ : XPerson.Gender.MASCULIN;
		}
		return null;
	}

	public static boolean validateNAM(final String nam, final String firstName, final String lastName, final LocalDate birthdate, final XPerson.Gender sex) {
		if (!validateNAM(nam)){
			return false;
		}
		
		String namUpper = nam.toUpperCase();
		if (lastName != null) {
			// The last name is upper-cased, stripped of spaces, apostrophes and hyphens, and
			// padded with X to three letters, so Li must match LIX.
			String normalizedLastName = StringUtils.NormalizeToUppercase(lastName);
			normalizedLastName = normalizedLastName.replaceAll("[ '-]", ""); //$NON-NLS-1$
			normalizedLastName = StringUtils.padRight(normalizedLastName, 3, 'X');
			if (StringUtils.isBlank(normalizedLastName) || !namUpper.substring(0, 3).equals(normalizedLastName.substring(0, 3))) {
				return false;
			}
		}

		if (firstName != null) {
			String normalizedFirstName = StringUtils.NormalizeToUppercase(firstName);
			normalizedFirstName = normalizedFirstName.replaceAll("[ '-]", ""); //$NON-NLS-1$
			// Only the first letter of the normalized first name is compared, against the fourth
			// character of the number.
			if (StringUtils.isBlank(normalizedFirstName) || namUpper.charAt(3) != normalizedFirstName.charAt(0)) {
				return false;
			}
		}

		final boolean woman = isWoman(namUpper);
		// A null or INCONNU sex skips this check.
		if (sex != null && sex != XPerson.Gender.INCONNU) {
			if (woman && sex != XPerson.Gender.FEMININ) {
				return false;
			} else if (!woman && sex != XPerson.Gender.MASCULIN) {
				return false;
			}
		}

		if (birthdate != null) {
			final List<LocalDate> dates = NAM_QC.getPossibleBirthdates(namUpper, woman);  
			if (!dates.contains(birthdate)) {
				return false;
			}
		}
		return true;
	}

	private static List<LocalDate> getPossibleBirthdates(final String nam, final boolean woman) {
		final List<LocalDate> dates = new ArrayList<>();
		// Characters 4 to 9 are the yyMMdd date; for a woman the month's tens digit drops by 5, so
		// 855712 becomes 850712.
		String birthdate = nam.substring(4, 10);
		if (woman) {
			birthdate = StringUtils.replace(birthdate, 2, (char)(birthdate.charAt(2) - 5));
		}
		
		final String[] century = new String[]{"20", "19", "18"}; 
		final LocalDate today = LocalDate.today();
		// Each century prefix is tried, and unparseable dates or dates after today are skipped, so
		// a number can yield zero to three candidates.
		for (final String element : century) {
			try {
				final LocalDate date = LocalDateFormat.parse(element + birthdate, "yyyyMMdd");
				if (!date.after(today)) {
					dates.add(date);
				}
			} catch (final ParseException ex) {
				// do nothing
			}
		}
		if (dates.size() <= 1) {
			return dates;
		}
		return dates;
	}
	
	
	public static boolean validateNAM(final String nam) {
		// Length is checked first so that the fixed index reads in the helpers stay in range; the
		// checks then short-circuit from left to right.
		if (StringUtils.isBlank(nam) || nam.length() != 12) {
			return false;
		}

		final String namUpper = nam.toUpperCase();
		final boolean valid = validateName(namUpper) && validateSex(namUpper) && validateBirthdate(namUpper, NAM_QC.isWoman(namUpper)) && validateChecksum(namUpper, NAM_QC.isWoman(namUpper));
		return valid;
	}

	public static boolean validateNAMLength(final String nam) {
		return StringUtils.isNotBlank(nam) && nam.trim().length() == 12;
	}

	public static boolean validateNAMPattern(final String nam) {
		return StringUtils.isNotBlank(nam) && nam.trim().length() == 12 && NAM_PATTERN.matcher(nam).matches();
	}

	private static boolean validateName(final String nam) {
		// XXX nam might contains '*'
		return nam.toUpperCase().substring(0, 4).matches("[A-Z][A-Z][A-Z][A-Z|*]");
	}

	private static boolean isWoman(final String nam) {
		// Index 6 is the month's tens digit, and any character above '1' counts as a woman.
		return nam.charAt(6) > '1';
	}

	private static boolean validateSex(final String nam) {
		return StringUtils.isNumeric(nam.charAt(6));
	}

	private static boolean validateBirthdate(final String nam, final boolean woman) {
		return !NAM_QC.getPossibleBirthdates(nam, woman).isEmpty();
	}

	private static boolean validateChecksum(final String nam, final boolean woman) {
		if (nam.charAt(10) == 'I' || nam.charAt(10) == 'O') {
			return false;
		}
		// Numbers starting with XXXX or ZZZZ skip the checksum, but they still go through the
		// 'I'/'O' test before it.
		if (nam.startsWith("XXXX") || nam.startsWith("ZZZZ")) {
			return true;
		}
		String expandedNam;
		// A sex letter is inserted after the four letters and two year digits, and a woman's month
		// is restored, e.g. DUPJ85571234 becomes DUPJ85F071234.
		if (woman) {
			final char month = (char)(nam.charAt(6) - 5);
			expandedNam = new StringBuilder(13).append(nam.substring(0, 6)).append('F').append(month).append(nam.substring(7, 12)).toString();
		} else {
			expandedNam = new StringBuilder(13).append(nam.substring(0, 6)).append('M').append(nam.substring(6, 12)).toString();
		}

		final String[] century = new String[]{"19", "20", "18"};
		for (final String element : century) {
			// Inserting the century after the letters gives 15 characters, e.g. DUPJ1985F071234;
			// the last one is the expected check digit and the first 14 are hashed. A match with
			// any of the three centuries is enough.
			final char[] raw = (expandedNam.substring(0, 4) + element + expandedNam.substring(4)).toCharArray();
			final int checksum = Character.digit(raw[14], 10);
			final int hash = hash(raw);
			if (hash == checksum) {
				return true;
			}
		}
		return false;
	}

	private static int hash(final char[] raw) {
		assert raw.length == 15;

		final int[] iDec = new int[14];
		for (int j = 0; j < 14; j++) {
			iDec[j] = prehash(raw[j]);
		}
		// The weighted sum of the 14 prehash values is reduced modulo 10 to one digit, which is
		// compared with the check digit.
		final int hash = (iDec[0] + 3 * iDec[1] + 7 * iDec[2] + 9 * iDec[3] + iDec[4] + 7 * iDec[5] + iDec[6] + 3 * iDec[7] + 4 * iDec[8] + 5 * iDec[9] + 7 * iDec[10] + 6 * iDec[11] + 9 * iDec[12] + iDec[13]) % 10;
		return hash;
	}

	private static int prehash(final char ch) {
		// Each letter or digit code is shifted by an offset that depends on its group, e.g. 'A'
		// (65) gives 193 and '0' (48) gives 240; any other character counts as 0.
		if ("ABCDEFGHI".indexOf(ch) != -1) {
			return ch + 128;
		} else if ("JKLMNOPQR".indexOf(ch) != -1) {
			return ch + 135;
		} else if ("STUVWXYZ".indexOf(ch) != -1) {
			return ch + 143;
		} else if ("0123456789".indexOf(ch) != -1) {
			return ch + 192;
		}
		return 0;
	}
	
	public static void main(String[] args) {
		final String firstName = "Jeanne";
		final String lastName = "Dupont";
		final XPerson.Gender gender = XPerson.Gender.FEMININ;
		final LocalDate date = LocalDate.from(1, 7, 2020);
		System.out.println(NAM_QC.generateRandomNam(firstName, lastName, gender, date));
	}
	
	private static String generateRandomNam(String firstName, String lastName, XPerson.Gender gender, LocalDate date) {
		new Random();
		// Builds the letters, a two-digit year, the month (plus 50 for FEMININ, zero-padded
		// otherwise) and a zero-padded day, then tries suffixes 10 to 19 until validateNAM accepts
		// one. If none is accepted it prints to stderr and returns null. A last name shorter than
		// three letters or an empty first name makes substring throw.
		String base = lastName.substring(0, 3) + firstName.substring(0,1);
		String nam = "";
		nam += base;
		nam += String.valueOf(date.year).substring(2, 4);
		nam += (gender == XPerson.Gender.FEMININ) ? String.valueOf(date.month + 50) : StringUtils.leftPad(String.valueOf(date.month),   2, '0');
		nam += StringUtils.leftPad(String.valueOf(date.day),     2, '0');
			for (int i = 10; i < 20; i++) {
				String candidate = (nam + i).toUpperCase(); 
				final boolean valid = validateNAM(candidate); 
				if (valid) {
					return candidate;
				}
			}
		System.err.println("no valid not found");
		return null;	
	}
}
