/*
 * Composite styled through a form toolkit; when none is passed, one is created for this control,
 * and the composite is adapted to it before its content is built.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class NoSessionWarningComposite extends Composite {

  public NoSessionWarningComposite(Composite parent, int style) {

    this(parent, style, null);

  }

  /**
   * Constructor
   *
   * @param parent
   * @param style
   * @param toolkit
   */
  public NoSessionWarningComposite(Composite parent, int style, FormToolkit toolkit) {

    super(parent, style);

    if (toolkit == null) {
      toolkit = UI.createToolKit(this);
    }
    toolkit.adapt(this);

    // createPartControl receives the outer parent rather than this composite, and its body is
    // empty.
    createPartControl(parent, toolkit);
  }

  private void createPartControl(Composite theParent, FormToolkit toolkit) {
  }



}
