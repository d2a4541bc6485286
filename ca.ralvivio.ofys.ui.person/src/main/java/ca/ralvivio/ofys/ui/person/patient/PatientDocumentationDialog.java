/*
 * Shows a modal SWT dialog where the user picks whether patient and professional documentation are
 * shown, in which language, and which drugs in a check-box tree to document. The constructor
 * builds the widgets, restores the last saved choices from an XML file under LibPlugin.OFYS_HOME,
 * sizes and centers the shell, then runs its own event loop, so it returns only after the shell is
 * disposed. After that the caller reads isOkPressed, getDrugsToDocument and the four show flags.
 * The check boxes, combos and saved file all feed those flags, and an accepted confirm writes the
 * current choices back to that file.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseCommercialDrug;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.util.UserDialogSettings3;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class PatientDocumentationDialog {
	
	private Shell shell;
	/**
	 * Items whose check state the select-all button sets and onOk reads; each item's data must be
	 * an XBaseCommercialDrug for the cast in onOk.
	 */
	private List<TreeItem> lstTreeItem = new ArrayList<TreeItem>();
	private XPatient patient;
	/**
	 * Filled only by onOk and handed to the caller as is by getDrugsToDocument.
	 */
	private List<XBaseCommercialDrug> lstDrugsToDocument = new ArrayList<XBaseCommercialDrug>();
	private Combo cmbLanguagePatient;
	private Button chkShowPatient;
	private Combo cmbLanguageProfessionnal;
	private Button chkShowProfessionnal;
	/**
	 * Shared background for the shell and its widgets; the dispose listener releases it when the
	 * shell goes away.
	 */
	private Color white;
	/**
	 * Becomes true only in onOk, just before the shell closes; cancelling or closing the window
	 * leaves it false.
	 */
	private boolean isOk = false;
	private Tree treeChoice;

	public PatientDocumentationDialog(Shell parent, XPatient patient) {
		this.patient = patient;
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
		shell.setText(Messages.getString("DOCUMENTATION"));
		white = ResourceGetter.getColor(255, 255, 255);
		createControls(shell);
		// Must follow createControls because it dereferences the check boxes and combos, which are
		// still null before then.
		getPatientDocChoice();	// À mettre à la fin de createControl
		shell.pack();
		// Only the width is changed; the height computed by pack is kept.
		if (shell.getSize().x < 350) {		// Si la fenêtre est trop petite, cela sera illisible
			shell.setSize(700, shell.getSize().y);
		}
		Rectangle clientArea = Display.getDefault().getClientArea();
		// Centers the shell on the display, e.g. a 1920-wide client area and a 700-wide shell give
		// x = (1920 - 700) / 2 = 610.
		shell.setLocation((clientArea.width - shell.getSize().x) / 2, (clientArea.height - shell.getSize().y) / 2);
		shell.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent event) {
				ResourceGetter.dispose(white);
				
			}
		});
		shell.open();
		// Blocks the constructor until onOk or onCancel closes the shell, so every result getter
		// reflects the finished dialog.
		while (!shell.isDisposed()) {
			if (!Display.getDefault().readAndDispatch()) {
				Display.getDefault().sleep();
			}
		}
	}

	private void createControls(Composite parent) {
		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout( layout );
		
		parent.setBackground(white);
		
		chkShowPatient = new Button(parent, SWT.CHECK);
		chkShowPatient.setBackground(white);
		chkShowPatient.setText(Messages.getString("AFFICHER_PATIENT"));
		chkShowPatient.setSelection(true);
		chkShowPatient.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Index 0 sets only the first flag, 1 only the second, 2 both; e.g. ticked with
				// index 2 gives both true, while unticked forces both false whatever the combo
				// holds.
				showPatientFrench = (chkShowPatient.getSelection() && (cmbLanguagePatient.getSelectionIndex() == 0 || cmbLanguagePatient.getSelectionIndex() == 2));
				showPatientEnglish = (chkShowPatient.getSelection() && (cmbLanguagePatient.getSelectionIndex() == 1 || cmbLanguagePatient.getSelectionIndex() == 2));
				// The combo is greyed out while its check box is clear; the combo's own listener
				// leaves the enabled state alone.
				cmbLanguagePatient.setEnabled(chkShowPatient.getSelection());
			}
			
	    });
		
		Label lblLanguagePatient = new Label(parent, SWT.NONE);
		lblLanguagePatient.setBackground(white);
		lblLanguagePatient.setText(Messages.getString("LANGUE_DU_PATIENT"));
		
		cmbLanguagePatient = new Combo(parent, SWT.READ_ONLY);
		String[] items = new String[] {Messages.getString("FRANCAIS"), Messages.getString("ANGLAIS"), Messages.getString("TOUS")};
		cmbLanguagePatient.setItems(items);
		cmbLanguagePatient.select(0);
		cmbLanguagePatient.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showPatientFrench = (chkShowPatient.getSelection() && (cmbLanguagePatient.getSelectionIndex() == 0 || cmbLanguagePatient.getSelectionIndex() == 2));
				showPatientEnglish = (chkShowPatient.getSelection() && (cmbLanguagePatient.getSelectionIndex() == 1 || cmbLanguagePatient.getSelectionIndex() == 2));
			}
			
	    });
		
		chkShowProfessionnal = new Button(parent, SWT.CHECK);
		chkShowProfessionnal.setBackground(white);
		chkShowProfessionnal.setText(Messages.getString("AFFICHER_PROFESSIONNEL"));
		chkShowProfessionnal.setSelection(true);
		chkShowProfessionnal.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				showProfessionnalFrench = (chkShowProfessionnal.getSelection() && (cmbLanguageProfessionnal.getSelectionIndex() == 0 || cmbLanguageProfessionnal.getSelectionIndex() == 2));
				showProfessionnalEnglish = (chkShowProfessionnal.getSelection() && (cmbLanguageProfessionnal.getSelectionIndex() == 1 || cmbLanguageProfessionnal.getSelectionIndex() == 2));
				cmbLanguageProfessionnal.setEnabled(chkShowProfessionnal.getSelection());
			}
			
	    });
		
		Label lblLanguageProfessionnal = new Label(parent, SWT.NONE);
		lblLanguageProfessionnal.setBackground(white);
		lblLanguageProfessionnal.setText(Messages.getString("LANGUE_DU_PROFESSIONNEL"));
		
		cmbLanguageProfessionnal = new Combo(parent, SWT.READ_ONLY);
		items = new String[] {Messages.getString("FRANCAIS"), Messages.getString("ANGLAIS"), Messages.getString("TOUS")};
		cmbLanguageProfessionnal.setItems(items);
		cmbLanguageProfessionnal.select(0);
		cmbLanguageProfessionnal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showProfessionnalFrench = (chkShowProfessionnal.getSelection() && (cmbLanguageProfessionnal.getSelectionIndex() == 0 || cmbLanguageProfessionnal.getSelectionIndex() == 2));
				showProfessionnalEnglish = (chkShowProfessionnal.getSelection() && (cmbLanguageProfessionnal.getSelectionIndex() == 1 || cmbLanguageProfessionnal.getSelectionIndex() == 2));
			}
			
	    });
		
		Group grpChoice = new Group(parent, SWT.NONE);
		grpChoice.setBackground(white);
		grpChoice.setText(Messages.getString("CHOIX_DES_MEDICAMENTS"));
		grpChoice.setLayout(new FormLayout());
		
		// SWT.CHECK gives each tree item its own box; the parent-to-children propagation runs on
		// mouse up in doTreeChecked rather than on a selection event.
		treeChoice = new Tree(grpChoice, SWT.CHECK | SWT.MULTI | SWT.H_SCROLL);

		treeChoice.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				doTreeChecked((Tree)e.widget);
			}
		});
		
		Button cmdAll = new Button(parent, SWT.PUSH);
		cmdAll.setText(Messages.getString("SELECTIONNEZ_TOUS"));
		cmdAll.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Iterator<TreeItem> i = lstTreeItem.iterator();
				while (i.hasNext()) {
					// The button's current text decides the direction: while it reads the
					// select-all message every item is ticked, otherwise every item is cleared.
					i.next().setChecked(((Button)e.widget).getText().equals(Messages.getString("SELECTIONNEZ_TOUS")));
				}
				((Button)e.widget).setText(((Button)e.widget).getText().equals(Messages.getString("SELECTIONNEZ_TOUS")) ? Messages.getString("DESELECTIONNEZ_TOUS") : Messages.getString("SELECTIONNEZ_TOUS"));
			}
	    	
	    });
		
		Button cmdOk = new Button(parent, SWT.PUSH);
		cmdOk.setText(Messages.getString("OBTENIR_DOCUMENTATION"));
		cmdOk.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				onOk();
			}
	    	
	    });
		
		Button cmdCancel = new Button(parent, SWT.PUSH);
		cmdCancel.setText(Messages.getString("ANNULER"));
		cmdCancel.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				onCancel();
			}
	    	
	    });
		
		{	// Gestion de la grille de formulaire (SWT oblige)
			// Left column runs from 5% to 45% and the right column from 50% to 95%; each widget
			// attached to another sits just below it.
			FormData data = new FormData();
			data.left = new FormAttachment(5);	// 5% des valeurs
			data.top = new FormAttachment(0);	// 0% des valeurs
			chkShowPatient.setLayoutData(data);
			
			data = new FormData();
			data.left = new FormAttachment(5);	// 5% des valeurs
			data.top = new FormAttachment(chkShowPatient);	
			lblLanguagePatient.setLayoutData(data);
			
			data = new FormData();
			data.left = new FormAttachment(5);	// 5% des valeurs
			data.right = new FormAttachment(45);	// 45% des valeurs
			data.top = new FormAttachment(lblLanguagePatient);	
			cmbLanguagePatient.setLayoutData(data);
			
			data = new FormData();
			data.left = new FormAttachment(50);	// 50% des valeurs
			data.right = new FormAttachment(95);	// 95% des valeurs
			data.top = new FormAttachment(0);	// 0% des valeurs
			chkShowProfessionnal.setLayoutData(data);
			
			data = new FormData();
			data.left = new FormAttachment(50);	// 50% des valeurs
			data.top = new FormAttachment(chkShowProfessionnal);	
			lblLanguageProfessionnal.setLayoutData(data);
			
			data = new FormData();
			data.left = new FormAttachment(50);	// 50% des valeurs
			data.right = new FormAttachment(95);	// 95% des valeurs
			data.top = new FormAttachment(lblLanguageProfessionnal);	
			cmbLanguageProfessionnal.setLayoutData(data);
			
			data = new FormData();
			data.left = new FormAttachment(5);	// 5% des valeurs
			data.right = new FormAttachment(95);	// 95% des valeurs
			// The group hangs below the patient combo only, with a fixed 450-pixel height that
			// pack then uses for the shell height.
			data.top = new FormAttachment(cmbLanguagePatient);	
			data.height = 450;
			grpChoice.setLayoutData(data);
			
			data = new FormData();
			data.left = new FormAttachment(5);	// 5% des valeurs
			data.top = new FormAttachment(grpChoice);	
			cmdAll.setLayoutData(data);
			
			data = new FormData();
			data.left = new FormAttachment(0);	// 0% des valeurs
			data.top = new FormAttachment(0);	// 0% des valeurs
			data.right = new FormAttachment(100);	// 100% des valeurs
			data.bottom = new FormAttachment(100, -1);	// 100% des valeurs
			// Fills the whole group, with the bottom edge pulled up one pixel.
			treeChoice.setLayoutData(data);

			data = new FormData();
			data.right = new FormAttachment(100);	// 100% des valeurs
			data.top = new FormAttachment(cmdAll);	
			data.width = MyButton.getStandardButtonWidth();
			cmdCancel.setLayoutData(data);
			
			data = new FormData();
			// Sits directly left of the cancel button, both below the select-all button, so cancel
			// is at the right edge and confirm next to it.
			data.right = new FormAttachment(cmdCancel);
			data.top = new FormAttachment(cmdAll);	
			data.width = MyButton.getStandardButtonWidth()+40;
			cmdOk.setLayoutData(data);
			
			
		}
		fillListMedications();
	}

	private void fillListMedications() {
	}
	
	/**
	 * Last seen check state of top-level items 0 and 1; both start false, matching a fresh
	 * unchecked tree.
	 */
	private boolean oldValueActive = false;
	private boolean oldValueInactive = false;
	/**
	 * Holds the settings under the keys SPat, SPro, LPat and LPro, written by setPatientDocChoice
	 * and read by getPatientDocChoice.
	 */
	private UserDialogSettings3 patientDocPrintInfo;
	private String patDocPrintFile;

	/**
	 * Does nothing unless the tree has at least two top-level items, index 0 and 1.
	 * oldValueActive and oldValueInactive hold the last parent
	 * state seen, so children are overwritten only when a parent's own box changed, and ticking
	 * one child leaves its siblings alone.
	 */
	protected void doTreeChecked(Tree tree) {
		// Un parent (actifs ou inactifs) coché ou décoché applique son état à tous ses enfants
		if (tree.getItemCount() < 2) {
			// With fewer than two top-level items there are no parents to propagate from.
			return;
		}
		// E.g. oldValueActive is false and the user ticks item 0: all its children become ticked
		// and oldValueActive turns true, so a later click on one child finds no change here and
		// leaves the siblings as they are.
		if (tree.getItem(0).getChecked() != oldValueActive) {
			TreeItem[] items = tree.getItem(0).getItems();
			for (int j = 0; j < items.length; j++) {
				items[j].setChecked(tree.getItem(0).getChecked());
			}
			oldValueActive = tree.getItem(0).getChecked();
		}
		if (tree.getItem(1).getChecked() != oldValueInactive) {
			TreeItem[] items = tree.getItem(1).getItems();
			for (int j = 0; j < items.length; j++) {
				items[j].setChecked(tree.getItem(1).getChecked());
			}
			oldValueInactive = tree.getItem(1).getChecked();
		}
	}

	private void onOk() {
		// With an empty item list the button does nothing: the dialog stays open and isOk stays
		// false.
		if (lstTreeItem.size()	 > 0) {
			Iterator<TreeItem> i = lstTreeItem.iterator();
			while (i.hasNext()) {
				TreeItem currentTreeItem = i.next();
				if (currentTreeItem.getChecked()) {
					XBaseCommercialDrug drug = (XBaseCommercialDrug) currentTreeItem.getData();
					// Drugs are appended in the item list's order.
					lstDrugsToDocument.add(drug);
				}
			}
			isOk = true;
			// Choices are saved only on a confirm that gets this far; cancelling keeps the
			// previously saved file.
			setPatientDocChoice();
			// Closing disposes the shell, which ends the event loop in the constructor.
			shell.close();
		}
}

	private void setPatientDocChoice() {
		/*
		 *	On sauve les données choisies 
		 */
		
		patDocPrintFile = LibPlugin.OFYS_HOME + ".patientDocPrint.xml";
		patientDocPrintInfo = new UserDialogSettings3("patientDocPrint");
		patientDocPrintInfo.put("SPat", chkShowPatient.getSelection());
		patientDocPrintInfo.put("SPro", chkShowProfessionnal.getSelection());
		patientDocPrintInfo.put("LPat", cmbLanguagePatient.getSelectionIndex());
		patientDocPrintInfo.put("LPro", cmbLanguageProfessionnal.getSelectionIndex());
		try {
			patientDocPrintInfo.save(patDocPrintFile);
		} catch (IOException e) {
			// A failed save is only logged; the dialog still closes and the results stay valid.
			Log.severe("Exception Catch\ufffd", e);
		}
	}
	
	private void getPatientDocChoice() {
		/*
		 *	On récupère les données choisies 
		 */
		
		patientDocPrintInfo = new UserDialogSettings3(".patientDocPrint.xml");
		patDocPrintFile = LibPlugin.OFYS_HOME + ".patientDocPrint.xml";
		// Without a saved file the defaults from createControls and the field initializers stay:
		// both boxes ticked, index 0, so each French flag true and each English flag false.
		if (new File(patDocPrintFile).exists()) {
			try {
				patientDocPrintInfo.load(patDocPrintFile);
				// Booleans come back as text, so only the exact string "true" ticks the box.
				chkShowPatient.setSelection(patientDocPrintInfo.get("SPat").equals("true"));
				chkShowProfessionnal.setSelection(patientDocPrintInfo.get("SPro").equals("true"));
				cmbLanguageProfessionnal.setEnabled(chkShowProfessionnal.getSelection());
				cmbLanguagePatient.setEnabled(chkShowPatient.getSelection());
				cmbLanguagePatient.select(patientDocPrintInfo.getInt("LPat"));
				cmbLanguageProfessionnal.select(patientDocPrintInfo.getInt("LPro"));
				// Programmatic setSelection and select calls do not fire SWT selection listeners,
				// so the four flags are recomputed here with the same index rule the listeners
				// use.
				showProfessionnalFrench = (chkShowProfessionnal.getSelection() && (cmbLanguageProfessionnal.getSelectionIndex() == 0 || cmbLanguageProfessionnal.getSelectionIndex() == 2));
				showProfessionnalEnglish = (chkShowProfessionnal.getSelection() && (cmbLanguageProfessionnal.getSelectionIndex() == 1 || cmbLanguageProfessionnal.getSelectionIndex() == 2));
				showPatientFrench = (chkShowPatient.getSelection() && (cmbLanguagePatient.getSelectionIndex() == 0 || cmbLanguagePatient.getSelectionIndex() == 2));
				showPatientEnglish = (chkShowPatient.getSelection() && (cmbLanguagePatient.getSelectionIndex() == 1 || cmbLanguagePatient.getSelectionIndex() == 2));
			} catch (IOException e) {
				// A failed load is only logged; values applied before the failure stay in place.
				Log.severe("Exception Catch\ufffd", e);
			}
		}
	}

	private void onCancel() {
			// Leaves isOk false and lstDrugsToDocument empty.
			shell.close();
		}
	
	public List<XBaseCommercialDrug> getDrugsToDocument() {
		// Returns the field itself, so the caller sees the same list onOk filled.
		return lstDrugsToDocument;
	}
	
	public boolean isOkPressed() {
		return isOk;
	}

	/**
	 * Initial values match the default widget state, ticked boxes with index 0; they change only
	 * through the widget listeners and getPatientDocChoice.
	 */
	protected boolean showPatientFrench = true;
	protected boolean showPatientEnglish = false;
	protected boolean showProfessionnalFrench = true;
	protected boolean showProfessionnalEnglish = false;
	
	/**
	 * @return the showPatientFrench
	 */
	public boolean showPatientFrench() {
		return showPatientFrench;
	}

	/**
	 * @return the showPatientEnglish
	 */
	public boolean showPatientEnglish() {
		return showPatientEnglish;
	}

	/**
	 * @return the showProfessionnalFrench
	 */
	public boolean showProfessionnalFrench() {
		return showProfessionnalFrench;
	}

	/**
	 * @return the showProfessionnalEnglish
	 */
	public boolean showProfessionnalEnglish() {
		return showProfessionnalEnglish;
	}


}
