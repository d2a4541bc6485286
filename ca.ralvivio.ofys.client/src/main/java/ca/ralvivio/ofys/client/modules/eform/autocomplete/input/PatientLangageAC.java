/*
 * Fills inputs matched by the "patient_language" prefix with the text for the patient's language
 * code, looked up in XPerson.LANGUAGE_CODE_TEXT.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;

public class PatientLangageAC extends AutoCompletePrefix
{
  public PatientLangageAC(EFormAutoComplete eformAutoComplete)
  {
    super("patient_language", eformAutoComplete);
  }

  @Override
  public String complete()
  {
    XPatient p = eformAutoComplete.patient;
    Short langage = null;
    if (p != null) {
      langage = p.getLanguageCode();
    }

    // No patient or no code gives null.
    if (langage == null) {
      return null;
    }

    // A code of -1 is treated as no language and gives null, which also keeps it from being used
    // as an array index.
    if (langage.shortValue() == -1) {
      return null;
    }
    // The code is used directly as the index, so it must lie between 0 and the table length minus
    // one.
    return XPerson.LANGUAGE_CODE_TEXT[langage.shortValue()];
  }

  @Override
  public String getDescription()
  {
    return "Met l'adresse \u00e0 n'import quel input ayant le name et le id commen\u00e7eant par le suffix.";
  }

}
