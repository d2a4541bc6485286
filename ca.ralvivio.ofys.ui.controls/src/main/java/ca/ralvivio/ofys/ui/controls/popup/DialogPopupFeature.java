/*
 * Builds a drop-down tool shell with subclass content from createDialogContent above a separator
 * line and ok and cancel buttons. Both buttons hide the popup, and ok calls the okSelected hook
 * first. FormLayout places the content between the top edge and the separator, reusing any
 * FormData the subclass already set.
 */
package ca.ralvivio.ofys.ui.controls.popup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class DialogPopupFeature extends PopupFeature {

	public DialogPopupFeature(Control control) {
		super(control);
		showPopupDown = true;		
	}
	

	@Override
	protected Shell createPopupControlOverride(Shell parent) {
		Shell popup = new Shell(getControl().getShell(), SWT.TOOL);
				
		final Control dialog = createDialogContent(popup);
		
		final Button ok = new Button(popup, SWT.PUSH);
		ok.setText("ok");
		ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				okSelected();				
				hidePopupWindow();
			}
		});

		final Button cancel = new Button(popup, SWT.PUSH);
		cancel.setText("cancel");
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				hidePopupWindow();
			}
		});
		
		final Label ligne = new Label(popup, SWT.SEPARATOR | SWT.HORIZONTAL);
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		popup.setLayout(layout);

		FormData data;

		data = new FormData();
		// The separator sits 5 pixels above ok and the content 10 pixels above the separator, so
		// the buttons form the bottom row.
		data.bottom = new FormAttachment(ok, -5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		ligne.setLayoutData(data);

		data = new FormData();
		data.bottom = new FormAttachment(100);
		data.right = new FormAttachment(100, 5);
		cancel.setLayoutData(data);

		data = new FormData();
		data.bottom = new FormAttachment(100);
		// Attaching ok's right side to cancel puts the two buttons side by side at the right.
		data.right = new FormAttachment(cancel, 5);
		ok.setLayoutData(data);

		if (dialog.getLayoutData() == null) {
			data = new FormData();
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(ligne, -10);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			dialog.setLayoutData(data);	
		} else {
			// Existing layout data has to be a FormData. Its four sides are overwritten, while
			// other fields the subclass set, such as width or height, are kept.
			data = (FormData) dialog.getLayoutData();
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(ligne, -10);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
		}
	
		popup.pack();
		
		Rectangle rect = popup.getBounds();
		// Keeps the popup at least 200 pixels wide: a packed width of 150 becomes 200 with the
		// same height.
		if (rect.width < 200) {
			popup.setSize(200, rect.height);
		} 
		
		return popup;
	}
	
	protected void okSelected() {
		// Hook
	}

	protected abstract Control createDialogContent(Composite parent);
	
	@Override
	protected void refreshPopup() {
		getPopup().setFocus();
	}
}
