/*
 * Boolean property named withDSQ, with a label looked up through Messages. The constructor takes a
 * Boolean object rather than the plain boolean used by the margins property.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.properties.report;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.BooleanProperty;

public final class WithDSQProperty extends BooleanProperty {

  private static final long serialVersionUID = 1L;
  public static final String NAME = "withDSQ";

  public WithDSQProperty(Boolean value) {
    super(NAME, Messages.getString("INCLURE_LES_DONNEES_DU_DSQ"), value);
  }

}
