/*
 * Editing panel that places a finder grid under a row of Save and Cancel buttons and turns their
 * clicks into the abstract doSave and doCancel hooks. Subclasses fill the grid through getGrid or
 * the protected field, and they decide what saving and cancelling do.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.AppleFinderGrid;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

abstract class EditonComposite extends Composite {
	
	protected AppleFinderGrid grid;
	private Button btnSave;
	private Button btnCancel;

	public EditonComposite(Composite parent, int style) {
		super(parent, style);

		// children belong to this composite so that its FormLayout places them
		this.grid = new AppleFinderGrid(this, style);
		btnSave = new Button(this, SWT.PUSH);
		btnSave.setText(Messages.getString("SAUVEGARDER"));
		btnCancel =  new Button(this, SWT.PUSH);
		btnCancel.setText(Messages.getString("ANNULER"));

		
		FormLayout layout = new FormLayout();
		// Leaves 5 pixels between attached widgets, which also separates the grid from the button
		// row.
		layout.spacing = 5;
		setLayout(layout);

		FormData data;
		data = new FormData();
		// The grid starts below the Save button and stretches to the other three edges, so it
		// takes all the remaining space.
		data.top = new FormAttachment(btnSave);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		this.grid.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.right = new FormAttachment(100);
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		// Save is attached to the left of Cancel, so the pair sits at the top right with Cancel
		// outermost.
		data.right = new FormAttachment(btnCancel);
		btnSave.setLayoutData(data);

		btnSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doSave();
			}
		});
		
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doCancel();
			}
		});
	}
	
	protected abstract void doSave();
	protected abstract void doCancel();
	
	public AppleFinderGrid getGrid() {
		return this.grid;
	}
}
