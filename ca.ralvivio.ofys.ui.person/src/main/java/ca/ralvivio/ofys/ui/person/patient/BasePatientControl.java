/*
 * Builds the patient details part of a patient editor. It has labelled inputs for the record
 * number, health insurance number, card expiry, the verification and activity dates, spouse,
 * parents and tutor, treating professional, appointment message, custody terms, two check boxes
 * and a three-way authorization choice. Construction creates every widget, wires the listeners,
 * sets the tab order and then positions everything with a FormLayout. The listeners that record
 * edits fetch the XPatient from the parent PatientMultiEditor at the moment they fire and write
 * the value into it, so that patient is the state all controls share. Subclasses decide how the
 * treating professional search runs and how the current patient is shown.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.variablereplacer.PatientVariableReplacer;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.QuickProposalEdition;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalSearchText;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Subclasses must implement btnSearchTreatingProfessionnalSelected, which both the Enter key in
 * the professional field and its search button reach, and also showCurrentPatient. The input
 * widgets are protected so subclasses can fill and read them, while the labels stay private.
 */
public abstract class BasePatientControl extends Composite {
	/**
	 * Maximum length of the appointment message. It is set as the styled text's input limit and is
	 * checked again in that field's modify listener.
	 */
	public static final int STANDARD_TEXT_LIMIT = 100;
	private MyLabel lblPatientRecordNumber;
	protected MyMaskedText txtPatientRecordNumber;
	private MyLabel lblHealthInsuranceNumber;
	protected NamText txtHealthInsuranceNumber;
	protected MyButton btnValidNam;
	private MyLabel lblTreatingProfessionnal;
	protected ProfessionnalSearchText txtTreatingProfessionnal;
	protected MyLabel lblMessageAppointment;
	protected TemplateAssistText txtMessageAppointment;
	/**
	 * Held in a field so code outside createMyControl can reach the same replacer instance that
	 * the appointment text uses for variable substitution.
	 */
	protected IVariablesReplacer<IPatient> txtMessageAppointmentVariableReplacer;
	private MyLabel lblLastVerificationDate;
	protected MyCalendarText txtLastVerificationDate;
	private MyLabel lblLastActivityDate;
	protected MyCalendarText txtLastActivityDate;
	private MyLabel lblExpirationCAM;
	protected MyMaskedText txtExpirationCAM;
	private MyButton cmdEditCompletionProposal;

	private MyLabel lblSpouseName;

	protected MyMaskedText txtSpouseName;

	private MyLabel lblFatherName;

	protected MyMaskedText txtFatherName;

	/**
	 * Links an existing patient record as father, while txtFatherName above it holds a typed name.
	 * The mother and tutor search fields follow the same pattern.
	 */
	protected PatientSearchText txtFather;

	private MyLabel lblMotherName;

	protected MyMaskedText txtMotherName;

	protected PatientSearchText txtMother;

	private MyLabel lblTutor;

	protected MyMaskedText txtTutorName;

	protected PatientSearchText txtTutor;

	protected MyButton chkIsSensible;

	protected MyButton chkIsScanned;

	private MyLabel lblCustodyTerms;

	protected MyText txtCustodyTerms;

	/**
	 * The three radio buttons that follow map to null, true and false in setSofyAuthorized.
	 */
	protected MyButton btnSofyAuthorizedUndefined;

	protected MyButton btnSofyAuthorizedTrue;

	protected MyButton btnSofyAuthorizedFalse;

	/**
	 * Source of the patient that the editing listeners write into. It is passed to each
	 * EditorModifyListener when that listener is created, so it must be set before createMyControl
	 * runs.
	 */
	private PatientMultiEditor parentEditor;

	protected FormToolkit toolkit;

	/**
	 * Read once from the session user while the instance is built. The read happens after the
	 * Composite super constructor and before the constructor body, so a later change of user or
	 * rights is not reflected here.
	 */
	protected final boolean isAdmin = Application.get().getGlobalInstances().getSession().getUser().isAdmin();
	protected final boolean isOnlyAdmin = Application.get().getGlobalInstances().getSession().getUser().isOnlyAdmin();

	/**
	 * Create the composite.
	 *
	 * @param parent
	 * @param toolkit
	 */
	public BasePatientControl(final Composite parent, final FormToolkit toolkit, final PatientMultiEditor parentEditor) {
		super(parent, SWT.NONE);

		// Assigned before createMyControl because that method passes getParentEditor() to every
		// EditorModifyListener it builds; calling it earlier would hand them null.
		this.parentEditor = parentEditor;
		this.toolkit = toolkit;
		// Runs inside the constructor, so a subclass override executes before the subclass's own
		// field initializers have run.
		this.createMyControl(this, toolkit);
	}

	/**
	 * Creates the widgets on parent, then attaches listeners, sets the tab list and finally the
	 * layout data. The FormData block refers to controls regardless of when they were created, so
	 * every widget must exist before it runs.
	 */
	public void createMyControl(final Composite parent, final FormToolkit toolkit) {
		final FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		// Spacing is the default gap FormLayout leaves between edges attached to one another; both
		// margins are 5 px as well.
		layout.spacing = 5;
		parent.setLayout(layout);

		this.lblPatientRecordNumber = new MyLabel(parent, Messages.getString("NO_DOSSIER"), SWT.NONE, toolkit);
		this.txtPatientRecordNumber = new PatientRecordNumberText(parent, toolkit);

		this.lblHealthInsuranceNumber = new MyLabel(parent, Messages.getString("NUMERO_ASS_MALADIE"), SWT.NONE,
				toolkit);
		this.txtHealthInsuranceNumber = new NamText(parent, SWT.NONE, toolkit);
		this.btnValidNam = new MyButton(parent, Messages.getString("VALIDER"), SWT.PUSH, toolkit);

		this.btnValidNam.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The patient is fetched at click time, so validation sees the object the other
				// listeners have been filling.
				PatientUtil.valid(BasePatientControl.this.getParentEditor().getPatient(), true);
			}
		});

		this.lblExpirationCAM = new MyLabel(parent, Messages.getString("EXPIRATION_CAM"), SWT.NONE, toolkit);
		this.txtExpirationCAM = new ExpCamText(parent, SWT.NONE, toolkit);

		this.lblLastVerificationDate = new MyLabel(parent, Messages.getString("DATE_DERNIERE_VERIFICATION"),
				SWT.NONE, toolkit);

		this.txtLastVerificationDate = new MyCalendarText(parent, toolkit);

		this.lblLastActivityDate = new MyLabel(parent, Messages.getString("DATE_DERNIERE_ACTIVITE"), SWT.NONE,
				toolkit);

		this.txtLastActivityDate = new MyCalendarText(parent, toolkit);

		this.lblSpouseName = new MyLabel(parent, Messages.getString("NOM_CONJOINT"), SWT.NONE, toolkit);
		this.txtSpouseName = new MyMaskedText(parent, SWT.NONE, toolkit);
		this.txtSpouseName.setMask(new MyMask('!', 100));

		this.lblMotherName = new MyLabel(parent, Messages.getString("NOM_MERE"), SWT.NONE, toolkit);
		this.txtMotherName = new MyMaskedText(parent, SWT.NONE, toolkit);
		this.txtMotherName.setMask(new MyMask('!', 100));

		// When the search field is cleared (a null data object), this also drops the mother link
		// and motherId. It does so only when a mother is set, so showing a patient without a
		// mother writes nothing into it.
		this.txtMother = new PatientSearchText(parent, 73728, toolkit, null) {
			@Override
			public void setDataObject(final IDataObject dataObject) {
				super.setDataObject(dataObject);
				if (dataObject == null && BasePatientControl.this.getParentEditor().getPatient().getMother() != null) {
					BasePatientControl.this.getParentEditor().getPatient().setMother(null);
					BasePatientControl.this.getParentEditor().getPatient().setMotherId(null);
				}
			}
		};

		this.lblFatherName = new MyLabel(parent, Messages.getString("NOM_PERE"), SWT.NONE, toolkit);
		this.txtFatherName = new MyMaskedText(parent, SWT.NONE, toolkit);
		this.txtFatherName.setMask(new MyMask('!', 100));
		// Same clearing rule as txtMother, applied to the father link and fatherId.
		this.txtFather = new PatientSearchText(parent, 73728, toolkit, null) {
			@Override
			public void setDataObject(final IDataObject dataObject) {
				super.setDataObject(dataObject);
				if (dataObject == null && BasePatientControl.this.getParentEditor().getPatient().getFather() != null) {
					BasePatientControl.this.getParentEditor().getPatient().setFather(null);
					BasePatientControl.this.getParentEditor().getPatient().setFatherId(null);
				}
			}
		};

		this.lblTutor = new MyLabel(parent, Messages.getString("NOM_DU_TUTEUR"), SWT.NONE, toolkit);
		this.txtTutorName = new MyMaskedText(parent, SWT.NONE, toolkit);
		this.txtTutorName.setMask(new MyMask('!', 100));
		// Same clearing rule as txtMother, applied to the tutor link and tutorId.
		this.txtTutor = new PatientSearchText(parent, 73728, toolkit, null) {
			@Override
			public void setDataObject(final IDataObject dataObject) {
				super.setDataObject(dataObject);
				if (dataObject == null && BasePatientControl.this.getParentEditor().getPatient().getTutor() != null) {
					BasePatientControl.this.getParentEditor().getPatient().setTutor(null);
					BasePatientControl.this.getParentEditor().getPatient().setTutorId(null);
				}
			}
		};

		this.lblTreatingProfessionnal = new MyLabel(parent, Messages.getString("PROFESSIONNEL_TRAITANT"), SWT.NONE,
				toolkit);
		this.txtTreatingProfessionnal = new ProfessionnalSearchText(parent, SWT.NONE, toolkit, null);
		this.txtTreatingProfessionnal.setSpecialSearchCase(0);

		this.lblMessageAppointment = new MyLabel(parent, Messages.getString("MESSAGE_RENDEZVOUS"), SWT.NONE,
				toolkit);
		// The replacer and the type give the template text its variable substitution and the
		// completion proposals of the patient appointment message kind. The styled text limit
		// stops typing beyond STANDARD_TEXT_LIMIT characters.
		this.txtMessageAppointmentVariableReplacer = (IVariablesReplacer) new PatientVariableReplacer();
		this.txtMessageAppointment = new TemplateAssistText(parent, SWT.WRAP, this.toolkit);
		this.txtMessageAppointment.setVariablesReplacer(this.txtMessageAppointmentVariableReplacer);
		this.txtMessageAppointment.setType(XCompletionProposalType.PATIENT_APPOINTMENT_MESSAGE);
		this.txtMessageAppointment.getStyledText().setTextLimit(STANDARD_TEXT_LIMIT);
		// Opens the proposal editor for the appointment message text; its listener is attached
		// below.
		this.cmdEditCompletionProposal = new MyButton(parent, Messages.getString("EDITION"), SWT.PUSH, toolkit);

		this.chkIsSensible = new MyButton(parent, Messages.getString("EST_SENSIBLE"), SWT.CHECK, toolkit);

		// Visible only when the global instances grant the sensible patient right. Its selection
		// listener is attached either way.
		this.chkIsSensible.setVisible(Application.get().getGlobalInstances().hasRight(XRight.SENSIBLE_PATIENT));

		this.chkIsScanned = new MyButton(parent, Messages.getString("DOSSIER_NUMERISE"), SWT.CHECK, toolkit);

		this.lblCustodyTerms = new MyLabel(parent, Messages.getString("MODALITES_DE_GARDE_DUN_ENFANT"), SWT.NONE,
				toolkit);

		this.txtCustodyTerms = new MyText(parent, toolkit, SWT.MULTI);

		// Holds the three authorization radio buttons. SWT radio buttons with the same parent are
		// mutually exclusive, so at most one choice shows as selected.
		final FontAwareGroup grpSofyAuthorized = new FontAwareGroup(parent, toolkit);
		grpSofyAuthorized.setText(Messages.getString("PATIENT_AUTORISATION_SOFY"));

		final FillLayout grpSofyAuthorizedLayout = new FillLayout(SWT.HORIZONTAL);
		grpSofyAuthorizedLayout.spacing = 5;
		grpSofyAuthorizedLayout.marginHeight = 5;
		grpSofyAuthorizedLayout.marginWidth = 5;
		grpSofyAuthorized.setLayout(grpSofyAuthorizedLayout);

		// Labels are lowercased and then capitalized, so a message "SOME TEXT" is shown as "Some
		// text".
		this.btnSofyAuthorizedTrue = new MyButton(grpSofyAuthorized, StringUtils
				.capitalize(Messages.getString("OUI").toLowerCase()), SWT.RADIO, this.toolkit);
		this.btnSofyAuthorizedFalse = new MyButton(grpSofyAuthorized, StringUtils
				.capitalize(Messages.getString("NON").toLowerCase()), SWT.RADIO, this.toolkit);
		this.btnSofyAuthorizedUndefined = new MyButton(grpSofyAuthorized, StringUtils
				.capitalize(Messages.getString("NONDEFINI").toLowerCase()), SWT.RADIO, this.toolkit);

		// Each radio writes its own value. Undefined stores null, which keeps it distinct from an
		// explicit false.
		this.btnSofyAuthorizedFalse.addSelectionListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BasePatientControl.this.getParentEditor().getPatient().setSofyAuthorized(false);
			}
		});

		this.btnSofyAuthorizedTrue.addSelectionListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BasePatientControl.this.getParentEditor().getPatient().setSofyAuthorized(true);
			}
		});

		this.btnSofyAuthorizedUndefined.addSelectionListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BasePatientControl.this.getParentEditor().getPatient().setSofyAuthorized(null);
			}
		});

		// Enter in the professional field runs the subclass search, the same action as the search
		// button wired further down.
		this.txtTreatingProfessionnal.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				if (e.character == SWT.CR) {
					BasePatientControl.this.btnSearchTreatingProfessionnalSelected();
				}
			}
		});

		// Copies the spouse name to the patient on every change, untrimmed.
		this.txtSpouseName.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BasePatientControl.this.getParentEditor().getPatient()
						.setSpouseName(BasePatientControl.this.txtSpouseName.getText());
			}
		});
		// Typing a father name unlinks any father record, so the patient keeps the free-text name
		// rather than a record it may no longer match. Only setFather(null) is called here, and
		// the page is not redisplayed.
		this.txtFatherName.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				final XPatient patient = BasePatientControl.this.getParentEditor().getPatient();
				patient.setFatherName(BasePatientControl.this.txtFatherName.getText());
				if (patient.getFather() != null) {
					patient.setFather(null);
				}
			}
		});
		// e.data holds the chosen record, or null when the search is cleared. A clear drops both
		// the father name and the link.
		this.txtFather.addSearchTextListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				if (e.data == null) {
					BasePatientControl.this.getParentEditor().getPatient().setFatherName(null);
					BasePatientControl.this.getParentEditor().getPatient().setFather(null);
				} else {
					// The selection is converted with PatientUtil.getXPatient before its id is
					// compared with the edited patient's ids.
					final XPatient patient = PatientUtil.getXPatient(e.data);

					// Prohibition to use the current patient
					if (!patient.getId().equals(BasePatientControl.this.getParentEditor().getPatient().getId())) {
						// Prohibition of mutual
						if (!patient.getId().equals(BasePatientControl.this.getParentEditor().getPatient().getFatherId())) {

							// A new father is stored through the setters, together with his name
							// and health insurance number copied from the chosen record.
							BasePatientControl.this.getParentEditor().getPatient().setFather(patient);
							BasePatientControl.this.getParentEditor().getPatient()
									.setFatherName(patient.getName());
							BasePatientControl.this.getParentEditor().getPatient()
									.setFatherHin(patient.getHealthInsuranceNumber());
						} else {
							// When the chosen record's id already equals fatherId, the object,
							// name and number are written straight to the fields without calling
							// the setters.
							BasePatientControl.this.getParentEditor().getPatient().father = patient;
							BasePatientControl.this.getParentEditor().getPatient().fatherName = patient.getName();
							BasePatientControl.this.getParentEditor().getPatient().fatherHin = patient
									.getHealthInsuranceNumber();
						}
					}
				}
				// Runs after every branch, including the one where the current patient itself was
				// picked and nothing was stored, and asks the editor to show its active page
				// again.
				BasePatientControl.this.getParentEditor()
						.showDataObject(BasePatientControl.this.getParentEditor().getActivePage());
			}
		});
		// Typing a mother name unlinks any mother record. Unlike the father and tutor name
		// listeners, this one also redisplays the active page, but only when it actually removed a
		// link.
		this.txtMotherName.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				final XPatient patient = BasePatientControl.this.getParentEditor().getPatient();
				patient.setMotherName(BasePatientControl.this.txtMotherName.getText());
				if (patient.getMother() != null) {
					patient.setMother(null);
					BasePatientControl.this.getParentEditor()
							.showDataObject(BasePatientControl.this.getParentEditor().getActivePage());
				}
			}
		});
		// Same flow as the father search. A clear empties the name and link, the patient itself is
		// refused, and a new mother goes through the setters. When the id already equals motherId,
		// the fields are written directly. The page is then redisplayed.
		this.txtMother.addSearchTextListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				if (e.data == null) {
					BasePatientControl.this.getParentEditor().getPatient().setMotherName(null);
					BasePatientControl.this.getParentEditor().getPatient().setMother(null);
				} else {
					final XPatient patient = PatientUtil.getXPatient(e.data);

					// Prohibition to use the current patient
					if (!patient.getId().equals(BasePatientControl.this.getParentEditor().getPatient().getId())) {
						// Prohibition of mutual
						if (!patient.getId().equals(BasePatientControl.this.getParentEditor().getPatient().getMotherId())) {
							BasePatientControl.this.getParentEditor().getPatient().setMother(patient);
							BasePatientControl.this.getParentEditor().getPatient()
									.setMotherName(patient.getName());
							BasePatientControl.this.getParentEditor().getPatient()
									.setMotherHin(patient.getHealthInsuranceNumber());
						} else {
							BasePatientControl.this.getParentEditor().getPatient().mother = patient;
							BasePatientControl.this.getParentEditor().getPatient().motherName = patient.getName();
							BasePatientControl.this.getParentEditor().getPatient().motherHin = patient
									.getHealthInsuranceNumber();
						}
					}
				}
				BasePatientControl.this.getParentEditor()
						.showDataObject(BasePatientControl.this.getParentEditor().getActivePage());

			}
		});
		// Typing a tutor name unlinks any tutor record, without redisplaying the page.
		this.txtTutorName.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				final XPatient patient = BasePatientControl.this.getParentEditor().getPatient();
				patient.setTutorName(BasePatientControl.this.txtTutorName.getText());
				if (patient.getTutor() != null) {
					patient.setTutor(null);
				}
			}
		});
		// Same flow as the father search, except that only the tutor's name is copied alongside
		// the record; no health insurance number is stored.
		this.txtTutor.addSearchTextListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				if (e.data == null) {
					BasePatientControl.this.getParentEditor().getPatient().setTutorName(null);
					BasePatientControl.this.getParentEditor().getPatient().setTutor(null);
				} else {
					final XPatient patient = PatientUtil.getXPatient(e.data);

					// Prohibition to use the current patient
					if (!patient.getId().equals(BasePatientControl.this.getParentEditor().getPatient().getId())) {
						// Prohibition of mutuality
						if (!patient.getId().equals(BasePatientControl.this.getParentEditor().getPatient().getTutorId())) {
							BasePatientControl.this.getParentEditor().getPatient().setTutor(patient);
							BasePatientControl.this.getParentEditor().getPatient()
									.setTutorName(patient.getName());
						} else {
							BasePatientControl.this.getParentEditor().getPatient().tutor = patient;
							BasePatientControl.this.getParentEditor().getPatient().tutorName = patient.getName();
						}
					}
				}
				BasePatientControl.this.getParentEditor()
						.showDataObject(BasePatientControl.this.getParentEditor().getActivePage());
			}
		});

		// Copies the record number text to the patient on every change.
		this.txtPatientRecordNumber.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BasePatientControl.this.getParentEditor().getPatient()
						.setPatientRecordNumber(BasePatientControl.this.txtPatientRecordNumber.getText());
			}
		});
		// Spaces and hyphens are removed before storing, so "AB 12-34" is saved as "AB1234". The
		// widget keeps showing what was typed.
		this.txtHealthInsuranceNumber.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {

				String text = BasePatientControl.this.txtHealthInsuranceNumber.getText();
				if (text != null) {
					text = text.replaceAll("[ -]", "");
				}

				BasePatientControl.this.getParentEditor().getPatient().setHealthInsuranceNumber(text);
			}
		});
		this.txtMessageAppointment.getStyledText().addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// Text longer than STANDARD_TEXT_LIMIT is cut to its first STANDARD_TEXT_LIMIT - 1
				// characters, so 101 characters become 99. The patient then receives whatever the
				// field holds.
				if (BasePatientControl.this.txtMessageAppointment.getText().length() > STANDARD_TEXT_LIMIT) {
					BasePatientControl.this.txtMessageAppointment.setText(BasePatientControl.this.txtMessageAppointment
							.getText().substring(0, STANDARD_TEXT_LIMIT - 1));
				}
				BasePatientControl.this.getParentEditor().getPatient()
						.setMessageAppointment(BasePatientControl.this.txtMessageAppointment.getText());
			}
		});

		this.txtCustodyTerms.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// Stored trimmed, so leading and trailing spaces and line breaks around the
				// custody terms are dropped. The widget keeps its raw text.
				BasePatientControl.this.getParentEditor().getPatient()
						.setCustodyTerms(BasePatientControl.this.txtCustodyTerms.getText().trim());
			}
		});

		// Date listeners use the DateChanged variant and receive the new LocalDate in e.data,
		// which is stored as is. The cast fails if e.data holds any other type.
		this.txtLastVerificationDate.addDateListener(new EditorModifyListener(this.getParentEditor(), EditorModifyListener.DateChanged) {
			@Override
			public void edited(final Event e) {
				BasePatientControl.this.getParentEditor().getPatient().setLastVerificationDate((LocalDate) e.data);
			}
		});

		this.txtLastActivityDate.addDateListener(new EditorModifyListener(this.getParentEditor(), EditorModifyListener.DateChanged) {
			@Override
			public void edited(final Event e) {
				BasePatientControl.this.getParentEditor().getPatient().setLastActivityDate((LocalDate) e.data);
			}
		});

		// The card expiration is stored as the raw masked text, not parsed into a date.
		this.txtExpirationCAM.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BasePatientControl.this.getParentEditor().getPatient()
						.setExpirationCAM(BasePatientControl.this.txtExpirationCAM.getText());
			}
		});

		// The search button triggers the same subclass search as the Enter key.
		this.txtTreatingProfessionnal.getBtnSearch().addSelectionListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BasePatientControl.this.btnSearchTreatingProfessionnalSelected();
			}
		});

		this.txtTreatingProfessionnal.addSearchTextListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// Only the professional's id is stored, or null when the field is cleared. The
				// cast requires e.data to be an XBaseProfessionnal or null.
				final XBaseProfessionnal prof = (XBaseProfessionnal) e.data;
				BasePatientControl.this.getParentEditor().getPatient()
						.setTreatingProfessionnal(prof == null ? null : prof.getId());
			}
		});

		// A plain SelectionAdapter, so unlike the EditorModifyListener instances it takes no
		// parent editor.
		this.cmdEditCompletionProposal.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				QuickProposalEdition.editProposal(BasePatientControl.this.txtMessageAppointment);
			}
		});

		this.chkIsSensible.addSelectionListener(new EditorModifyListener(this.getParentEditor()) {

			@Override
			public void edited(final Event event) {
				// Copies the check box state on each selection.
				BasePatientControl.this.getParentEditor().getPatient()
						.setIsSensible(BasePatientControl.this.chkIsSensible.getSelection());
			}

		});

		this.chkIsScanned.addSelectionListener(new EditorModifyListener(this.getParentEditor()) {

			@Override
			public void edited(final Event event) {
				BasePatientControl.this.getParentEditor().getPatient().setIsScanned(BasePatientControl.this.chkIsScanned.getSelection());
			}
		});

		// The tab list covers only the text inputs, so buttons, check boxes, the relative search
		// fields and the radio group are left out of keyboard tab order.
		this.setTabulationList();

		// Numeric attachments are percentages of the composite's width. For example, in an area
		// about 1000 px wide, FormAttachment(25) puts an edge near 250 px. The top row holds the
		// record number (0 to 15%), the health insurance number (25 to 45%), the validate button
		// and the card expiry (up to 65%).
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		this.lblPatientRecordNumber.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPatientRecordNumber.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(15);
		this.txtPatientRecordNumber.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(25);
		this.lblHealthInsuranceNumber.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblHealthInsuranceNumber.getControl());
		data.left = new FormAttachment(25);
		data.right = new FormAttachment(45);
		this.txtHealthInsuranceNumber.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblHealthInsuranceNumber.getControl());
		data.left = new FormAttachment(this.txtHealthInsuranceNumber.getControl());
		// The button's bottom is aligned with the insurance number field's bottom, so both sit on
		// one line.
		data.bottom = new FormAttachment(this.txtHealthInsuranceNumber.getControl(), 0, SWT.BOTTOM);
		this.btnValidNam.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(this.btnValidNam.getControl());
		this.lblExpirationCAM.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblExpirationCAM.getControl());
		data.left = new FormAttachment(this.btnValidNam.getControl());
		data.right = new FormAttachment(65);
		this.txtExpirationCAM.setLayoutData(data);

		data = new FormData();
		// The relatives row hangs under txtLastActivityDate, whose position is set further down.
		// FormLayout resolves attachments at layout time, so the order of these calls does not
		// matter.
		data.top = new FormAttachment(this.txtLastActivityDate.getControl());
		data.left = new FormAttachment(0);
		this.lblSpouseName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblSpouseName.getControl());
		data.left = new FormAttachment(0);
		// Ends 5 px short of 25% so the spouse field stays clear of the mother column, which
		// starts there.
		data.right = new FormAttachment(25, -5);
		this.txtSpouseName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtLastActivityDate.getControl());
		data.left = new FormAttachment(25);
		this.lblMotherName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblMotherName.getControl());
		data.left = new FormAttachment(25);
		// The mother column's right edge follows the insurance number field's right edge, which is
		// at 45%.
		data.right = new FormAttachment(this.txtHealthInsuranceNumber.getControl(), 0, SWT.RIGHT);
		this.txtMotherName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtMotherName.getControl());
		data.left = new FormAttachment(25);
		data.right = new FormAttachment(this.txtHealthInsuranceNumber.getControl(), 0, SWT.RIGHT);
		this.txtMother.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtLastActivityDate.getControl());
		// The father column starts 5 px after the mother search field and ends at 68%. The tutor
		// column starts 5 px after 68% and ends at 90%.
		data.left = new FormAttachment(this.txtMother.getControl(), 5);
		this.lblFatherName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblFatherName.getControl());
		data.left = new FormAttachment(this.txtMother.getControl(), 5);
		data.right = new FormAttachment(68);
		this.txtFatherName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtFatherName.getControl());
		data.left = new FormAttachment(this.txtMother.getControl(), 5);
		data.right = new FormAttachment(68);
		this.txtFather.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtLastActivityDate.getControl());
		data.left = new FormAttachment(68, 5);
		this.lblTutor.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblTutor.getControl());
		data.left = new FormAttachment(68, 5);
		data.right = new FormAttachment(90);
		this.txtTutorName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtTutorName.getControl());
		data.left = new FormAttachment(68, 5);
		data.right = new FormAttachment(90);
		this.txtTutor.setLayoutData(data);

		data = new FormData();
		// The treating professional row starts below the mother search field, which ends the
		// relatives block.
		data.top = new FormAttachment(this.txtMother.getControl());
		data.left = new FormAttachment(0, 0);
		this.lblTreatingProfessionnal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblTreatingProfessionnal.getControl());
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(50);
		this.txtTreatingProfessionnal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtTreatingProfessionnal.getControl());
		data.left = new FormAttachment(0);
		this.lblMessageAppointment.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblMessageAppointment.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(80);
		// A fixed 30 px height. The custody terms field below uses the same height and the same
		// 80% right edge.
		data.height = 30;
		this.txtMessageAppointment.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtMessageAppointment.getControl());
		data.left = new FormAttachment(0);
		this.lblCustodyTerms.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblCustodyTerms.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(80);
		data.height = 30;
		this.txtCustodyTerms.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtCustodyTerms.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(80);
		this.chkIsScanned.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.chkIsScanned.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(80);
		this.chkIsSensible.getControl().setLayoutData(data);

		data = new FormData();
		// The authorization group sits 5 px below the sensible check box, which comes after the
		// scanned one, at the bottom of the form.
		data.top = new FormAttachment(this.chkIsSensible.getControl(), 5);
		data.left = new FormAttachment(0);
		grpSofyAuthorized.setLayoutData(data);

		data = new FormData();
		// The dates row sits directly under the record number field, which is why the relatives
		// row attaches to the activity date.
		data.top = new FormAttachment(this.txtPatientRecordNumber.getControl());
		data.left = new FormAttachment(0);
		this.lblLastVerificationDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblLastVerificationDate.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(15);
		this.txtLastVerificationDate.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtPatientRecordNumber.getControl());
		data.left = new FormAttachment(25);
		this.lblLastActivityDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblLastActivityDate.getControl());
		data.left = new FormAttachment(25);
		data.right = new FormAttachment(40);
		this.txtLastActivityDate.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblMessageAppointment.getControl());
		data.left = new FormAttachment(this.txtMessageAppointment.getControl());
		// The edit button sits right of the message text and under its label, at a fixed 70 px
		// width.
		data.width = 70;
		this.cmdEditCompletionProposal.setLayoutData(data);

		// Adapting comes after all children exist and gives this composite the toolkit's look.
		toolkit.adapt(this);
	}

	private void setTabulationList() {
		// Order: record number, insurance number, card expiry, the two dates, spouse, mother,
		// father and tutor names, professional, message and custody terms.
		final List<Control> listTabControls = new ArrayList<>();
		listTabControls.add(this.txtPatientRecordNumber.getControl());

		listTabControls.add(this.txtHealthInsuranceNumber.getControl());
		listTabControls.add(this.txtExpirationCAM.getControl());
		listTabControls.add(this.txtLastVerificationDate.getControl());
		listTabControls.add(this.txtLastActivityDate.getControl());

		listTabControls.add(this.txtSpouseName.getControl());

		listTabControls.add(this.txtMotherName.getControl());

		listTabControls.add(this.txtFatherName.getControl());

		listTabControls.add(this.txtTutorName.getControl());

		listTabControls.add(this.txtTreatingProfessionnal.getControl());
		listTabControls.add(this.txtMessageAppointment.getControl());
		listTabControls.add(this.txtCustodyTerms.getControl());

		// Copied into an array because setTabList takes Control[].
		final Control[] list = new Control[listTabControls.size()];

		listTabControls.toArray(list);
		this.setTabList(list);
	}

	/**
	 * Called by the Enter key in the professional field and by its search button; the subclass
	 * defines what the search does.
	 */
	protected abstract void btnSearchTreatingProfessionnalSelected();

	/**
	 * Declared for subclasses to implement; nothing in this class calls it.
	 */
	public abstract void showCurrentPatient();

	/**
	 * @return the parentEditor
	 */
	public PatientMultiEditor getParentEditor() {
		// The listeners call this when they fire instead of caching the patient, so they write
		// into whichever patient the editor holds at that moment.
		return this.parentEditor;
	}
}
