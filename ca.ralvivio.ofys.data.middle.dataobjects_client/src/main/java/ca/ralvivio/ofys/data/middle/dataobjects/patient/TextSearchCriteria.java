/*
 * Holds the criteria of a free-text patient search: birth date, phone, record numbers, health
 * number, other identifier and name combinations, most of them rewritten as patterns with '%'
 * wildcards. parse hands the text to parse2 and logs any exception at SEVERE instead of throwing
 * it. reset clears every criterion but keeps the record-number length given at construction, which
 * the padding of record numbers depends on.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient;

import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TextSearchCriteria {
	
	private final static Logger logger = Logger.getLogger(TextSearchCriteria.class.getName());
	
	private LocalDate birthdate;
	private String phone;
	private String[] indexedRecordNumbersCriteria; // up to 2 value will be set, if recordNumber is less than systemRecordNumberLength
	private String nam;
	private String identifier;
	private List<String[]> names;
	private final int systemRecordNumberLength;
	
	public TextSearchCriteria(final int systemRecordNumberLength) {
		this.systemRecordNumberLength = systemRecordNumberLength;
	}
	
	public void reset() {
		birthdate = null;
		phone = null;
		indexedRecordNumbersCriteria = null;
		nam = null;
		identifier = null;
		names = null;		
		
	}
	
	public void parse(final String ptext) {
		try {
			parse2(ptext);
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Failed to parse " + ptext, e);
		}
	}
	
	private void parse2(final String ptext) throws Exception {}

	/**
	 * Each call replaces names. One to four words are grouped into the candidate splits below, and
	 * more than four words leave the list empty.
	 */
	private void setNamesCriteria(final List<String> pnames) {
		names = new ArrayList<>();
		if (pnames != null && pnames.size() > 0) {
			String[][] permutations;
			switch (pnames.size()) {
				case 1:
					permutations = new String[][]{{pnames.get(0)}};
					break;
				case 2:
					permutations = new String[][]{{pnames.get(0), pnames.get(1)}, {pnames.get(0) + " " + pnames.get(1)}};
					break;
				case 3:
					permutations = new String[][]{{pnames.get(0) + " " + pnames.get(1), pnames.get(2)}, {pnames.get(0) + " " + pnames.get(1) + " " + pnames.get(2)}, {pnames.get(0), pnames.get(1) + " " + pnames.get(2)}};
					break;
				case 4:
					permutations = new String[][]{{pnames.get(0) + " " + pnames.get(1), pnames.get(2) + " " + pnames.get(3)}, {pnames.get(0) + " " + pnames.get(1) + " " + pnames.get(2), pnames.get(3)}, {pnames.get(0), pnames.get(1) + " " + pnames.get(2) + " " + pnames.get(3)}};
					break;
				default:
					permutations = null;
					break;
			}
			if (permutations != null && permutations.length > 0) {
				for (String[] permutation : permutations) {
					final String[] items = permutation;
					switch (items.length) {
						case 1:
							// A trailing period marks an exact term: the period is removed and no
							// '%' is added, while any other term gets a trailing '%' for prefix
							// matching. Non-ASCII letters are converted first, and any that remain
							// are stripped.
							final String addPourcentage0 = items[0].endsWith(".") ? "" : "%";
							if (addPourcentage0.length() == 0) {
								items[0] = items[0].substring(0, items[0].length() - 1);
							}
							final String value = StringUtils.convertNonAscii(items[0]).replaceAll("[^\\p{ASCII}]", "") + addPourcentage0;
							names.add(new String[]{value});
							break;
						case 2:
							final String addPourcentage1 = items[0].endsWith(".") ? "" : "%";
							if (addPourcentage1.length() == 0) {
								items[0] = items[0].substring(0, items[0].length() - 1);
							}
							final String value1 = StringUtils.convertNonAscii(items[0]).replaceAll("[^\\p{ASCII}]", "") + addPourcentage1;
							final String addPourcentage2 = items[1].endsWith(".") ? "" : "%";
							if (addPourcentage2.length() == 0) {
								items[1] = items[1].substring(0, items[1].length() - 1);
							}
							final String value2 = StringUtils.convertNonAscii(items[1]).replaceAll("[^\\p{ASCII}]", "") + addPourcentage2;
							// Two-part splits are added in both orders, so Jean Tremblay yields
							// {Jean%, Tremblay%}, {Tremblay%, Jean%} and, from the joined split,
							// {Jean Tremblay%}.
							names.add(new String[]{value1, value2});
							names.add(new String[]{value2, value1});
							break;
						default:
							throw new RuntimeException("name permutations of more than 2 items is not supported");
					}
				}
			}
		}
	}

	private void setOtherIdentifier(String text) {
		identifier = text.toUpperCase(); // not case sensitive
	}

	private void setNAMCriteria(final String part) {
		// The health number is matched as a prefix, after the same ASCII cleanup used for names.
		final String text = StringUtils.convertNonAscii(part).replaceAll("[^\\p{ASCII}]", "");
		nam = text + "%";
	}

	private void setRecordNumberCriteria(final String part) {
		// A short plain number is searched both as typed and left-padded with zeros, e.g. with a
		// length of 6, 123 gives 123 and 000123. Text starting with # or * is kept as the single
		// value.
		if (part.length() < systemRecordNumberLength && !part.startsWith("#") && !part.startsWith("*")) {
			indexedRecordNumbersCriteria = new String[2];
			indexedRecordNumbersCriteria[0] = part;
			indexedRecordNumbersCriteria[1] = StringUtils.leftPad(part, systemRecordNumberLength, '0');
		} else {
			indexedRecordNumbersCriteria = new String[1];
			indexedRecordNumbersCriteria[0] = part;
		}
	}

	private void setPhoneCriteria(String part) {

		// Seven characters match as a suffix, ten match exactly, and any other length matches
		// anywhere in the phone number.
		if (part.length() == 7) {
			phone = "%" + part;
		} else if (part.length() == 10) {
			phone = part;
		} else {
			phone = "%" + part + "%";

		}
	}

	public LocalDate getBirthdate() {
		return birthdate;
	}

	public String getPhone() {
		return phone;
	}

	public String[] getRecordNumber() {
		// Returns the held array itself, so changes made by a caller show up in this object.
		return indexedRecordNumbersCriteria;
	}

	public String getNam() {
		return nam;
	}

	public String getIdentifier() {
		return identifier;
	}

	public List<String[]> getNames() {
		return names;
	}

	@Override
	public String toString() {
		return String.format("TextSearchCriteria [birthdate=%s, phone=%s, recordNumber=%s, nam=%s, identifier=%s, names=%s]", birthdate, phone, indexedRecordNumbersCriteria, nam, identifier, names);
	}
}
