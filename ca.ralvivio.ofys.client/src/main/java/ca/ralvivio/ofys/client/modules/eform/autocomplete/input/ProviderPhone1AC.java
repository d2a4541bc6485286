/*
 * Fills inputs matched on the key doctor_phone with one phone number of the form's professional.
 * complete keeps the professional's phone-type contact entries, orders them with
 * sortByImportanceAsc, takes the first contact string and formats it with getFormatedTelephone.
 * toComplete requires a professional, which complete then reads without checking.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.util1.StringUtils;

import java.util.Comparator;

public class ProviderPhone1AC extends AutoCompletePrefix {

  /**
   * Orders by ascending importance and places entries whose importance is null after those that
   * have one. Example: importances 2, null, 1 sort as 1, 2, null, so the importance-1 phone is
   * chosen.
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
        return o1.getImportance().compareTo(o2.getImportance());
    }
  };

  public ProviderPhone1AC(EFormAutoComplete eformAutoComplete) {
    super("doctor_phone", eformAutoComplete);
  }

  @Override
  public String complete() {
      EditableDataObjectList<XContactInformation> list = this.eformAutoComplete.professionnal.getLstContactInformation();
      // A null or empty contact list gives an empty string. A list with no phone entries reaches
      // orElse(""), which formats to "", so the result is never null.
      if (list != null && !list.isEmpty()) {
          // Null entries are dropped before the type test and the sort, so neither step
          // dereferences them.
          String contact = list.stream()
                  .filter(x -> x != null)
                  .filter(x -> XContactInformation.CONTACT_TYPE_PHONE.equals(x.getTypeContact()))
                  .sorted(sortByImportanceAsc)
                  .map(x -> x.getContact())
                  .findFirst()
                  .orElse("");
          return getFormatedTelephone(contact);
      }
      return "";
  }

  /**
   * Blank input gives "". Input shorter than ten characters is returned as is. Otherwise the first
   * ten characters are formatted, e.g. 5145551234 → (514)555-1234, and anything past the tenth is
   * dropped.
   */
  private String getFormatedTelephone(String tel) {
      if (StringUtils.isBlank(tel)) {
          return "";
      }
      if (tel.length() < 10) {
          return tel;
      }
      String strReturn = "(" + tel.substring(0, 3) + ")" + tel.substring(3, 6) + "-" + tel.substring(6, 10);
      return strReturn;
  }

  @Override
  public String getDescription() {
    return "Met le premier t\u00e9l\u00e9phone du professionnel de la session \u00e0 n'import quel input ayant le name et le id";
  }

  @Override
  public boolean toComplete(String inputName) {
    boolean complete = super.toComplete(inputName);
    return complete && this.eformAutoComplete.professionnal != null;
  }

}
