/*
 * Abstract SWT composite that builds the shared layout for editing the items of one completion
 * combo type: a title label, two tables and three push buttons placed with a FormLayout. Each
 * button's selection is passed to an abstract handler that a subclass implements. The left table
 * allows several rows to be selected and the right table only one, with the buttons stacked
 * between them. The composite keeps the owning CompletionComboEditor, and getComboType reads the
 * current type through it, so the editor must be set before any handler runs.
 */
package ca.ralvivio.ofys.ui.preferences.completioncombo;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionComboType;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseCompletionComboControl extends Composite {
	
	public final static int STANDARD_TEXT_LIMIT = 100; 
	protected MyLabel lblComboName;
	protected Table tblComboItems;
	protected Table tblComboItems2;
	protected MyButton cmdCleanAll;
	protected MyButton cmdReplace;
	protected MyButton cmdDeactivate;
	
	private CompletionComboEditor parentEditor;
	
	/**
	 * The constructor calls createMyControl, so every widget field is populated by the time a
	 * subclass constructor body runs. A subclass that overrides createMyControl would run it
	 * before its own fields are initialised.
	 */
	public BaseCompletionComboControl(Composite parent,final FormToolkit toolkit, CompletionComboEditor editor) { 
		super(parent, SWT.NONE);
		
		this.parentEditor = editor;

		createMyControl(this, toolkit);
	}
	

	/**
	 * When called from the constructor, parent is this composite, so the layout and children
	 * belong to the control itself.
	 */
	public void createMyControl(Composite parent, FormToolkit toolkit) {
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 5;
		formLayout.marginWidth = 5;
		parent.setLayout(formLayout);
		FormData formData;
		
		lblComboName = new MyLabel(parent,"",SWT.NONE,toolkit);

		// SWT.MULTI lets several rows be selected here, while SWT.SINGLE on the second table
		// allows at most one.
		tblComboItems = toolkit.createTable(parent, SWT.BORDER | SWT.MULTI);
		tblComboItems2 = toolkit.createTable(parent, SWT.BORDER | SWT.SINGLE);
		
		cmdCleanAll = new MyButton(parent, Messages.getString("NETTOYER",new String[]{}), SWT.PUSH, toolkit);
		cmdReplace = new MyButton(parent, Messages.getString("REMPLACER_PAR",new String[]{}), SWT.PUSH, toolkit);
		cmdDeactivate = new MyButton(parent, Messages.getString("DESACTIVER",new String[]{}), SWT.PUSH, toolkit);

		cmdCleanAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnCleanAllSelected();
			}
		});
		
		cmdReplace.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnReplaceSelected();
			}
		});
		
		cmdDeactivate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnDeactivateSelected();
			}
		});

		formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		lblComboName.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(lblComboName.getControl());
		formData.left = new FormAttachment(0);
		// The right edge sits at 35% of the width and the buttons start at 37%, which leaves a 2%
		// gap between the first table and the buttons.
		formData.right = new FormAttachment(35);
		// The 500-pixel height is a fixed hint, so the tables do not stretch to fill the vertical
		// space.
		formData.height = 500;
		tblComboItems.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(lblComboName.getControl());
		// The second table starts 10 pixels after the deactivate button's right edge, so its left
		// edge moves with the button width. All three buttons share the same left offset and
		// width, so this edge lines up with every button.
		formData.left = new FormAttachment(cmdDeactivate.getControl(), 10);
		formData.right = new FormAttachment(95);
		formData.height = 500;
		tblComboItems2.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(lblComboName.getControl());
		formData.left = new FormAttachment(37);
		// The width is 1.2 times the standard button width, truncated by the int cast; a standard
		// width of 85 gives 102.
		formData.width = (int)(MyButton.getStandardButtonWidth() * 1.2);
		cmdCleanAll.setLayoutData(formData);
		
		formData = new FormData();
		// Each button is attached below the previous one, so they form a column in the order
		// clean, replace, deactivate.
		formData.top = new FormAttachment(cmdCleanAll.getControl());
		formData.left = new FormAttachment(37);
		formData.width = (int)(MyButton.getStandardButtonWidth() * 1.2);
		cmdReplace.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(cmdReplace.getControl());
		formData.left = new FormAttachment(37);
		formData.width = (int)(MyButton.getStandardButtonWidth() * 1.2);
		cmdDeactivate.setLayoutData(formData);
		
		// These attachments make the composite fill its parent, but they only apply when that
		// parent uses a FormLayout, as the editor's section does.
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		parent.setLayoutData(formData);
		
		toolkit.adapt(parent);
	}
	 				
	/**
	 * These three handlers run on the UI thread from the button listeners above.
	 */
	abstract protected void btnDeactivateSelected();
	abstract protected void btnReplaceSelected();
	abstract protected void btnCleanAllSelected();
	
	/**
	 * Subclasses repopulate both tables from here.
	 */
	abstract public void fillCompletionComboList();

	public CompletionComboEditor getParentEditor() {
		return parentEditor;
	}

	/**
	 * Delegates to the editor, so this throws a NullPointerException if the editor was set to
	 * null.
	 */
	public XCompletionComboType getComboType() {
		return getParentEditor().getComboType();
	}
	
	/**	
	 * @param completionComboEditor The completionComboEditor to set.
	 */
	public void setParentEditor(CompletionComboEditor completionComboEditor) {
		this.parentEditor = completionComboEditor;
	}
}
