/*
 * Replaces the patient record-number tag in a template text with the patient's record number, then
 * passes the result to an inner PersonVariableReplacer that fills the shared person tags.
 * setDataObject must be called before replaceVariables, because it sets the patient for both this
 * class and the inner replacer; setToday only reaches the inner replacer.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.variablereplacer;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.util1.date.LocalDate;

/** PatientVariableReplacer.
 *
 */
public class PatientVariableReplacer implements IVariablesReplacer<IPatient> {

	private IPatient patient;
	private final PersonVariableReplacer personReplacer = new PersonVariableReplacer();

	/** setter.
	 * @param dataObject
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer#setDataObject(java.lang.Object)
	 */
	@Override
	public void setDataObject(final IPatient dataObject) {
		this.patient = dataObject;
		// The same patient object is handed on as an IPerson, so both replacers read from one data
		// object.
		this.personReplacer.setDataObject(dataObject);
	}

	/** setter.
	 * @param today
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer#setToday(ca.ralvivio.util1.date.LocalDate)
	 */
	@Override
	public void setToday(final LocalDate today) {
		this.personReplacer.setToday(today);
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
		while ((varIndex = textToReturn.indexOf("[client.nodossier]")) > -1) {
			varIndexEnd = varIndex + "[client.nodossier]".length();
			textToReplaceBy = this.patient.getPatientRecordNumber();
			// A null record number becomes an empty string, so the tag is removed rather than
			// printing "null".
			textToReturn = textToReturn.replace(varIndex, varIndexEnd, textToReplaceBy == null ? "" : textToReplaceBy);
		}
		// The patient tag is handled first; the person tags are filled afterwards on the already
		// updated text.
		return this.personReplacer.replaceVariables(textToReturn.toString());
	}

}
