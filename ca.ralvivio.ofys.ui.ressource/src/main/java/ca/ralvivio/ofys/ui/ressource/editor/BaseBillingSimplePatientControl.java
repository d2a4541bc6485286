/*
 * Builds an SWT form for editing a patient's billing identity: name, birth date, gender, note,
 * record number, health insurance number and expiry, treating professional, one contact and one
 * address. The constructor calls createMyControl once, which creates every widget, fixes the tab
 * order, attaches listeners and lays the widgets out with a FormLayout. Nearly every listener
 * pushes the edited value straight into the IPatientController given through setController; the
 * control reads state back from the patient only when resolving country and province. Listeners
 * call getController() at event time without a null check, so a controller must be set before the
 * user edits anything. Subclasses supply showDataObject and the action for the
 * treating-professional search.
 */
package ca.ralvivio.ofys.ui.ressource.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.variablereplacer.PatientVariableReplacer;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.PostalCodeText;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MySearchText;
import ca.ralvivio.ofys.ui.controls.form.combo.CountryCombo;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.form.combo.proposal.ProvinceText;
import ca.ralvivio.ofys.ui.controls.form.combo.proposal.SimplePersonCityText;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.ExpCamText;
import ca.ralvivio.ofys.ui.person.patient.PatientRecordNumberText;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalSearchText;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchComposite;
import ca.ralvivio.ofys.ui.person.simple.IPatientController;
import ca.ralvivio.ofys.ui.person.simple.ISimplePatientControl;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseBillingSimplePatientControl extends Composite implements ISimplePatientControl {
	/**
	 * Label texts are looked up once, when the class is loaded, so they keep the language in
	 * effect at that moment.
	 */
	private static final String ADDRESS = Messages.getString("ADRESSE"); //$NON-NLS-1$
	private static final String VILLE = Messages.getString("VILLE"); //$NON-NLS-1$
	private static final String PROVINCE_NOTE = Messages.getString("PROVINCENOTE"); //$NON-NLS-1$
	private static final String CONTACT_1 = Messages.getString("CONTACT"); //$NON-NLS-1$
	private static final String TREATING_PROF = Messages.getString("PROF_TX"); //$NON-NLS-1$
	private static final String DOSSIERNAMEXP = Messages.getString("DOSSIERNAMEXP");
	private static final String DDNSEXENOTE = Messages.getString("DDNSEXENOTE"); //$NON-NLS-1$

	/**
	 * Combined caption for the row that holds both the last-name and first-name fields, joined
	 * with a slash.
	 */
	private static final String NAME = Messages.getString("NOM") + '/' + Messages.getString("PRENOM"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Caption for the city row, built from the city message, a slash, then the country and postal
	 * code messages joined directly.
	 */
	private static final String CITY = VILLE + '/' + Messages.getString("PAYS") + Messages.getString("CP"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String AUCUN_TROUVE = Messages.getString("AUCUN_CLIENT_TROUVE");
	// PART LEFT COLLUM
	private MyLabel lblLastName;
	protected MyMaskedText txtLastName;
	protected MyMaskedText txtFirstName;
	private MyLabel lblBirthDate;
	protected MyCalendarText txtBirthDate;
	protected MyCombo<XPerson.Gender> cmbGender;
	protected TemplateAssistText txtNote;
	protected IVariablesReplacer<IPatient> txtNoteVariableReplacer;
	private MyLabel lblTypeContact1;
	protected MyCombo<Integer> cmbTypeContact1;
	protected MyMaskedText txtContact1;
	protected TemplateAssistText txtNoteContact1;
	private MyLabel lblStreet;
	protected MyMaskedText txtStreet;
	private MyLabel lblCity;
	private MyLabel lblProvince;
	protected PostalCodeText txtPostalCode;
	protected TemplateAssistText txtNoteAddress;
	protected ProvinceText cmbProvince;
	protected SimplePersonCityText cmbCity;
	protected CountryCombo cmbCountry;
	


	/** Is the first focus set */
	protected boolean isFirstFocusSet = false;

	// PART RIGTH COLLUM
	protected MyLabel lblPatientRecordNumberMoreVisible;
	/**
	 * Public so outside code can show or hide it; it starts hidden, bold and red, and nothing in
	 * this class makes it visible again.
	 */
	public MyLabel lblPatientNotFoundText;
	private MyLabel lblPatientRecordNumber;
	private MyLabel lblTreatingProfessionnal;
	protected MyMaskedText txtPatientRecordNumber;
	protected MyMaskedText txtHealthInsuranceNumber;
	protected MyMaskedText txtExpirationCAM;
	protected ProfessionnalSearchText txtTreatingProfessionnal;
	
	/** The controller associated with this control */
	private IPatientController controller;
	/**
	 * Only stored and returned through its getter and setter; no code in this class reads it
	 * otherwise.
	 */
	private ProfessionnalSearchComposite professionnalSearch;
	/**
	 * Final and set before any widget exists, because every EditorModifyListener and the city text
	 * are built with it.
	 */
	private final IBaseEditor parentEditor;

	/**
	 * Default Constructor.
	 * 
	 * @param parent
	 *            (Composite) The parent for this control.
	 * @param toolkit
	 *            (FormToolkit) The toolkit to use to creates widgets
	 * @param parentEditor
	 *            (IBaseEditor) The editor containing this control
	 */
	public BaseBillingSimplePatientControl(Composite parent, FormToolkit toolkit, IBaseEditor parentEditor) {		
		super(parent, SWT.NONE);
		// Must be assigned before createMyControl runs, since that method passes getParentEditor()
		// to each listener it creates; a subclass override of createMyControl also runs before the
		// subclass's own field initializers.
		this.parentEditor = parentEditor;
		createMyControl(this, toolkit);
	}
	
	/**
	 * Works in four steps: create widgets, set the tab order, attach listeners, then attach
	 * FormData to each widget and adapt this composite to the toolkit. The layout code refers to
	 * widgets by field, so every field must be created before the layout part runs.
	 */
	protected void createMyControl(Composite parent, FormToolkit toolkit) {
		// LEFT PART
		lblLastName = new MyLabel(parent, NAME, SWT.NONE);
		txtLastName = new MyMaskedText(parent, SWT.NONE, toolkit);
		txtLastName.setMask(MyMasks.standardText);
		txtFirstName = new MyMaskedText(parent, SWT.NONE, toolkit);
		txtFirstName.setMask(MyMasks.standardText);
		lblBirthDate = new MyLabel(parent, DDNSEXENOTE, SWT.NONE);
		txtBirthDate = new MyCalendarText(parent, toolkit);
		cmbGender = new MyCombo<XPerson.Gender>(parent, SWT.READ_ONLY, toolkit);
		// Offers every Gender value, with INCONNU as the default selection, so the combo starts
		// with a value even before the patient is shown.
		cmbGender.setItems(Arrays.asList(XPerson.Gender.values()));
		cmbGender.setDefaultSelection(XPerson.Gender.INCONNU);
		cmbGender.setAutoComplete(true);
		// Kept in a protected field, so the replacer handed to txtNote stays reachable from
		// subclasses; the contact and address notes get a completion type but no replacer.
		txtNoteVariableReplacer = new PatientVariableReplacer();
		txtNote = new TemplateAssistText(parent, SWT.WRAP, toolkit);
		txtNote.setVariablesReplacer(txtNoteVariableReplacer);
		txtNote.setType(XCompletionProposalType.PERSON_NOTE);

		// RIGTH PART
		String base = Messages.getString("DOSSIER") + ".";
		lblPatientRecordNumberMoreVisible = new MyLabel(parent, base, SWT.NONE, toolkit);
		lblPatientRecordNumberMoreVisible.setData("base", base);
		lblPatientRecordNumberMoreVisible.setFont(1, SWT.BOLD);
		lblPatientNotFoundText = new MyLabel(parent, AUCUN_TROUVE, SWT.NONE, toolkit);
		lblPatientNotFoundText.setFont(1, SWT.BOLD);
		// The red colour is registered with the not-found label's control through ResourceGetter
		// before being applied as its foreground.
		Color red = ResourceGetter.getColor(255, 0, 0);
		ResourceGetter.linkResourceWithWidgetLife(red, lblPatientNotFoundText.getControl());
		lblPatientNotFoundText.setForeground(red);
		lblPatientNotFoundText.setVisible(false);
		
		lblPatientRecordNumber = new MyLabel(parent, DOSSIERNAMEXP, SWT.NONE);
		// Declared as MyMaskedText but built as a PatientRecordNumberText, so its own behaviour
		// applies while listeners see only the base type.
		txtPatientRecordNumber = new PatientRecordNumberText(parent, toolkit);

		txtHealthInsuranceNumber = new MyMaskedText(parent, SWT.NONE, toolkit);
		txtHealthInsuranceNumber.setMask(MyMasks.cam);
		txtHealthInsuranceNumber.setValidStyle(10);

		txtExpirationCAM = new ExpCamText(parent, SWT.NONE, toolkit);
		txtExpirationCAM.setValidStyle(10);

		lblTreatingProfessionnal = new MyLabel(parent, TREATING_PROF, SWT.NONE);
		txtTreatingProfessionnal = new ProfessionnalSearchText(parent, SWT.NONE, toolkit);
		txtTreatingProfessionnal.setSpecialSearchCase(-1);

		lblTypeContact1 = new MyLabel(parent, CONTACT_1, SWT.NONE);
		// Maps a contact type code to its display text in TYPES_FORMAT; combined with the key set
		// given as items, the combo's values are Integer codes while the user sees the formatted
		// names, listed in the map's key order.
		final ProviderAR<Integer, String> contactTypeLabelProvider = new ProviderAR<Integer, String>() {
			@Override
			public String get(Integer type) {
				return XContactInformation.TYPES_FORMAT.get(type);
			}
		};
		cmbTypeContact1 = new MyCombo<Integer>(parent, SWT.READ_ONLY, toolkit);
		cmbTypeContact1.setLabelProvider(contactTypeLabelProvider);
		cmbTypeContact1.setItems(XContactInformation.TYPES_FORMAT.keySet());
		txtContact1 = new MyMaskedText(parent, SWT.NONE, toolkit);
		txtContact1.setMask(MyMasks.standardTextLower);
		txtNoteContact1 = new TemplateAssistText(parent, SWT.NONE, toolkit);
		txtNoteContact1.setType(XCompletionProposalType.CONTACT_INFORMATION_NOTE);

		lblStreet = new MyLabel(parent, ADDRESS, SWT.NONE);
		txtStreet = new MyMaskedText(parent, SWT.NONE, toolkit);
		txtStreet.setMask(MyMasks.standardText);

		lblCity = new MyLabel(parent, CITY, SWT.NONE);
		cmbCity = new SimplePersonCityText(getParentEditor(), parent, SWT.NONE, toolkit);
		cmbCountry = new CountryCombo(parent, SWT.NONE, toolkit);
		cmbProvince = new ProvinceText(parent, SWT.NONE, toolkit);
		txtPostalCode = new PostalCodeText(parent, SWT.NONE, toolkit);
		lblProvince = new MyLabel(parent, PROVINCE_NOTE, SWT.NONE);
		txtNoteAddress = new TemplateAssistText(parent, SWT.NONE, toolkit);
		txtNoteAddress.setType(XCompletionProposalType.ADDRESS_NOTE);

		// Tab order runs across the rows: last and first name, birth date, gender and note, then
		// record number, insurance number and expiry, treating professional, contact type, value
		// and note, then city, country, postal code, province and address note. Labels are left
		// out, so tabbing moves between editable fields only.
		parent.setTabList(new Control[] { txtLastName.getControl(), txtFirstName.getControl(),
				txtBirthDate.getControl(), cmbGender.getControl(), txtNote.getControl(),
				txtPatientRecordNumber.getControl(), txtHealthInsuranceNumber.getControl(),
				txtExpirationCAM.getControl(), txtTreatingProfessionnal.getControl(),
				cmbTypeContact1.getControl(), txtContact1.getControl(), txtNoteContact1.getControl(),
				cmbCity.getControl(), cmbCountry.getControl(), txtPostalCode.getControl(),
				cmbProvince.getControl(), txtNoteAddress.getControl() });

		// when a key is pressed on the treating Professionnal text box
		txtTreatingProfessionnal.getMyText().addKeyListener(new KeyAdapter() {
			// Enter in the professional text runs the same abstract search as the search button,
			// so both paths reach btnSearchTreatingProfessionnalSelected.
			public void keyPressed(final KeyEvent e) {
				if (e.character == SWT.CR) {
					btnSearchTreatingProfessionnalSelected();
				}
			}
		});

		// when the patient record number is modified.
		txtPatientRecordNumber.addModifyListener(new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				// Each edit is forwarded immediately with the full current text; the control
				// itself keeps no copy of the value.
				getController().setPatientRecordNumber(txtPatientRecordNumber.getText());
			}
		});

		// when the health insurance number is modified.
		txtHealthInsuranceNumber.addModifyListener(new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				getController().setHealthInsuranceNumber(txtHealthInsuranceNumber.getText());
			}
		});

		// when the expiration date of the health insurance number is modified.
		txtExpirationCAM.addModifyListener(new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				getController().setExpirationCAM(txtExpirationCAM.getText());
			}
		});

		// when the treating Professionnal search button is selected
		txtTreatingProfessionnal.getBtnSearch().addSelectionListener(
				new EditorModifyListener(getParentEditor()) {
					// Selection on the search button runs the subclass's search action, as Enter
					// does.
					public void edited(final Event e) {
						btnSearchTreatingProfessionnalSelected();
					}
				});

		// when a Professionnal is selected in the simpleProfessionnalSearch
		txtTreatingProfessionnal
				.addSearchTextListener(new EditorModifyListener(getParentEditor(), EditorModifyListener.ResponseReceived) {
					public void edited(final Event e) {
						// The response event carries the chosen professional in e.data; a null
						// there clears the treating professional by passing a null id to the
						// controller.
						final XBaseProfessionnal prof = (XBaseProfessionnal) e.data;
						getController()
								.setTreatingProfessionnal(prof == null ? null : prof.getId());
						// Focus briefly goes back to the professional field, then lands on the
						// contact type combo, which is the next stop in the tab order.
						txtTreatingProfessionnal.setFocus();
						cmbTypeContact1.setFocus();
					}
				});

		// when the last name is modified.
		txtLastName.addModifyListener(new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				getController().setLastName(txtLastName.getText());
			}
		});

		// when the first name is modified.
		txtFirstName.addModifyListener(new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				getController().setFirstName(txtFirstName.getText());
			}
		});

		// when the birth date is modified.
		txtBirthDate.addDateListener(new EditorModifyListener(getParentEditor(), EditorModifyListener.DateChanged) {
			public void edited(final Event e) {
				// The date listener is registered for DateChanged events, whose data is the new
				// LocalDate, passed on as is.
				getController().setBirthDate((LocalDate) e.data);
			}
		});

		// when the gender is modified.
		cmbGender.addListener(SWT.Selection, new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				// Sends the id of the selected Gender, not the enum value itself.
				getController().setGender(cmbGender.getSelection().id);
			}
		});

		// when a char is typed in the note TextArea
		txtNote.getStyledText().addModifyListener(new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				// Example: pasting 40,000 characters cuts the text to its first 32,671. If setText
				// raises another modify event, that nested pass finds the text within bounds,
				// skips the cut and forwards it, and the outer pass forwards the same text again.
				if (txtNote.getText().length() > 32671) {
					// keep the note within the maximum stored length
					txtNote.setText(txtNote.getText().substring(0, 32671));
				}
				getController().setNote(txtNote.getText());
			}
		});

		txtStreet.addModifyListener(new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				getController().setFirstAddressStreet(txtStreet.getText());
			}
		});
		
		// A pick from the list sends that XCountry; if no entry matches, a new XCountry carrying
		// only the typed name and no id is sent.
		cmbCountry.addListener(SWT.Selection, new EditorModifyListener(getParentEditor()) {
			public void edited(Event e) {
				XCountry country = cmbCountry.getSelection();
				if (country == null) {
					country = new XCountry();
					country.setName(cmbCountry.getText());
				}
				getController().setFirstAddressCountry(country);
			}
		});

		// Runs on every keystroke. The postal code field is told the country text first. If the
		// patient's current country has no id, it is renamed in place and the controller is not
		// called. Otherwise the selected or newly built country is sent. Example: with a saved
		// country on the patient, typing "Fra" sends a new unsaved XCountry; if the controller
		// stores it on the patient, typing "Fran" next only renames that object.
		cmbCountry.addListener(SWT.Modify, new EditorModifyListener(getParentEditor()) {
			public void edited(Event evt) {
				String text = cmbCountry.getText();
				if (text != null) {
					txtPostalCode.setCountry(text);
					// getPatient() returns null when no controller is set, so this handler relies
					// on a controller being present.
					XCountry country = getPatient().getCountry();
					if (country != null && country.getId() == null)  {
						country.setName(text);
					} else {
						country = cmbCountry.getSelection();
						if (country == null) {
							country = new XCountry();
							country.setName(text);
						}
						getController().setFirstAddressCountry(country);
					}
				}
			}
		});

		txtPostalCode.getMaskedText().addModifyListener(new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				getController().setFirstAddressPostalCode(txtPostalCode.getText());
			}
		});

		cmbProvince.addListener(SWT.Selection, new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				// Uses getSelection2 to get the XProvince entry; a free-typed name with no match
				// becomes a new XProvince with no id.
				XProvince province = cmbProvince.getSelection2();
				if (province == null) {
					province = new XProvince();
					province.setName(cmbProvince.getText());
				}
				getController().setFirstAddressProvince(province);
			}
		});

		// Same pattern as the country Modify handler: an unsaved province already on the patient
		// is renamed in place, and otherwise a selected or new province is sent to the controller.
		cmbProvince.addListener(SWT.Modify, new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				String text = cmbProvince.getText();
				if (text != null) {
					XProvince province = getPatient().getProvince();
					if (province != null && province.getId() == null)  {
						province.setName(text);
					} else {
						province = cmbProvince.getSelection2();
						if (province == null) {
							province = new XProvince();
							province.setName(text);
						}
						getController().setFirstAddressProvince(province);
					}
				}
			}
		});

		txtNoteAddress.getStyledText().addModifyListener(
				new EditorModifyListener(getParentEditor()) {
					public void edited(final Event e) {
						getController().setFirstAddressNote(txtNoteAddress.getText());
					}
				});

		cmbTypeContact1.addListener(SWT.Selection, new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				// The mask is switched before the controller gets the new type, so the value field
				// already follows the new type's format.
				setMaskType();
				getController().setFirstContactInformationType(cmbTypeContact1.getSelection());
			}
		});

		txtContact1.addModifyListener(new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				getController().setFirstContactInformation(txtContact1.getText());
			}
		});

		txtContact1.addFocusListener(new FocusAdapter() {
			public void focusLost(final FocusEvent e) {
				// On leaving the contact field, a 7-character value of any non-email type is
				// prefixed with the session's default regional code. Example: "5551234" with a
				// regional code of "514" becomes "5145551234". The empty check below then runs on
				// the text after any prefixing.
				if ((cmbTypeContact1.getSelection() != XContactInformation.CONTACT_TYPE_EMAIL)
						&& (txtContact1.getText().length() == 7)) {
					txtContact1.setRawText(Application.get().getGlobalInstances().getSession()
							.getClientPreferences().getDefaultRegionalCode() + txtContact1.getText());
				}
				// Blank or whitespace-only text removes the first contact instead of storing an
				// empty value.
				if (txtContact1.getText().trim().length() == 0) {
					getController().deleteFirstContact();
				}
			}
		});

		txtNoteContact1.getStyledText().addModifyListener(new EditorModifyListener(getParentEditor()) {
			public void edited(final Event e) {
				getController().setFirstContactInformationNote(txtNoteContact1.getText());
			}
		});

		// A margin of 2 above and below and a spacing of 2 between attached widgets apply to every
		// row.
		FormLayout layout = new FormLayout(); // full editor layout
		layout.marginHeight = 2;
		layout.spacing = 2;
		parent.setLayout(layout);

		// Variables de bases
		int labelOffset = 4;
		// Labels are pushed further down on Mac and Linux (8 instead of 4) to line up with the
		// fields, which render taller there.
		if (LibPlugin.ON_MAC_OR_LINUX) {
			labelOffset = 8;
		}
		// A separate offset for combo rows, currently equal to the label offset, so combo
		// alignment can be tuned on its own.
		int labelOffsetCbo = labelOffset;

		// Labels span from 5 to 120 pixels from the left edge; the top of the first row sits at 2
		// percent of the composite height, since a single-int FormAttachment is a percentage.
		int iLabelL = 5;
		int iLabelR = 120;
		int top = 2;

		// Header row: the record label fills the left half and the not-found label fills the rest
		// to the right edge.
		FormData data = new FormData();
		data.top = new FormAttachment(top);
		data.left = new FormAttachment(0, iLabelL);
		data.right = new FormAttachment(50);
		lblPatientRecordNumberMoreVisible.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(top);
		data.left = new FormAttachment(lblPatientRecordNumberMoreVisible.getControl());
		data.right = new FormAttachment(100);
		lblPatientNotFoundText.setLayoutData(data);
		
		data = new FormData();
		// Each row's top is attached to the label of the row above plus labelOffset, so moving or
		// removing a label shifts every row below it.
		data.top = new FormAttachment(lblPatientRecordNumberMoreVisible.getControl(), labelOffset);
		data.left = new FormAttachment(0, iLabelL);
		data.right = new FormAttachment(0, iLabelR);
		this.lblLastName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPatientRecordNumberMoreVisible.getControl(), labelOffset);
		// Every field column starts at the right edge of lblLastName, so all rows share one left
		// edge for their fields.
		data.left = new FormAttachment(lblLastName.getControl());
		// Last name ends at 65 percent and first name takes 66 to 100 percent of the width.
		data.right = new FormAttachment(65);
		this.txtLastName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPatientRecordNumberMoreVisible.getControl(), labelOffset);
		data.left = new FormAttachment(66);
		data.right = new FormAttachment(100);
		this.txtFirstName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLastName.getControl(), labelOffset);
		data.left = new FormAttachment(0, iLabelL);
		data.right = new FormAttachment(0, iLabelR);
		this.lblBirthDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLastName.getControl(), labelOffset);
		data.left = new FormAttachment(lblLastName.getControl());
		data.right = new FormAttachment(49);
		this.txtBirthDate.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLastName.getControl(), labelOffsetCbo);
		// Gender sits 2 pixels right of the birth date field and ends at 66 percent.
		data.left = new FormAttachment(txtBirthDate.getControl(), 2);
		data.right = new FormAttachment(66);
		this.cmbGender.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLastName.getControl(), labelOffset);
		data.left = new FormAttachment(cmbGender.getControl(), 2);
		data.right = new FormAttachment(100);
		// Tying the wrapping note's bottom to the birth date's bottom keeps the note one row tall
		// instead of growing with its text.
		data.bottom = new FormAttachment(txtBirthDate.getControl(), 0, SWT.BOTTOM);
		this.txtNote.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBirthDate.getControl(), labelOffset);
		data.left = new FormAttachment(0, iLabelL);
		data.right = new FormAttachment(0, iLabelR);
		this.lblPatientRecordNumber.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBirthDate.getControl(), labelOffset);
		data.left = new FormAttachment(lblLastName.getControl());
		data.right = new FormAttachment(49);
		this.txtPatientRecordNumber.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBirthDate.getControl(), labelOffset);
		data.left = new FormAttachment(50);
		data.right = new FormAttachment(85);
		// Insurance number takes 50 to 85 percent and its expiry 86 to 100 percent, beside the
		// record number.
		this.txtHealthInsuranceNumber.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBirthDate.getControl(), labelOffset);
		data.left = new FormAttachment(86);
		data.right = new FormAttachment(100);
		this.txtExpirationCAM.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPatientRecordNumber.getControl(), labelOffset);
		data.left = new FormAttachment(0, iLabelL);
		data.right = new FormAttachment(0, iLabelR);
		this.lblTreatingProfessionnal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPatientRecordNumber.getControl(), labelOffset);
		data.left = new FormAttachment(lblLastName.getControl());
		data.right = new FormAttachment(100);
		this.txtTreatingProfessionnal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTreatingProfessionnal.getControl(), labelOffset);
		data.left = new FormAttachment(0, iLabelL);
		data.right = new FormAttachment(0, iLabelR);
		this.lblTypeContact1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTreatingProfessionnal.getControl(), labelOffsetCbo);
		data.left = new FormAttachment(lblLastName.getControl());
		data.right = new FormAttachment(50);
		// The contact row is split into type (to 50 percent), value (51 to 77) and note (78 to
		// 100).
		this.cmbTypeContact1.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTreatingProfessionnal.getControl(), labelOffset);
		data.left = new FormAttachment(51);
		data.right = new FormAttachment(77);
		this.txtContact1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTreatingProfessionnal.getControl(), labelOffset);
		data.left = new FormAttachment(78);
		data.right = new FormAttachment(100);
		// The contact note's bottom is tied to the contact value's bottom, so it keeps that
		// field's height.
		data.bottom = new FormAttachment(txtContact1.getControl(), 0, SWT.BOTTOM);
		this.txtNoteContact1.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTypeContact1.getControl(), labelOffset);
		data.left = new FormAttachment(0, iLabelL);
		data.right = new FormAttachment(0, iLabelR);
		this.lblStreet.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTypeContact1.getControl(), labelOffset);
		data.left = new FormAttachment(lblLastName.getControl());
		data.right = new FormAttachment(100);
		this.txtStreet.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblStreet.getControl(), labelOffset);
		data.left = new FormAttachment(0, iLabelL);
		data.right = new FormAttachment(0, iLabelR);
		this.lblCity.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblStreet.getControl(), labelOffsetCbo);
		data.left = new FormAttachment(lblLastName.getControl());
		data.right = new FormAttachment(55);
		// The city row is split into city (to 55 percent), country (56 to 80) and postal code (81
		// to 100).
		this.cmbCity.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblStreet.getControl(), labelOffsetCbo);
		data.left = new FormAttachment(56);
		data.right = new FormAttachment(80);
		this.cmbCountry.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblStreet.getControl(), labelOffset);
		data.left = new FormAttachment(81);
		data.right = new FormAttachment(100);
		this.txtPostalCode.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCity.getControl(), labelOffset);
		data.left = new FormAttachment(0, iLabelL);
		data.right = new FormAttachment(0, iLabelR);
		this.lblProvince.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCity.getControl(), labelOffsetCbo);
		data.left = new FormAttachment(lblLastName.getControl());
		data.right = new FormAttachment(55);
		this.cmbProvince.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblCity.getControl(), labelOffset);
		data.left = new FormAttachment(56);
		data.right = new FormAttachment(100);
		// The address note's bottom is tied to the province combo's bottom, so it keeps that row's
		// height.
		data.bottom = new FormAttachment(cmbProvince.getControl(), 0, SWT.BOTTOM);
		this.txtNoteAddress.getControl().setLayoutData(data);
		
		// Adapts this composite itself, not the parent argument, to the toolkit's look once all
		// children exist.
		toolkit.adapt(this);
	}
	protected void setMaskType() {
		// Reapplies the mask for whatever contact type the combo currently shows.
		setMaskType(cmbTypeContact1.getSelection());
	}

	/**
	 * The email type gets the lower-case text mask and valid style NONE; any other value gets the
	 * phone number mask and valid style 10.
	 */
	protected void setMaskType(Integer typeContact1) {
		if (!MiscUtil.areObjectsEquals(typeContact1, XContactInformation.CONTACT_TYPE_EMAIL)) {
			txtContact1.setValidStyle(10);
			txtContact1.setMask(MyMasks.phoneNumber);
		} else {
			txtContact1.setValidStyle(SWT.NONE);
			txtContact1.setMask(MyMasks.standardTextLower);
		}
	}
	/**
	 * If not already set, set the focus to the first field.
	 */
	public void setFocusToFirst() {
		// Only the first call moves focus to the last name; later calls do nothing unless a
		// subclass resets isFirstFocusSet.
		if (!isFirstFocusSet) {
			txtLastName.setFocus();
			isFirstFocusSet = true;
		}
	}

	/**
	 * Return the controller associated with this control.
	 * 
	 * @return (IPatientController) The controller to return
	 */
	public IPatientController getController() {
		// Null until setController is called; listeners call it without checking.
		return controller;
	}

	/**
	 * Return the patient associated with this control.
	 * 
	 * @return (IPatient) The patient to return.
	 */
	public IPatient getPatient() {
		// Returns null rather than failing when no controller is set.
		if (controller == null)
			return null;
		return controller.getPatient();
	}

	/**
	 * Set a new controller to this control.
	 * 
	 * @param controller
	 *            (IPatientController) The controller to set.
	 */
	public void setController(final IPatientController controller) {
		// Listeners look up the controller on each event, so replacing it redirects all later
		// edits to the new controller.
		this.controller = controller;
	}

	/**
	 * @return the professionnalSearch
	 */
	public ProfessionnalSearchComposite getProfessionnalSearch() {
		return professionnalSearch;
	}

	/**
	 * @param professionnalSearch
	 *            the professionnalSearch to set
	 */
	public void setProfessionnalSearch(final ProfessionnalSearchComposite professionnalSearch) {
		this.professionnalSearch = professionnalSearch;
	}

	/**
	 * Left to subclasses; nothing in this class calls it.
	 */
	public abstract void showDataObject();

	/**
	 * Invoked from both the Enter key listener and the search button listener of the treating
	 * professional field.
	 */
	protected abstract void btnSearchTreatingProfessionnalSelected();

	public MySearchText getTxtTreatingProfessionnal() {
		// Returns the inner search text of the professional widget, not the widget itself.
		return txtTreatingProfessionnal.getSearchText();
	}

	protected IBaseEditor getParentEditor() {
		return parentEditor;
	}
}
