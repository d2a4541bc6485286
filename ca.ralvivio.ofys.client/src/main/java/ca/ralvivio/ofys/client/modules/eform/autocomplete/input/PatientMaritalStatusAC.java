/*
 * Fills the input keyed "etat_civil" with the text for the patient's marital status code, read
 * from XPerson.MARITAL_STATUS_TEXT. An input is accepted only when a patient is loaded. Any
 * exception during the lookup is logged and leaves the result empty.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PatientMaritalStatusAC extends AutoCompleteFix
{
  /**
   * Used only to record lookup failures in complete().
   */
  private static final Logger logger = Logger.getLogger(PatientMaritalStatusAC.class.getName());

  public PatientMaritalStatusAC(EFormAutoComplete eformAutoComplete)
  {
    super("etat_civil", eformAutoComplete);
  }

  @Override
  public String complete()
  {
    // Starts empty so every missing or failing path returns an empty string, never null.
    String text = "";
    // Declared outside the try so the catch can include the code in its log message.
    Short maritalStatus = null;
    try {
      XPatient p = eformAutoComplete.patient;
      if (p != null) {
        maritalStatus = p.getMaritalStatus();
        if (maritalStatus != null) {
          // The status is used directly as the array index; a code outside the table throws and
          // lands in the catch below.
          text = XPerson.MARITAL_STATUS_TEXT[maritalStatus.shortValue()];
        }
      }
    } catch (Exception e) {
      // Only the code is logged, not the exception itself, and the empty default is then returned.
      logger.log(Level.SEVERE, "Failed to print patient marital status " + maritalStatus);
    }
    return text;
  }

  @Override
  public String getDescription()
  {
    return "Met l'etat civil \u00e0 l'input ayant le name et le id.";
  }

  @Override
  public boolean toComplete(String inputName)
  {
    boolean complete = super.toComplete(inputName);
    // Fails only for a null patient, since the field's type is assignable to IPatient.
    return complete && eformAutoComplete.patient instanceof IPatient;
  }
}
