/*
 * Base class for dialogs that ask for a single value, built on MyMessageDialogBuilder with OK and
 * Cancel buttons. The builder's callbacks route button presses to the subclass's btnPressed. They
 * also route the custom area to createPersonnalArea, which asks the subclass for its input control
 * through createControlOverride. open() builds and shows the dialog and returns the builder's
 * result; getDialog, getShell and okPressed use the dialog the builder holds.
 */
package ca.ralvivio.ofys.ui.controls.windows;

import ca.ralvivio.ofys.data.dataaccess.util.MyMessageDialog;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractSingleInputWindows {
	/**
	 * These ids follow the order given to setButtonLabels: index 0 is OK and index 1 is Cancel.
	 */
	public static final int OK_BUTTON = 0;
	public static final int CANCEL_BUTTON = 1;

	private static final String OK = Messages.getString("OK");
	private static final String ANNULER = Messages.getString("ANNULER");

	/**
	 * Anonymous builder that hands its two hooks back to this window, so subclasses override
	 * btnPressed and createControlOverride instead of the builder.
	 */
	private MyMessageDialogBuilder builder = new MyMessageDialogBuilder() {
		@Override
		protected boolean buttonPressed(int buttonId) {
			return AbstractSingleInputWindows.this.btnPressed(buttonId);
		}

		@Override
		protected Control createCustomArea(Composite parent) {
			return AbstractSingleInputWindows.this.createPersonnalArea(parent);
		}
	};

	/**
	 * Left for subclasses to fill; getInput only returns it.
	 */
	protected Object input;
	protected IControl control;

	public AbstractSingleInputWindows(Shell shell, String title, String fieldTitle) {
		builder.setButtonLabels(OK, ANNULER);
		builder.setDefaultButton(OK_BUTTON);
		builder.setTitle(title);
		builder.setMessage(fieldTitle);
	}
	protected MyMessageDialogBuilder getBuilder() {
		return builder;
	}
	public void okPressed() {
		builder.getDialog().close();
	}

	public MyMessageDialog getDialog() {
		return builder.getDialog();
	}

	public Shell getShell() {
		return builder.getDialog().getShell();
	}
	public int open() {
		return builder.buildAndOpen();
	}

	public void setDefaultDialogSize(Point size) {
		builder.setDialogSize(size);
	}
	protected abstract boolean btnPressed(int buttonId);
	protected final Control createPersonnalArea(Composite parent) {
		parent.setLayout(new FillLayout());
		Composite parent2 = new Composite(parent, SWT.NULL);
		parent2.setLayout(new FormLayout());
		// No toolkit is passed, which the contract of createControlOverride allows.
		control = this.createControlOverride(parent2, null);
		final Control c = control.getControl();
		// Focus is set 200 ms later, on the UI thread, so that it lands once the dialog is up; the
		// disposed check skips it if the dialog has already closed.
		Display.getDefault().timerExec(200, new Runnable() {
			@Override
			public void run() {
				if (!c.isDisposed()) {
					c.setFocus();
				}
			}
		});
		return parent2;
	}

	/**
	 * Creer le controle de saisie de la fenetre de dialogue
	 * 
	 * @param parent parent pour la fenetre
	 * @param toolkit toolkit a utiliser (peut etre null)
	 * 
	 * @return le controle de saisie
	 */
	protected abstract IControl createControlOverride(Composite parent, FormToolkit toolkit);

	public Object getInput() {
		return input;
	}

}
