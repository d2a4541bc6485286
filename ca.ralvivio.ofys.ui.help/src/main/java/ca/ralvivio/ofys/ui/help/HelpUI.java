/*
 * Help UI whose display methods all do nothing, and which always reports context help as not
 * displayed.
 */
package ca.ralvivio.ofys.ui.help;

import org.eclipse.help.IContext;
import org.eclipse.ui.help.AbstractHelpUI;

public class HelpUI extends AbstractHelpUI {

  @Override
  public void displayHelp() {
  }

  @Override
  public void displayContext(IContext context, int x, int y) {
  }

  @Override
  public void displayHelpResource(String href) {
  }

  @Override
  public boolean isContextHelpDisplayed() {
    return false;
  }

}
