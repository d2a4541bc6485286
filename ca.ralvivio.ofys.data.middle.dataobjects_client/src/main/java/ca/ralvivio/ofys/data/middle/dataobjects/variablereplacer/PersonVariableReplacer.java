/*
 * Fills person tags in a template text with today's date, the title, a gender label, the birth
 * date and the name, each tag type handled in turn. Both dates use the pattern from
 * FormatDateProvider, and gender labels come from Messages. today starts as the date at
 * construction and setToday replaces it. setDataObject must be called before replaceVariables
 * whenever the text holds a tag other than today.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.variablereplacer;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

/** PersonVariableReplacer.
 *
 */
public class PersonVariableReplacer implements IVariablesReplacer<IPerson> {

	private IPerson person;
	/**
	 * Fixed when the replacer is built, so an instance that is kept and reused goes on printing
	 * that date until setToday is called.
	 */
	private LocalDate today = LocalDate.today();

	/** setter.
	 * @param dataObject
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer#setDataObject(java.lang.Object)
	 */
	@Override
	public void setDataObject(final IPerson dataObject) {
		this.person = dataObject;
	}

	/** setter.
	 * @param today
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer#setToday(ca.ralvivio.util1.date.LocalDate)
	 */
	@Override
	public void setToday(final LocalDate today) {
		this.today = today;
	}

	/** replace.
	 * @param text
	 * @return the string.
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer#replaceVariables(java.lang.String)
	 */
	@Override
	public String replaceVariables(final String text) {
		StringBuffer textToReturn = new StringBuffer(text);
		int varIndex;
		int varIndexEnd;
		String textToReplaceBy;
		// Each pass finds the first remaining tag, replaces it, and searches again from the start.
		// For example, "[aujourd'hui] / [aujourd'hui]" takes two passes and has both tags filled.
		while ((varIndex = textToReturn.indexOf("[aujourd'hui]")) > -1) {
			varIndexEnd = varIndex + "[aujourd'hui]".length();
			// The date pattern is read again for each tag, so a change to the format preference
			// shows up on the next replacement.
			textToReplaceBy = LocalDateFormat.format(this.today, FormatDateProvider.getFormatDate().toString());
			textToReturn = textToReturn.replace(varIndex, varIndexEnd, textToReplaceBy);
		}

		while ((varIndex = textToReturn.indexOf("[titre]")) > -1) {
			varIndexEnd = varIndex + "[titre]".length();
			textToReplaceBy = this.person.getTitle();
			if (textToReplaceBy == null) {
				// A missing title removes the tag instead of printing "null".
				textToReplaceBy = "";
			}
			textToReturn = textToReturn.replace(varIndex, varIndexEnd, textToReplaceBy);
		}

		while ((varIndex = textToReturn.indexOf("[sexe]")) > -1) {
			varIndexEnd = varIndex + "[sexe]".length();
			final String gender = this.person.getGender();
			textToReplaceBy = "";
			// Null or "I" gives the unknown label, "M" gives masculine and "F" gives feminine. Any
			// other code keeps the empty string, so "[sexe]" with a gender of "X" is simply
			// removed.
			if (gender == null || gender.equals("I")) {
				textToReplaceBy = Messages.getString("INCONNU");
			} else {
				if (gender.equals("M")) {
					textToReplaceBy = Messages.getString("MASCULIN");
				} else if (gender.equals("F")) {
					textToReplaceBy = Messages.getString("FEMININ");
				}
			}
			textToReturn = textToReturn.replace(varIndex, varIndexEnd, textToReplaceBy);
		}

		while ((varIndex = textToReturn.indexOf("[datedenaissance]")) > -1) {
			varIndexEnd = varIndex + "[datedenaissance]".length();
			textToReplaceBy = LocalDateFormat.format(this.person.getBirthDate(),
					FormatDateProvider.getFormatDate().toString());
			textToReturn = textToReturn.replace(varIndex, varIndexEnd, textToReplaceBy);
		}

		while ((varIndex = textToReturn.indexOf("[nom]")) > -1) {
			varIndexEnd = varIndex + "[nom]".length();
			textToReplaceBy = this.person.getName();
			textToReturn = textToReturn.replace(varIndex, varIndexEnd, textToReplaceBy);
		}

		// Tags are filled in a fixed order: today, title, gender, birth date and then name.
		return textToReturn.toString();
	}

}
