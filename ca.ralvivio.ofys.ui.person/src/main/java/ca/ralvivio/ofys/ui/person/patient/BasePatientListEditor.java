/*
 * Lays out a patient list screen: an instruction label, a row of three buttons (add through
 * search, clear all, export to CSV) and a checkbox table that fills the remaining space. Each
 * button click is forwarded to an abstract hook, so subclasses decide what searching, clearing and
 * exporting do to the list. The list data comes from the editor input through getContainer.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListContainer;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorPart;

public abstract class BasePatientListEditor extends BaseEditor implements IEditorPart{
	
	
	protected Control lastControl;
	/**
	 * Holds the composite given to createMyControl; it is null until that method runs.
	 */
	protected Composite parent;
	

	protected boolean shouldLoad;
	protected MyButton cmdSearchPatient;
	protected MyButton cmdClearList;
	protected MyButton cmdExportToCsv;
	protected Table tblPatients;
	protected MyLabel lblSelection;
	
	 /**
	  * Constructor for BasePatientListEditor.
	  */
	 public BasePatientListEditor() {
		super();
		// The constructor sets this to true.
		shouldLoad=true;
	 }

	 /**
	  * @see ca.ralvivio.ofys.ui.controls.BaseEditor#createMyControl(org.eclipse.swt.widgets.Composite)
	  */
	 public void createMyControl(Composite parent) {
  		
  		this.parent=parent;
  		// marginWidth gives 10 pixels on the left and right, and spacing adds 5 pixels between
  		// controls attached to each other.
  		FormLayout layout=new FormLayout();
  		layout.marginWidth=10;
  		layout.spacing=5;
  		parent.setLayout(layout);
		
		lblSelection=new MyLabel(parent,Messages.getString("UTILISEZ_LA_FONCTION_RECHERCHE") , SWT.NULL , toolkit); //$NON-NLS-1$
		cmdSearchPatient=new MyButton(parent,Messages.getString("AJOUTEZ") , SWT.PUSH , toolkit); //$NON-NLS-1$
		cmdClearList=new MyButton(parent,Messages.getString("EFFACER_TOUS") , SWT.PUSH , toolkit); //$NON-NLS-1$
		cmdExportToCsv=new MyButton(parent,Messages.getString("EXPORTER_EN_CSV") , SWT.PUSH , toolkit); //$NON-NLS-1$
		
		// SWT.CHECK gives each table row a checkbox.
		tblPatients=toolkit.createTable(parent,SWT.CHECK|SWT.BORDER);

		
		// Each listener only forwards to its abstract hook, so the behaviour lives in the
		// subclass.
		cmdSearchPatient.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				btnSearchPatientSelected();
			}
		});
		cmdClearList.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				btnClearListSelected();
			}
		});
		cmdExportToCsv.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				btnExportToCsv();
			}
		});
		
		
		FormData data=new FormData();
		data.top=new FormAttachment(0,0); 	
		data.left=new FormAttachment(0,0); 
		lblSelection.setLayoutData(data);

		data=new FormData();
		// Attachments use getControl() because FormAttachment needs the SWT control inside the
		// MyLabel and MyButton wrappers.
		data.top=new FormAttachment(lblSelection.getControl(),0); 	
		data.left=new FormAttachment(0,0); 
		data.width=MyButton.getStandardButtonWidth();
		cmdSearchPatient.setLayoutData(data);
		
		data=new FormData();
		data.top=new FormAttachment(lblSelection.getControl(),0); 	
		// Buttons sit in one row under the label, each at standard width and 10 pixels to the
		// right of the previous one.
		data.left=new FormAttachment(cmdSearchPatient.getControl(),10); 
		data.width=MyButton.getStandardButtonWidth();
		cmdClearList.setLayoutData(data);
		
		data=new FormData();
		data.top=new FormAttachment(lblSelection.getControl(),0); 	
		data.left=new FormAttachment(cmdClearList.getControl(),10); 
		data.width=MyButton.getStandardButtonWidth();
		cmdExportToCsv.setLayoutData(data);
		
		data=new FormData();
		// The table starts under the buttons and is attached to the right and bottom edges, so it
		// takes all remaining space.
		data.top=new FormAttachment(cmdSearchPatient.getControl(),0); 	
		data.left=new FormAttachment(0,0); 
		data.right=new FormAttachment(100,0); 
		data.bottom=new FormAttachment(100,0);
		tblPatients.setLayoutData(data);
		
	}

	 /**
	  * Returns the container.
	  * @return XPatientListContainer
	  */
	 public XPatientListContainer getContainer(){
		 // The editor input must be an EditorInput whose complete data object is an
		 // XPatientListContainer, or this throws ClassCastException.
		 return (XPatientListContainer)((EditorInput)getEditorInput()).getCompleteDataObject();
	 }


	 /**
	  * Called from the button listeners set up in createMyControl.
	  */
	 protected abstract void btnSearchPatientSelected();
	 protected abstract void btnClearListSelected();
	 protected abstract void btnExportToCsv();
	 
	 

}
