/*
 * Fills inputs matched by the "patient_pharmacie_tel" prefix with a phone number taken from the
 * patient's list of drug-store sites. The inherited getNElementFromList picks which site from that
 * list is used.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.StringUtils;

import java.util.List;

public class PatientDrugStoreTelListAC extends AutoCompletePrefixFromList<XSite>
{
  public PatientDrugStoreTelListAC(EFormAutoComplete eformAutoComplete)
  {
    super("patient_pharmacie_tel", eformAutoComplete);
  }

  @Override
  public String getDescription()
  {
    return "Met la liste de nom des pharmacies du patient dans le champ patient_pharmacie_nom.";
  }

  @Override
  public String complete()
  {
    List<XSite> list = eformAutoComplete.drugStores.get();
    XSite site = getNElementFromList(list);
    // A missing site yields an empty string rather than null. Otherwise the site's first phone
    // number goes through StringUtils.defaultString before being returned.
    return site == null ? "" : StringUtils.defaultString(site.getPhonenumber1());
  }
}
