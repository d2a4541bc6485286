/*
 * Fills an eform input with the note of the session professional's preferred phone contact.
 * toComplete first requires the inherited name check and a professional. complete then filters
 * that professional's contacts down to phone entries, orders them by importance, and returns the
 * first one's note, trimmed.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.util1.StringUtils;

import java.util.Comparator;

public class ProviderPhone1NoteAC extends AutoCompletePrefix {

  /**
   * Entries without an importance sort after those with one.
   */
  private Comparator<XContactInformation> sortByImportanceAsc = new Comparator<XContactInformation>() {
    @Override
    public int compare(XContactInformation o1, XContactInformation o2) {
        if (o1.getImportance() == null) {
            return 1;
        }
        if (o2.getImportance() == null) {
            return -1;
        }
        // Lower importance sorts first, so an entry with importance 1 wins over one with
        // importance 3.
        return o1.getImportance().compareTo(o2.getImportance());
    }
  };

  public ProviderPhone1NoteAC(EFormAutoComplete eformAutoComplete) {
    super("doctor_phone_note", eformAutoComplete);
  }

  /**
   * Returns the trimmed note of the same contact doctor_phone picks: the phone with the lowest
   * importance. It gives "" when there is no phone contact.
   */
  @Override
  public String complete() {
      // professionnal is read unchecked, relying on toComplete.
      EditableDataObjectList<XContactInformation> list = this.eformAutoComplete.professionnal.getLstContactInformation();
      if (list != null && !list.isEmpty()) {
          String note = list.stream()
                  .filter(x -> x != null)
                  .filter(x -> XContactInformation.CONTACT_TYPE_PHONE.equals(x.getTypeContact()))
                  .sorted(sortByImportanceAsc)
                  .map(x -> x.getNote() == null ? "" : x.getNote())
                  .findFirst()
                  .orElse("");
          return StringUtils.trim(note);
      }
      return "";
  }

  @Override
  public String getDescription() {
    return "Met la note du premier t\u00e9l\u00e9phone du professionnel de la session \u00e0 n'import quel input ayant le name et le id";
  }

  @Override
  public boolean toComplete(String inputName) {
    boolean complete = super.toComplete(inputName);
    // Both checks must pass. A matching name with no session professional returns false.
    return complete && this.eformAutoComplete.professionnal != null;
  }

}
