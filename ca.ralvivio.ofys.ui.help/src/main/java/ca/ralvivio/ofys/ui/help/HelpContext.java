/*
 * Help context whose text is its id and locale joined by an underscore, with no related topics.
 */
package ca.ralvivio.ofys.ui.help;

import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;

public class HelpContext implements IContext {

  private String id;
  private String locale;
  
  public HelpContext(String id, String locale) {
    this.id = id;
    this.locale = locale;
  }

  @Override
  public IHelpResource[] getRelatedTopics() {
    return new IHelpResource[] {};
  }

  @Override
  public String getText() {
    // For id "x" and locale "en" this gives "x_en"; a null field appears as "null".
    return id + "_" + locale;
  }

}
