/*
 * Base for message boxes that ask for a single value, showing OK and Annuler buttons. Subclasses
 * build the input control in createControlOverride and react to presses in btnPressed;
 * createPersonnalArea wraps that control in a form-layout composite, gives it first focus and
 * adapts the whole shell to the toolkit. Subclasses fill input, which getInput returns.
 */
package ca.ralvivio.ofys.ui.controls.windows;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.MsgBox;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractSingleInputWindows extends MsgBox {

	/**
	 * These ids match the positions of the labels in the array passed to the superclass, OK first.
	 */
	public static final int OK_BUTTON = 0;
	public static final int CANCEL_BUTTON = 1;

	private static final String OK = Messages.getString("OK");
	private static final String ANNULER = Messages.getString("ANNULER");

	protected Object input;

	protected IControl control;

	public AbstractSingleInputWindows(Shell shell, String title, String fieldTitle) {
		super(shell, title, null, fieldTitle, 0, new String[] { OK, ANNULER }, 0, null);
	}

	@Override
	protected abstract void btnPressed(int buttonId);

	@Override
	protected final Control createPersonnalArea(Composite parent) {
		final FormToolkit toolkit = UI.createToolKit(parent);

		Composite area = toolkit.createComposite(parent);
		area.setLayout(new FormLayout());
		control = createControlOverride(area, toolkit);
		// createControlOverride must not return null, since its control becomes the first to take
		// focus.
		firstFocusControl = control.getControl();

		// Adapting runs after the subclass control exists so that control gets the toolkit look as
		// well.
		UI.adaptRecursive(parent.getShell(), toolkit);
		return area;
	}

	protected abstract IControl createControlOverride(Composite area, FormToolkit toolkit);

	public Object getInput() {
		return this.input;
	}
}
