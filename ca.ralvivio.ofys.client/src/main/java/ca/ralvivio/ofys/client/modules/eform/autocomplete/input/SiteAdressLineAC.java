/*
 * Fills inputs matched on the key context_site_addressline with the context site's address on one
 * line. The parts are joined with commas in the order street, city, province, postal code.
 * toComplete looks up the context site and turns the input away when none exists; complete then
 * looks it up again and returns null without one.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.JoinList;

public class SiteAdressLineAC extends AutoCompletePrefix {

  public SiteAdressLineAC(EFormAutoComplete eformAutoComplete) {
    super("context_site_addressline", eformAutoComplete);
  }

  @Override
  public String complete() {
      XSite site = Application.get().getSitePluginController().getContextSite();
      if (site != null) {
          JoinList list = new JoinList(", ", 5);
          list.setTrim(true);
          list.setAllowBlank(false);
          list.add(site.getStreet());
          // City and province are objects, so their names are added only when the object is
          // present, which avoids a null dereference.
          if (site.getCity() != null) {
              list.add(site.getCity().getName());
          }
          if (site.getProvince() != null) {
              list.add(site.getProvince().getName());
          }
          String postalCode = site.getPostalCode();
          // A six-character postal code gets a space after the third character, e.g. H2X1Y4
          // becomes H2X 1Y4. Codes of any other length, or null, are passed to the list unchanged.
          if (postalCode != null && postalCode.length() == 6) {
              postalCode = postalCode.substring(0,3) + " " + postalCode.substring(3);
          }
          list.add(postalCode);
          return list.toString();
      }
      return null;
  }

  @Override
  public String getDescription() {
    return "Met l'adresse \u00e0 n'import quel input ayant le name et le id commen\u00e7eant par le suffix.";
  }

  @Override
  public boolean toComplete(String inputName) {
    XSite site = Application.get().getSitePluginController().getContextSite();
    boolean complete = super.toComplete(inputName);
    return complete && site != null;
  }

}
