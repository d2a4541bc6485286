/*
 * Builds an SWT form for editing a person's name, title, birth date, gender and note, plus a
 * collapsible section for ethnicity, language, marital status and citizenship. Most widgets carry
 * an EditorModifyListener that copies the widget's current value into the person object returned
 * by the parent editor, so the editor's person stays in step with the screen. The constructor
 * stores the editor before createMyControl runs, because the listeners and the inactive-info label
 * read it while they are being built. The status buttons exist only when the current user holds a
 * delete right, and after they change the person's state they call the abstract showCurrentPerson
 * so the subclass can refresh the widgets.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCitizenship;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.data.middle.dataobjects.variablereplacer.PersonVariableReplacer;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.FontAwareCombo;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.QuickProposalEdition;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.CitizenshipCombo;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Abstract base for person editing panels: subclasses supply showCurrentPerson, which this class
 * calls after a status toggle.
 */
public abstract class BasePersonControl extends Composite {
	/**
	 * Character limit applied to the last-name and first-name fields.
	 */
	public static final int STANDARD_TEXT_LIMIT = 100;
	
	protected MyLabel lblTitle;
	protected MyMaskedText txtTitle;

	protected MyLabel lblLastName;
	protected MyMaskedText txtLastName;
	protected MyMaskedText txtMidInit;

	protected MyLabel lblFirstName;
	protected MyMaskedText txtFirstName;

	protected FontAwareGroup grpGender;
	protected MyButton btnMale;
	protected MyButton btnFemale;
	protected MyButton btnUnknown;

	protected MyLabel lblRace;
	protected FontAwareCombo cmbRace;

	protected MyLabel lblLanguageCode;
	protected FontAwareCombo cmbLanguageCode;

	protected MyLabel lblMaritalStatus;
	protected FontAwareCombo cmbMaritalStatus;

	protected MyLabel lblBirthDate;
	protected MyLabel lblAge;
	protected MyCalendarText txtBirthDate;

	protected MyLabel lblCitizenship;
	protected CitizenshipCombo cmbCitizenship;

	protected MyLabel lblNote;
	protected TemplateAssistText txtNote;
	/**
	 * Handed to txtNote so that template text in the note can have person variables replaced.
	 */
	protected IVariablesReplacer<IPerson> txtNoteVariablesReplacer;
	
	protected MyButton cmdEditCompletionProposal;
	
	protected MyLabel lblStatus;
	protected MyButton btnToggleIsActive;
	protected MyButton btnToggleDcd;
	protected MyLabel lblNotActiveInfo;

	protected boolean isStatusChange = false;
	/**
	 * Guards setFocusToFirst so that focus is moved to the last name only the first time it is
	 * asked for.
	 */
	protected boolean isFirstFocusSet = false;
	
	protected FontAwareSection sectionPersonSupp;
	/**
	 * Source of the person object that every edit listener writes into, and of the inactivation
	 * dialogs and texts used by the status buttons.
	 */
	private PersonMultiEditor parentEditor;
	
	/**
	 * The editor must be assigned before createMyControl, since the listeners there receive
	 * getParentEditor() as a constructor argument and the inactive-info label reads parentEditor
	 * directly. Assigned later, both would see null.
	 */
	public BasePersonControl(Composite parent, FormToolkit toolkit, PersonMultiEditor parentEditor) {
		super(parent, SWT.NONE);
		this.parentEditor = parentEditor;
		
		createMyControl(this, toolkit);
	}
	
	/**
	 * Creates all child widgets on parent, wires their listeners, attaches FormData to each one,
	 * and finally adapts this composite to the toolkit. The constructor calls it with parent set
	 * to this.
	 */
	public void createMyControl(Composite parent, FormToolkit toolkit) {
		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		// A spacing of 5 puts 5 pixels between controls that are attached to one another; the -5
		// offset used for the note label cancels it.
		layout.spacing = 5;
		parent.setLayout(layout);
		
		lblLastName = new MyLabel(parent, Messages.getString("NOM"), SWT.NONE, toolkit);
		txtLastName = new MyMaskedText(parent, toolkit);
		txtLastName.setTextLimit(STANDARD_TEXT_LIMIT);
		txtLastName.setValidStyle(6);
		txtMidInit = new MyMaskedText(parent, toolkit);
		txtMidInit.setMask(new MyMask('!', 1, MyMask.CASE_UPPER));
		
		lblFirstName = new MyLabel(parent, Messages.getString("PRENOM"), SWT.NONE, toolkit);
		txtFirstName = new MyMaskedText(parent, toolkit);
		txtFirstName.setValidStyle(6);
		txtFirstName.setTextLimit(STANDARD_TEXT_LIMIT);
		
		lblTitle = new MyLabel(parent, Messages.getString("TITRE"), SWT.NONE, toolkit);
		txtTitle = new MyMaskedText(parent, toolkit);
		txtTitle.setMask(new MyMask('!', 15));
		
		lblBirthDate = new MyLabel(parent, Messages.getString("DATE_DE_NAISSANCE"), SWT.NONE, toolkit);
		txtBirthDate = new MyCalendarText(parent, SWT.NONE, toolkit);
		lblAge = new MyLabel(parent, Messages.getString("AGE"), SWT.NONE, toolkit);

		grpGender = new FontAwareGroup(parent, toolkit);
		grpGender.setText(Messages.getString("SEXE"));
		grpGender.setLayout(new FormLayout());
		btnUnknown = new MyButton(grpGender, Messages.getString("INCONNU"), SWT.RADIO, toolkit);
		btnMale = new MyButton(grpGender, Messages.getString("MASCULIN"), SWT.RADIO, toolkit);
		btnFemale = new MyButton(grpGender, Messages.getString("FEMININ"), SWT.RADIO, toolkit);
		
		lblNote = new MyLabel(parent, Messages.getString("NOTE"), SWT.NONE, toolkit);
		// Created before the note widget so it can be attached as soon as that widget exists.
		txtNoteVariablesReplacer = (IVariablesReplacer) new PersonVariableReplacer();
		
		
		txtNote = new TemplateAssistText(parent, SWT.V_SCROLL | SWT.WRAP, toolkit);
		txtNote.setVariablesReplacer(txtNoteVariablesReplacer);
		
		txtNote.setType(XCompletionProposalType.PERSON_NOTE);
		cmdEditCompletionProposal = new MyButton(parent, Messages.getString("EDITION"), SWT.PUSH, toolkit);
		
		// SWT only tabs through the listed controls, so the middle initial, the title and the
		// supplemental combos are skipped by the Tab key. Their order here is the tab order.
		parent.setTabList(new Control[] { txtLastName.getControl(), txtFirstName.getControl(), txtBirthDate.getControl(), grpGender, txtNote.getControl()});
		
		// TWISTIE gives the section an expand/collapse toggle; its content is compSupp, set below.
		sectionPersonSupp = new FontAwareSection(parent, Section.TWISTIE, toolkit);
		sectionPersonSupp.setText(Messages.getString("PERSONNE__INFORMATIONS_SUPPLEMENTAIRES"));
		toolkit.createCompositeSeparator(sectionPersonSupp);		
		
		// Supplemental section
		sectionPersonSupp.setLayout(new FormLayout());
		Composite compSupp = toolkit.createComposite(sectionPersonSupp);
		compSupp.setLayout(new FormLayout());
		// Making compSupp the client is what lets the twistie show and hide the supplemental
		// fields as one block.
		sectionPersonSupp.setClient(compSupp);
		
		cmbCitizenship = new CitizenshipCombo(compSupp, toolkit);
		lblRace = new MyLabel(compSupp, Messages.getString("ETHNIE"), SWT.NONE, toolkit);
		cmbRace = new FontAwareCombo(compSupp, SWT.READ_ONLY);
		cmbRace.setItems(XPerson.RACE_TEXT);
		lblLanguageCode = new MyLabel(compSupp, Messages.getString("LANGAGE"), SWT.NONE, toolkit);
		cmbLanguageCode = new FontAwareCombo(compSupp, SWT.READ_ONLY);
		cmbLanguageCode.setItems(XPerson.LANGUAGE_CODE_TEXT);
		lblMaritalStatus = new MyLabel(compSupp, Messages.getString("ETAT_CIVIL"), SWT.NONE, toolkit);
		cmbMaritalStatus = new FontAwareCombo(compSupp, SWT.READ_ONLY);
		cmbMaritalStatus.setItems(XPerson.MARITAL_STATUS_TEXT);
		lblCitizenship = new MyLabel(compSupp, Messages.getString("CITOYENNETE"), SWT.NONE, toolkit);

		
				
		
		// Each text listener copies the field's whole current text on every modification, so the
		// person never holds a partial value.
		txtTitle.addModifyListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				getParentEditor().getPerson().setTitle(txtTitle.getText());
			}
		});
		txtLastName.addModifyListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				getParentEditor().getPerson().setLastName(txtLastName.getText());
			}
		});
		txtMidInit.addModifyListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				getParentEditor().getPerson().setMidInitial(txtMidInit.getText());
			}
		});
		txtFirstName.addModifyListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				getParentEditor().getPerson().setFirstName(txtFirstName.getText());
			}
		});
		// Registered for date-change events rather than text edits; the event data carries the new
		// date as a LocalDate, which is stored as it is.
		txtBirthDate.addDateListener(new EditorModifyListener(getParentEditor(), EditorModifyListener.DateChanged) {@Override
		public void edited(Event e) {
			getParentEditor().getPerson().setBirthDate((LocalDate) e.data);
		}
		});
		txtNote.getStyledText().addModifyListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				// Caps the note at 32671 characters before it is stored. Pasting 40000 characters,
				// for example, leaves the first 32671 in the widget and in the person.
				if (txtNote.getText().length() > 32671) {
					txtNote.setText(txtNote.getText().substring(0, 32671));
				}
				getParentEditor().getPerson().setNote(txtNote.getText());
			}
		});
		btnUnknown.addSelectionListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				// SWT sends a Selection event to a radio button that is being deselected as well
				// as to the one being selected. Checking getSelection lets only the newly selected
				// button write its gender code: "I" for unknown, "M" for male, "F" for female.
				if (btnUnknown.getSelection()){
					getParentEditor().getPerson().setGender("I");
				}
			}
		});
		btnMale.addSelectionListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				if (btnMale.getSelection()){
					getParentEditor().getPerson().setGender("M");
				}
			}
		});
		btnFemale.addSelectionListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				if (btnFemale.getSelection()){
					getParentEditor().getPerson().setGender("F");
				}
			}
		});
		cmbRace.addSelectionListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				// Stores the combo's zero-based selection index as a short, so the order of
				// XPerson.RACE_TEXT defines the stored code. Picking the third item stores 2. The
				// language and marital-status combos work the same way with their own text arrays.
				getParentEditor().getPerson().setRace(new Integer(cmbRace.getSelectionIndex()).shortValue());
			}
		});
		cmbLanguageCode.addSelectionListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				getParentEditor().getPerson().setLanguageCode(new Integer(cmbLanguageCode.getSelectionIndex()).shortValue());		
			}
		});
		cmbMaritalStatus.addSelectionListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				getParentEditor().getPerson().setMaritalStatus(new Integer(cmbMaritalStatus.getSelectionIndex()).shortValue());		
			}
		});
		
		// One listener serves both Selection and Modify, so the person's citizenship is updated
		// whether a value is picked from the list or the combo text is changed.
		EditorModifyListener citizenshipListener = new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				XCitizenship citizenship = cmbCitizenship.getSelection();
				getParentEditor().getPerson().setCitizenship(citizenship);
			}
		};
		
		cmbCitizenship.addListener(SWT.Selection, citizenshipListener);
		cmbCitizenship.addListener(SWT.Modify, citizenshipListener);
		// A plain SelectionAdapter rather than an EditorModifyListener: pressing it opens the
		// proposal editor for the note field and does not touch the person directly.
		cmdEditCompletionProposal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				QuickProposalEdition.editProposal(txtNote);
			}
		});
		
		// Positions are percentages of the composite's width. The top row's columns start at 0,
		// 28, 56, 66 and 83 percent; for example, the last name spans 0 to 22 percent and the
		// middle initial 23 to 27 percent.
		FormData data = new FormData();
		
		
		// A top attachment of 1 places the label 1 percent of the composite's height from the top.
		// The other first-row labels use the same value, so they line up.
		data.top = new FormAttachment(1);
		data.left = new FormAttachment(0);
		lblLastName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLastName.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(22);
		txtLastName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLastName.getControl());
		data.left = new FormAttachment(23);
		data.right = new FormAttachment(27);
		txtMidInit.setLayoutData(data);


		data = new FormData();
		data.top = new FormAttachment(1);
		data.left = new FormAttachment(28);
		lblFirstName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFirstName.getControl());
		data.left = new FormAttachment(28);
		data.right = new FormAttachment(55);
		txtFirstName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(1);
		data.left = new FormAttachment(56);
		lblTitle.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTitle.getControl());
		data.left = new FormAttachment(56);
		data.right = new FormAttachment(65);
		txtTitle.setLayoutData(data);



		data = new FormData();
		data.top = new FormAttachment(1);
		data.left = new FormAttachment(66);
		lblBirthDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBirthDate.getControl());
		data.left = new FormAttachment(66);
		data.right = new FormAttachment(80);
		txtBirthDate.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtBirthDate.getControl());
		data.left = new FormAttachment(66);
		data.right = new FormAttachment(80);
		// The age label sits directly under the birth date field, in the same 66 to 80 percent
		// column.
		lblAge.setLayoutData(data);

		
		// The gender group fills the right-most column from 83 to 100 percent. Its three radio
		// buttons are stacked inside it, each 3 pixels below the one above.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(83);
		data.right = new FormAttachment(100);
		grpGender.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 3);
		data.left = new FormAttachment(0, 3);
		btnUnknown.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnUnknown.getControl(), 3);
		data.left = new FormAttachment(0, 3);
		btnMale.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnMale.getControl(), 3);
		data.left = new FormAttachment(0, 3);
		btnFemale.setLayoutData(data);



		data = new FormData();
		// Attaches the note row under the gender group; the -5 offset cancels the layout's 5-pixel
		// spacing, so there is no extra gap.
		data.top = new FormAttachment(grpGender, -5);
		data.left = new FormAttachment(0);
		lblNote.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNote.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(90);
		// The note keeps a fixed height of 50 pixels and grows only in width, up to 90 percent.
		data.height = 50;
		txtNote.getControl().setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(lblNote.getControl());
		// The edit button is attached to the right edge of the note, in the leftover 10 percent,
		// with a fixed width of 70 pixels.
		data.left = new FormAttachment(txtNote.getControl());
		data.width = 70;
		cmdEditCompletionProposal.setLayoutData(data);
		
		// Status controls are built only if the user holds at least one of the three delete
		// rights. Without any of them, the supplemental section is attached directly below the
		// note instead (else branch).
		if (Application.get().getGlobalInstances().hasRight(XRight.DELETE_PATIENT) || Application.get().getGlobalInstances().hasRight(XRight.DELETE_PROF) || Application.get().getGlobalInstances().hasRight(XRight.DELETE_EMPLOYEE)) {
			lblStatus = new MyLabel(parent, Messages.getString("STATUS"), SWT.NONE, toolkit);
			btnToggleIsActive = new MyButton(parent, SWT.PUSH);
			btnToggleIsActive.addSelectionListener(new EditorModifyListener(getParentEditor()) {
				@Override
				public void edited(Event e) {
					XPerson person = getParentEditor().getPerson();
					
					boolean haventCancel = true;
					// Only deactivating asks for confirmation: when isDeleted is null or false,
					// showInactivationCondition(false) may cancel. When it is true, reactivation
					// goes ahead without a dialog.
					if (!Boolean.TRUE.equals(person.getIsDeleted())) {
						haventCancel = parentEditor.showInactivationCondition(false);
					}
					if (haventCancel) {
						// Flips the flag, treating null as false, so a person whose flag is unset
						// becomes deleted.
						person.setIsDeleted(!Boolean.TRUE.equals(person.getIsDeleted()));
					}
					// Refreshes the widgets even when the change was cancelled.
					showCurrentPerson();
				}
			});
			btnToggleDcd = new MyButton(parent, SWT.PUSH);
			btnToggleDcd.addSelectionListener(new EditorModifyListener(getParentEditor()) {
				@Override
				public void edited(Event e) {
					XPatientInactiveRaison raison = getParentEditor().getInactiveRaison();
					// If the current reason is DCD, the user must confirm before the reason is
					// cleared to null. Otherwise showInactivationCondition(true) is shown and the
					// view is refreshed whatever that dialog returns.
					if (XPatientInactiveRaison.DCD.equals(raison)) {
						boolean ok = MessageDialog.openConfirm(getShell(), Messages.getString("QUESTION"), Messages.getString("VEUILLEZ_CONFIRMER_QUE_VOUS_VOULEZ_VRAIMENT_METTRE_NON_DCD"));
						if (ok) {
							getParentEditor().setInactiveRaison(null);
							showCurrentPerson();
						}
					} else {
						parentEditor.showInactivationCondition(true);
						showCurrentPerson();
					}
				}
			});
			
			// Text read from the editor once, at creation time.
			lblNotActiveInfo = new MyLabel(parent, parentEditor.getInactiveText(), SWT.NONE, toolkit);
			
			data = new FormData();
			data.top = new FormAttachment(txtNote.getControl());
			data.left = new FormAttachment(0);
			lblStatus.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblStatus.getControl());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(30);
			btnToggleIsActive.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblStatus.getControl());
			data.left = new FormAttachment(btnToggleIsActive.getControl(), 5);
			data.right = new FormAttachment(60);
			btnToggleDcd.setLayoutData(data);
			
			data = new FormData();
			// SWT.CENTER centers the info label vertically on the DCD button instead of aligning
			// the top edges.
			data.top = new FormAttachment(btnToggleDcd.getControl(), 0, SWT.CENTER);
			data.left = new FormAttachment(btnToggleDcd.getControl(), 5);
			data.right = new FormAttachment(100);
			lblNotActiveInfo.setLayoutData(data);
			

			data = new FormData();
			// With status controls, the supplemental section starts below the activation toggle;
			// both branches attach it full width.
			data.top = new FormAttachment(btnToggleIsActive.getControl(), 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			sectionPersonSupp.setLayoutData(data);
			
			
		} else {
			data = new FormData();
			data.top = new FormAttachment(txtNote.getControl(), 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			sectionPersonSupp.setLayoutData(data);
			
		}
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// Places the supplemental composite at the top of the section, spanning its full width.
		compSupp.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0);
		lblRace.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblRace.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(24);
		cmbRace.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtLastName.getControl(), 5);
		data.left = new FormAttachment(25);
		lblLanguageCode.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLanguageCode.getControl());
		data.left = new FormAttachment(25);
		data.right = new FormAttachment(47);
		cmbLanguageCode.setLayoutData(data);
		
		

		data = new FormData();
		data.top = new FormAttachment(txtLastName.getControl(), 5);
		data.left = new FormAttachment(48);
		lblMaritalStatus.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMaritalStatus.getControl());
		data.left = new FormAttachment(48);
		data.right = new FormAttachment(69);
		cmbMaritalStatus.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(txtLastName.getControl(), 5);
		data.left = new FormAttachment(70);
		lblCitizenship.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCitizenship.getControl());
		data.left = new FormAttachment(70);
		data.right = new FormAttachment(100);
		cmbCitizenship.getControl().setLayoutData(data);
		
		
		// Runs after all children exist, so this composite takes on the form toolkit's look.
		toolkit.adapt(this);
		
	}
	
	/**
	 * Focuses the last name the first time it is called; later calls do nothing, so the user's
	 * focus is not taken away again.
	 */
	public void setFocusToFirst() {
		if (!isFirstFocusSet) {
			txtLastName.setFocus();
			isFirstFocusSet = true;
		}
	}

	/**
	 * Called by the status toggles after they change the person, so subclasses can reload the
	 * displayed values from the editor's person.
	 */
	public abstract void showCurrentPerson();

	/**
	 * Used by the edit listeners to reach the person being edited.
	 */
	public PersonMultiEditor getParentEditor() {
		return parentEditor;
	}
	
}
