/*
 * Fills the provider_type field with the numeric value of the logged-in user's professional type,
 * found through the session rather than the form's professional. complete walks session, user,
 * base-person id, person lookup and professional type. It returns an empty string as soon as any
 * link is missing. There is no toComplete override, so whether the field is offered depends only
 * on the parent class.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;

public class ProviderTypeAC extends AutoCompleteFix {

  public ProviderTypeAC(EFormAutoComplete eformAutoComplete) {
    super("provider_type", eformAutoComplete);
  }

  @Override
  public String complete() {
      XSession session = Application.get().getGlobalInstances().getSession();
      if (session != null) {
          XUser user = session.getUser();
          if (user != null) {
              Integer idBasePerson = user.getBasePerson();
              if (idBasePerson != null) {
                  XBasePerson person = Application.get().getPersonPluginController().getBasePersonByIdPerson(idBasePerson);
                  // Only an XBaseProfessionnal carries a professional type. Other person kinds, or
                  // a lookup returning null, fall through to the empty string.
                  if (person instanceof XBaseProfessionnal) {
                      XProfessionnalType professionnalType = ((XBaseProfessionnal) person).getProfessionalType();
                      if (professionnalType != null) {
                          return String.valueOf(professionnalType.getValue());
                      }
                  }
              }
          }
      }
      return "";
  }

  @Override
  public String getDescription() {
    return "Met l'id du type de professionnel de la session dans le champ provider_type";
  }

}
