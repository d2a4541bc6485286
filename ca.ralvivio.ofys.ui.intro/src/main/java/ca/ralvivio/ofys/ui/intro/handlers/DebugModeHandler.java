/*
 * Toggles the application's global debug mode. Turning it off happens at once. Turning it on opens
 * a password dialog and sets debug mode only when the typed text equals the class constant.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.windows.AbstractSingleInputWindows;
import ca.ralvivio.ofys.ui.library.MyAbstractHandler;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.handlers.HandlerUtil;

public class DebugModeHandler extends MyAbstractHandler {
	private static final String password = "DEBUG_PASSWORD_PLACEHOLDER";
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The flag is read from and written to the global instances returned by Application.get(),
		// so every caller of Application.get() shares it.
		if (Application.get().getGlobalInstances().inDebugMode()) {
			Application.get().getGlobalInstances().setDebugMode(false);
		} else {
			setDebugModeOn(event);
		}
		return null;
	}

	protected void setDebugModeOn(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShellChecked(event);
		AbstractSingleInputWindows window = new AbstractSingleInputWindows(shell, "Debug mode activator", "Password") {
			private MyText myText;
			@Override
			protected IControl createControlOverride(Composite parent, FormToolkit toolkit) {
				// SWT.PASSWORD masks the typed characters.
				myText = new MyText(parent, toolkit, SWT.BORDER | SWT.PASSWORD);
				myText.setLayoutData(UI.newFillFormData());
				return myText;
			}
			@Override
			protected boolean btnPressed(int btnId) {
				// A wrong password returns false without setting debug mode. Buttons other than OK
				// return true and also leave debug mode unchanged.
				if (btnId == IDialogConstants.OK_ID) {
					if (!password.equals(myText.getText())) {
						return false;
					}
					Application.get().getGlobalInstances().setDebugMode(true);
				}
				return true;
			}
		};
		window.open();
	}
}
