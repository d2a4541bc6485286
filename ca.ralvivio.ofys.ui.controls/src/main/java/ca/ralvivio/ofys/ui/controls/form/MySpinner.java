/*
 * An SWT Spinner that is adapted to a FormToolkit when one is given and otherwise stays a plain
 * spinner; its setSelection adds nothing to Spinner's.
 */
package ca.ralvivio.ofys.ui.controls.form;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class MySpinner extends Spinner {

  public MySpinner(Composite parent, int style, FormToolkit formToolkit) {
    super(parent, style);
    if (formToolkit != null) {
      formToolkit.adapt(this);
    }
  }

  public MySpinner(Composite parent, int style) {
    this(parent, style, null);
  }

  // allows subclassing the SWT widget
  @Override
  protected void checkSubclass() {
  }

  @Override
  public void setSelection(int value) {
    super.setSelection(value);
  }

}
