/*
 * Writes the text true or false into the signature_enabled field, depending on whether the session
 * user has a signature stored.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteFix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.signatures.CUserSignatures;

public class SignatureEnabledAC extends AutoCompleteFix {

  public SignatureEnabledAC(EFormAutoComplete eformAutoComplete) {
    super("signature_enabled", eformAutoComplete);
  }

  @Override
  public String complete() {
      XSession session = Application.get().getGlobalInstances().getSession();
      if (session != null) {
          CUserSignatures signatures = session.getSignatures();
          // Either a full signature or an initial counts. With no session, no signature object, or
          // both parts null, the result is false.
          if (signatures != null && (signatures.full != null || signatures.initial != null)) {
              return "true";
          }
      }
      return "false";
  }

  @Override
  public String getDescription() {
    return "complete with true or false, signature_enabled if user has at least 1 signature registered";
  }
}
