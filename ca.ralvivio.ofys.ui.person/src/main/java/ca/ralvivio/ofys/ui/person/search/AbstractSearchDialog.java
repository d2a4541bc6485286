/*
 * Builds a modal, white-backed SWT dialog where a subclass fills the upper area through
 * createChilds and Cancel and Ok buttons sit below it. The constructor builds every widget at
 * once, so subclass overrides run before the subclass constructor body and field initializers, and
 * reach the constructor argument only through getData. open packs, centers and shows the shell,
 * waits for it to close, then returns the search element built on Ok, or null after Cancel or
 * after closing the window.
 */
package ca.ralvivio.ofys.ui.person.search;

import ca.ralvivio.ofys.data.middle.dataobjects.patient.searchElement.ISearchElement;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractSearchDialog<E> {

	private Shell dialog;
	private FormToolkit toolkit;
	/**
	 * Stays null unless oki runs, so a null result from open means the dialog closed without Ok.
	 */
	private ISearchElement ise = null;
	private E data;
	
	public AbstractSearchDialog(Shell parent, E data) {
		this.data = data;
		
		// Widgets are built inside the constructor, so data must be assigned before this call for
		// createChilds to read it through getData.
		createDialog(parent);
		
	}
	
	private void createDialog(Shell parent) {
		dialog = new Shell(parent, SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		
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
		
		toolkit = UI.createToolKit(dialog);
		
		createBody(dialog, toolkit);
	}
	
	private void createBody(Composite parent, FormToolkit toolkit) {
		Composite childs = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		childs.setLayout(layout);
		toolkit.adapt(childs);
		
		// Passes the field toolkit, which is the same object as the parameter because createDialog
		// assigns the field before calling createBody.
		createChilds(childs, this.toolkit);
		
		MyButton buCancel = new MyButton(parent, "CANCEL", SWT.NONE, toolkit);
		MyButton buOki = new MyButton(parent, "Ok", SWT.NONE, toolkit);
		
		FormData fdata;
		
		fdata = new FormData();
		fdata.top = new FormAttachment(0);
		fdata.left = new FormAttachment(0);
		childs.setLayoutData(fdata);
		
		fdata = new FormData();
		// Both buttons attach 10 pixels below the subclass area, with Cancel pinned to the left
		// edge and Ok to the right edge.
		fdata.top = new FormAttachment(childs, 10);
		fdata.left = new FormAttachment(0);
		buCancel.setLayoutData(fdata);
		
		fdata = new FormData();
		fdata.top = new FormAttachment(childs, 10);
		fdata.right = new FormAttachment(100);
		buOki.setLayoutData(fdata);
		
		buOki.setFocus();
		
		//Listeners
		buCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				cancel();
			}
		});
		
		buOki.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				oki();
			}
		});
		
	}
	
	protected abstract void createChilds(Composite parent, FormToolkit toolkit);
	protected abstract ISearchElement createSearchElement();
	
	protected E getData() {
		return data;
	}
	
	public ISearchElement open() {
		dialog.pack();
		UI.centerComposite(dialog, dialog.getParent());
		
		dialog.open();
		// open returns ise only after this wait, so the value reflects whichever button closed the
		// dialog.
		UI.waitForWindowToClose(dialog);
		
		return ise;
	}
	
	protected void cancel() {
		dialog.close();
	}
	
	protected void oki() {
		// The result is built before the shell closes so that the subclass widgets still exist
		// when createSearchElement reads them.
		ise = createSearchElement();
		
		dialog.close();
	}

}
