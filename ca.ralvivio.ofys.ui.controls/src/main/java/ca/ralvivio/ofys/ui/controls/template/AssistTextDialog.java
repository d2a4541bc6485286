/*
 * Pops up a titled dialog shell holding a template assist text area with OK and Cancel buttons,
 * and reports the outcome through the abstract onSelect callback. The constructor builds and lays
 * out the widgets, and open() sizes, centers and shows them. OK passes the typed text to onSelect,
 * while Cancel and closing the window from its title bar pass null. Both buttons then dispose the
 * shell, after which the instance cannot be shown again.
 */
package ca.ralvivio.ofys.ui.controls.template;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AssistTextDialog {
	private Shell dialog;
	private FormToolkit toolkit;
	private TemplateAssistText assistText;
	
	
	
	public AssistTextDialog(Shell parent, String title, XCompletionProposalType xcpt) {
		dialog = new Shell(parent, SWT.DIALOG_TRIM);
		// Closing through the window trim gives the same outcome as Cancel.
		dialog.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				onSelect(null);
			}
		});
		Color white = ResourceGetter.getColor(255, 255, 255);
		ResourceGetter.linkResourceWithWidgetLife(white, dialog);
		dialog.setBackground(white);
		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.spacing = 5;
		
		dialog.setLayout(layout);
		
		if (title != null) {
			dialog.setText(title);
		}
		
		// The toolkit must exist before createChilds runs, because createChilds hands it to the
		// assist text.
		toolkit = UI.createToolKit(dialog);
		createChilds(dialog, xcpt);
	}

	private void createChilds(Shell parent, XCompletionProposalType xcpt) {
		
		
		assistText = new TemplateAssistText(parent, SWT.V_SCROLL | SWT.WRAP, toolkit);
		assistText.setType(xcpt);
		
		Button btnOki = new Button(parent, SWT.PUSH);
		btnOki.setText("Ok");
		
		Button btnCancel = new Button(parent, SWT.PUSH);
		btnCancel.setText("Annuler");

		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancel();
			}
		});
		
		btnOki.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				oki();
			}
		});

		FormData data;
		
		// The text area is pinned top-left at 600 by 300; both buttons sit 10 px below it, Cancel
		// against the right edge and OK 5 px to its left.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = 600;
		data.height = 300;
		assistText.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(assistText.getControl(), 10);
		data.right = new FormAttachment(100);
		btnCancel.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(assistText.getControl(), 10);
		data.right = new FormAttachment(btnCancel, -5);
		btnOki.setLayoutData(data);
	}

	public void open() {
		// pack() computes the final size from the layout data first, so centering on the parent
		// uses that size.
		dialog.pack();
		UI.centerComposite(dialog, dialog.getParent());
		dialog.open();
	}

	private void cancel() {
		onSelect(null);
		dialog.dispose();
	}

	private void oki() {
		// The text is read before dispose, since the assist text widget goes away with the shell.
		String st = assistText.getText();
		onSelect(st);
		dialog.dispose();
	}

	/**
	 * Receives the entered text on OK, or null on Cancel or window close.
	 */
	public abstract void onSelect(String value);
	
}
