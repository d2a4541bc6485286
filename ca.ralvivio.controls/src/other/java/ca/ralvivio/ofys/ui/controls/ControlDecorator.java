/*
 * Attaches JFace field decorations to SWT controls: information icons whose click runs an edit
 * action or a given Runnable, a required-field marker, and a help icon. The instance method routes
 * clicks to the subclass's editProposal, while the static methods need no instance. Each method
 * rejects a null target control with NullPointerException, except the text-based decorateWithHelp
 * overload, which hands its control to the other overload for that check.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.controls.ui.MessageUtil;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public abstract class ControlDecorator {
	final static Logger logger = Logger.getLogger(ControlDecorator.class.getName());
	public void decorateWithEditProposal(AssistText p_assist, int p_position) {
		if (p_assist == null) {
			throw new NullPointerException("assistText");
		}
		// Copied to a final local so the click listener can hold it.
		final AssistText assistText = p_assist;
		final String EDITER = Messages.getString("EDIT");
		
		Image fieldDecorationRequiredImage = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION)
				.getImage();
		// p_position takes SWT position bits chosen by the caller.
		ControlDecoration editDecoration = new ControlDecoration(assistText.getControl(), p_position);
		editDecoration.setMarginWidth(1);
		editDecoration.setImage(fieldDecorationRequiredImage);
		editDecoration.setDescriptionText(EDITER);
		editDecoration.show();
		editDecoration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ControlDecorator.this.editProposal(assistText);
			}
		});
		
	}
	/**
	 * Called with the decorated AssistText when its edit decoration is clicked.
	 */
	public abstract void editProposal(AssistText p_assist);
	public static void decorateWithCustomRunnable(final Control control, int p_position, final Runnable runnable, String p_description) {
		if (control == null) {
			throw new NullPointerException("control");
		}
		Image fieldDecorationRequiredImage = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION)
				.getImage();
		ControlDecoration editDecoration = new ControlDecoration(control, p_position);
		editDecoration.setMarginWidth(1);
		editDecoration.setImage(fieldDecorationRequiredImage);
		editDecoration.setDescriptionText(p_description);
		editDecoration.show();
		// With a null runnable the icon and description still show but clicks do nothing.
		if (runnable != null) {
			editDecoration.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					runnable.run();
				}
			});
		}
		
	}
	public static void decorateWithRequiredField(final Control control) {
		if (control == null) {
			throw new NullPointerException("control");
		}
		Image fieldDecorationRequiredImage = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED)
				.getImage();
		// Placed left of the control, vertically centred, with no margin so it sits tight against
		// the field.
		ControlDecoration controlDecorationRequired = new ControlDecoration(control, SWT.LEFT | SWT.CENTER);
		controlDecorationRequired.setMarginWidth(0);
		controlDecorationRequired.setImage(fieldDecorationRequiredImage);
		controlDecorationRequired.setDescriptionText(Messages.getString("CASE_OBLIGATOIRE"));
	}
	
	public static void decorateWithHelp(final Control control, final Runnable runnable) {
		if (control == null) {
			throw new NullPointerException("control");
		}
		Image image = ResourceGetter.getImage("images/help.gif");
		ControlDecoration controlDecoration = new ControlDecoration(control, SWT.RIGHT | SWT.CENTER);
		controlDecoration.setMarginWidth(1);
		controlDecoration.setImage(image);
		controlDecoration.setDescriptionText(Messages.getString("AIDE"));
		controlDecoration.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Exceptions from the runnable are logged instead of propagating out of the SWT
				// event handler.
				try {
					runnable.run();
				} catch (Exception ex) {
					logger.log(Level.SEVERE, "Failed to show help for control " + control, ex);
				}
			}
		});
	}
	
	public static void decorateWithHelp(final Control control, final String p_text) {
		Runnable runnable = new Runnable() {
			public void run() {
				// syncExec puts the dialog on the UI thread; the disposed check avoids opening a
				// message for a control that is gone by the time it runs.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						if (! control.isDisposed()) {
							MessageUtil.infoMsg(control.getShell(), p_text);
						}
					}
				});
			}
		};
		ControlDecorator.decorateWithHelp(control, runnable);
	}
}
