/*
 * Fills the fixed field context_site_address_withcontact with the context site's address and its
 * two numbers, all on one comma-joined line. The parts are street, city, province and postal code,
 * then phone number 1 labelled tél.: and phone number 2 labelled téléc.:. Each number goes through
 * ObjectFormatter.format10DigitPhoneNumber. toComplete requires a context site, and complete
 * returns null without one.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.ObjectFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.JoinList;

public class SiteAdressWithContactAC extends AutoCompleteFix {

  public SiteAdressWithContactAC(EFormAutoComplete eformAutoComplete) {
    super("context_site_address_withcontact", eformAutoComplete);
  }

  @Override
  public String complete() {
      XSite site = Application.get().getSitePluginController().getContextSite();
      if (site != null) {
          JoinList list = new JoinList(", ", 5);
          list.setTrim(true);
          list.setAllowBlank(false);
          list.add(site.getStreet());
          if (site.getCity() != null) {
              list.add(site.getCity().getName());
          }
          if (site.getProvince() != null) {
              list.add(site.getProvince().getName());
          }
          String postalCode = site.getPostalCode();
          // Example: H3A0B1 becomes H3A 0B1. Postal codes of other lengths pass through as they
          // are.
          if (postalCode != null && postalCode.length() == 6) {
              postalCode = postalCode.substring(0,3) + " " + postalCode.substring(3);
          }
          list.add(postalCode);
          // The two-argument add pairs a label with the formatted number. phonenumber1 is shown as
          // the phone and phonenumber2 as the fax.
          list.add("tél.: ", ObjectFormatter.format10DigitPhoneNumber(site.getPhonenumber1()));
          list.add("téléc.: ", ObjectFormatter.format10DigitPhoneNumber(site.getPhonenumber2()));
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
