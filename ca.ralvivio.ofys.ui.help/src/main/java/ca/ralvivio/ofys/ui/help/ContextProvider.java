/*
 * Answers every help-context request with a new HelpContext built from the requested id and
 * locale, without lookup.
 */
package ca.ralvivio.ofys.ui.help;

import org.eclipse.help.AbstractContextProvider;
import org.eclipse.help.IContext;

public class ContextProvider extends AbstractContextProvider {

  @Override
  public IContext getContext(String contextId, String locale) {
    return new HelpContext(contextId, locale);
  }

  @Override
  public String[] getPlugins() {
    return null;
  }

}
