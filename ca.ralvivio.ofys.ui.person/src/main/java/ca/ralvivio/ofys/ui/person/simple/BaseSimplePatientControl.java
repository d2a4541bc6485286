/*
 * Builds an SWT form for a patient's name, birth date, gender, note, record number, insurance
 * number and expiry, treating professional, first contact and address. createMyControl creates the
 * widgets, sets the tab order, attaches the listeners and then lays everything out in rows with a
 * FormLayout. Each edit listener is an EditorModifyListener bound to the parent editor, and its
 * edited callback passes the new value to the IPatientController from getController. Those
 * listeners call getController() with no null check, so setController must run before the user
 * edits a field. Subclasses implement showDataObject and btnSearchTreatingProfessionnalSelected,
 * and the search method runs both on Enter in the professional field and on its search button.
 */
package ca.ralvivio.ofys.ui.person.simple;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.variablereplacer.PatientVariableReplacer;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MySearchText;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.address2.AddressControlCompact;
import ca.ralvivio.ofys.ui.person.patient.ExpCamText;
import ca.ralvivio.ofys.ui.person.patient.NamText;
import ca.ralvivio.ofys.ui.person.patient.PatientRecordNumberText;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalSearchText;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchComposite;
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

/**
 * Fields are protected so subclasses can fill and read them, while the layout, tab order and
 * listener wiring all live here in createMyControl.
 */
public abstract class BaseSimplePatientControl extends Composite implements ISimplePatientControl {
  public static final int STANDARD_TEXT_LIMIT = 100;

  /**
   * Used as both the label text and the placeholder message of the first contact field.
   */
  private static final String CONTACT_1 = Messages.getString("CONTACT") + " 1";

  private static final String TREATING_PROF = Messages.getString("PROF_TX");

  private static final String DOSSIERNAMEXP = Messages.getString("DOSSIERNAMEXP");

  private static final String DDNSEXENOTE = Messages.getString("DDNSEXENOTE");

  /**
   * One label for the whole name row, placed before both the last-name and first-name fields.
   */
  public static final String NAME = Messages.getString("NOM") + "/" + Messages.getString("PRENOM");

  private static final String AUCUN_TROUVE = Messages.getString("AUCUN_CLIENT_TROUVE");

  // Autres
  protected final boolean isAdmin = Application.get().getGlobalInstances().getSession().getUser().isAdmin();
  /**
   * Both flags are read from the session user once, when the instance fields are initialised,
   * which happens before the constructor body runs createMyControl.
   */
  protected final boolean isOnlyAdmin = Application.get().getGlobalInstances().getSession().getUser().isOnlyAdmin();

  /** Le nom du patient. */
  private MyLabel lblLastName;
  protected MyMaskedText txtLastName;

  /** Le prenom du patient. */
  protected MyMaskedText txtFirstName;

  /** La date de naissance du patient. */
  private MyLabel lblBirthDate;
  protected MyCalendarText txtBirthDate;

  /** Le genre du patient. */
  protected MyCombo<XPerson.Gender> cmbGender;

  /** Une note de texte se rapportant au patient. */
  protected TemplateAssistText txtNote;
  /**
   * Created in createMyControl and attached to txtNote, typed on IPatient.
   */
  protected IVariablesReplacer<IPatient> txtNoteVariableReplacer;

  /** Le premier type de contact. */
  private MyLabel lblTypeContact1;
  /**
   * Items are the keys of XContactInformation.TYPES_FORMAT, shown through its values; the
   * selection decides the mask of txtContact1 through setMaskType.
   */
  protected MyCombo<Integer> cmbTypeContact1;

  /** Le premier contact. */
  protected MyMaskedText txtContact1;

  /** Une note se rapportant au premier contact. */
  protected TemplateAssistText txtNoteContact1;

  /**
   * The last row, spanning the full width with no side margin, and the last entry in the tab list.
   */
  protected AddressControlCompact addressControlCompact;

  // On utilise un boolean pour que le focus soit mis seulement la premiere fois
  protected boolean isFirstFocusSet = false;

  // Le label du dossier, affiche en gras
  protected MyLabel lblPatientRecordNumberMoreVisible;
  /**
   * Created hidden, in red, to the right of the record-number label on the top row.
   */
  public MyLabel lblPatientNotFoundText;
  private MyLabel lblTreatingProfessionnal;
  /**
   * Declared as MyMaskedText but built as a PatientRecordNumberText.
   */
  protected MyMaskedText txtPatientRecordNumber;

  protected NamText txtHealthInsuranceNumber;
  protected ExpCamText txtExpirationCAM;

  // Professionnel traitant
  protected ProfessionnalSearchText txtTreatingProfessionnal;

  /**
   * Null until setController is called; getPatient checks for null, the edit listeners do not.
   */
  private IPatientController controller;
  private ProfessionnalSearchComposite professionnalSearch;

  /**
   * Read through getParentEditor by every EditorModifyListener and by AddressControlCompact while
   * the constructor is still running.
   */
  private final IBaseEditor parentEditor;

  /**
   * parentEditor must be assigned before createMyControl, since that method reads it at once.
   * Because createMyControl runs inside this constructor, a subclass override of it runs before
   * that subclass's own field initialisers.
   */
  public BaseSimplePatientControl(final Composite parent, final FormToolkit toolkit, final IBaseEditor parentEditor) {
    super(parent, SWT.NONE);

    this.parentEditor = parentEditor;

    createMyControl(this, toolkit);
  }

  /**
   * parent is the control itself here. The fixed steps are: create the widgets, set the tab list,
   * attach the listeners, set the layout data, and last adapt the composite to the toolkit.
   */
  protected void createMyControl(final Composite parent, final FormToolkit toolkit) {
    System.out.println("BaseSimplePatientControl");

    this.lblLastName = new MyLabel(parent, NAME, SWT.NONE, toolkit);
    this.txtLastName = new MyMaskedText(parent, SWT.NONE, toolkit);
    this.txtLastName.setMessage(Messages.getString("NOM"));
    this.txtLastName.setMask(MyMasks.standardText);
    this.txtLastName.setValidStyle(6);

    this.txtFirstName = new MyMaskedText(parent, SWT.NONE, toolkit);
    this.txtFirstName.setMessage(Messages.getString("PRENOM"));
    this.txtFirstName.setMask(MyMasks.standardText);
    this.txtFirstName.setValidStyle(6);

    this.lblBirthDate = new MyLabel(parent, DDNSEXENOTE, SWT.NONE, toolkit);
    this.txtBirthDate = new MyCalendarText(parent, toolkit);

    this.cmbGender = new MyCombo<>(parent, SWT.READ_ONLY, toolkit);
    // Offers every Gender constant, with INCONNU preselected, so the read-only combo always has a
    // selection.
    this.cmbGender.setItems(Arrays.asList(XPerson.Gender.values()));
    this.cmbGender.setDefaultSelection(XPerson.Gender.INCONNU);
    this.cmbGender.setAutoComplete(true);

    this.txtNoteVariableReplacer = new PatientVariableReplacer();
    this.txtNote = new TemplateAssistText(parent, SWT.WRAP | SWT.V_SCROLL, toolkit);
    this.txtNote.setVariablesReplacer(this.txtNoteVariableReplacer);
    this.txtNote.setType(XCompletionProposalType.PERSON_NOTE);

    final String base = Messages.getString("DOSSIER") + ".";
    this.lblPatientRecordNumberMoreVisible = new MyLabel(parent, base, SWT.NONE, toolkit);
    // The text without any suffix is also kept as widget data under the key "base", where code
    // holding this label can read it back after its text changes.
    this.lblPatientRecordNumberMoreVisible.setData("base", base);
    this.lblPatientRecordNumberMoreVisible.setFont(1, 1);

    this.lblPatientNotFoundText = new MyLabel(parent, AUCUN_TROUVE, SWT.NONE, toolkit);
    this.lblPatientNotFoundText.setFont(1, 1);
    final Color red = ResourceGetter.getColor(255, 0, 0);
    ResourceGetter.linkResourceWithWidgetLife(red, this.lblPatientNotFoundText.getControl());
    this.lblPatientNotFoundText.setForeground(red);
    this.lblPatientNotFoundText.setVisible(false);

    final MyLabel lblPatientRecordNumber = new MyLabel(parent, DOSSIERNAMEXP, SWT.NONE, toolkit);
    this.txtPatientRecordNumber = new PatientRecordNumberText(parent, toolkit);
    this.txtPatientRecordNumber.setMessage(Messages.getString("DOSSIER"));

    this.txtHealthInsuranceNumber = new NamText(parent, SWT.NONE, toolkit);
    this.txtHealthInsuranceNumber.setMessage(Messages.getString("NAM"));

    this.txtExpirationCAM = new ExpCamText(parent, SWT.NONE, toolkit);
    this.txtExpirationCAM.setValidStyle(10);
    this.txtExpirationCAM.setMessage(Messages.getString("PatientListPreference.EXP_CAM"));

    this.lblTreatingProfessionnal = new MyLabel(parent, TREATING_PROF, SWT.NONE, toolkit);
    // The default Enter handling is turned off here; the key listener added below gives Enter its
    // own behaviour.
    this.txtTreatingProfessionnal = new ProfessionnalSearchText(parent, MySearchText.NO_DEFAULT_CR_LISTENER, toolkit);
    this.txtTreatingProfessionnal.setSpecialSearchCase(-1);

    this.lblTypeContact1 = new MyLabel(parent, CONTACT_1, SWT.NONE, toolkit);

    // Maps a contact type code to its display text; because the combo's items are the key set of
    // the same map, every item has a label.
    final ProviderAR<Integer, String> contactTypeLabelProvider = new ProviderAR<Integer, String>() {
      @Override
      public String get(final Integer type) {
        return XContactInformation.TYPES_FORMAT.get(type);
      }
    };
    this.cmbTypeContact1 = new MyCombo<>(parent, SWT.READ_ONLY, toolkit);
    this.cmbTypeContact1.setLabelProvider(contactTypeLabelProvider);
    this.cmbTypeContact1.setItems(XContactInformation.TYPES_FORMAT.keySet());
    this.txtContact1 = new MyMaskedText(parent, SWT.NONE, toolkit);
    this.txtContact1.setMessage(CONTACT_1);
    this.txtContact1.setMask(MyMasks.standardTextLower);

    this.txtNoteContact1 = new TemplateAssistText(parent, SWT.NONE, toolkit);
    this.txtNoteContact1.setType(XCompletionProposalType.CONTACT_INFORMATION_NOTE);

    this.addressControlCompact = new AddressControlCompact(parent, toolkit, getParentEditor());

    // Only the listed controls take part in Tab traversal, so the labels are skipped. Any new
    // input control must be added here or Tab will pass it by.
    parent.setTabList(new Control[] {
        this.txtLastName.getControl(), this.txtFirstName.getControl(),
        this.txtBirthDate.getControl(), this.cmbGender.getControl(),
        this.txtNote.getControl(),
        this.txtPatientRecordNumber.getControl(),
        this.txtHealthInsuranceNumber.getControl(), this.txtExpirationCAM.getControl(),
        this.txtTreatingProfessionnal.getControl(), this.cmbTypeContact1.getControl(),
        this.txtContact1.getControl(),
        this.txtNoteContact1.getControl(),
        this.addressControlCompact
    });

    // Enter in the search text starts the same search as the search button, which makes up for the
    // turned-off default listener.
    this.txtTreatingProfessionnal.getMyText().addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(final KeyEvent e) {
        if(e.character == SWT.CR) {
          btnSearchTreatingProfessionnalSelected();
        }
      }
    });

    this.txtPatientRecordNumber.addModifyListener(new EditorModifyListener(getParentEditor()){
      @Override
      public void edited(final Event e) {
        getController().setPatientRecordNumber(BaseSimplePatientControl.this.txtPatientRecordNumber.getText());
      }
    });

    this.txtHealthInsuranceNumber.addModifyListener(new EditorModifyListener(getParentEditor()){
      @Override
      public void edited(final Event e) {
        // Spaces and hyphens are removed before the value is stored, so "ABCD 1234-5678" reaches
        // the controller as "ABCD12345678".
        getController().setHealthInsuranceNumber(BaseSimplePatientControl.this.txtHealthInsuranceNumber.getText().replaceAll("[ -]", ""));
      }
    });

    this.txtExpirationCAM.addModifyListener(new EditorModifyListener(getParentEditor()){
      @Override
      public void edited(final Event e) {
        getController().setExpirationCAM(BaseSimplePatientControl.this.txtExpirationCAM.getText());
      }
    });

    this.txtTreatingProfessionnal.getBtnSearch().addSelectionListener(new EditorModifyListener(getParentEditor()){
      @Override
      public void edited(final Event e) {
        btnSearchTreatingProfessionnalSelected();
      }
    });

    // On a search response, e.data holds the chosen XBaseProfessionnal or null, and null clears
    // the controller's professional id. Focus passes through the search text and ends on the
    // contact-type combo, which is the next tab stop.
    this.txtTreatingProfessionnal.addSearchTextListener(new EditorModifyListener(getParentEditor(), EditorModifyListener.ResponseReceived){
      @Override
      public void edited(final Event e) {
        final XBaseProfessionnal prof = (XBaseProfessionnal) e.data;
        getController().setTreatingProfessionnal(prof == null ? null : prof.getId());
        BaseSimplePatientControl.this.txtTreatingProfessionnal.setFocus();
        BaseSimplePatientControl.this.cmbTypeContact1.setFocus();
      }
    });

    this.txtLastName.addModifyListener(new EditorModifyListener(getParentEditor()){
      @Override
      public void edited(final Event e) {
        getController().setLastName(BaseSimplePatientControl.this.txtLastName.getText());
      }
    });

    this.txtFirstName.addModifyListener(new EditorModifyListener(getParentEditor()){
      @Override
      public void edited(final Event e) {
        getController().setFirstName(BaseSimplePatientControl.this.txtFirstName.getText());
      }
    });

    this.txtBirthDate.addDateListener(new EditorModifyListener(getParentEditor(), EditorModifyListener.DateChanged){
      @Override
      public void edited(final Event e) {
        // The DateChanged event carries the LocalDate in e.data, so it is cast directly.
        getController().setBirthDate((LocalDate) e.data);
      }
    });

    this.cmbGender.addListener(SWT.Selection, new EditorModifyListener(getParentEditor()){
      @Override
      public void edited(final Event e) {
        // The controller receives the enum's id, not the constant itself.
        getController().setGender(BaseSimplePatientControl.this.cmbGender.getSelection().id);
      }
    });

    this.txtNote.getStyledText().addModifyListener(new EditorModifyListener(getParentEditor()){
      @Override
      public void edited(final Event e) {
        // Notes are capped at 32671 characters, so pasting 40000 keeps the first 32671. If setText
        // fires this listener again, that second pass finds exactly 32671 characters and only
        // forwards the text.
        if(BaseSimplePatientControl.this.txtNote.getText().length() > 32671) {
          BaseSimplePatientControl.this.txtNote.setText(BaseSimplePatientControl.this.txtNote.getText().substring(0, 32671));
        }
        getController().setNote(BaseSimplePatientControl.this.txtNote.getText());
      }
    });

    this.cmbTypeContact1.addListener(SWT.Selection, new EditorModifyListener(getParentEditor()){
      @Override
      public void edited(final Event e) {
        // The mask is switched before the type is sent, so the field already matches the new type
        // when the controller sees it.
        setMaskType();
        getController().setFirstContactInformationType(BaseSimplePatientControl.this.cmbTypeContact1.getSelection());
      }
    });

    this.txtContact1.addModifyListener(new EditorModifyListener(getParentEditor()){
      @Override
      public void edited(final Event e) {
        getController().setFirstContactInformation(BaseSimplePatientControl.this.txtContact1.getText());
      }
    });

    this.txtContact1.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(final FocusEvent event) {
        // With a phone type selected and exactly 7 characters typed, the session's default
        // regional code is put in front of the text through setRawText. A local 7-digit number
        // thus becomes regional code plus those 7 digits.
        if(XContactInformation.CONTACT_PHONE_TYPES.contains(BaseSimplePatientControl.this.cmbTypeContact1.getSelection())
        && (BaseSimplePatientControl.this.txtContact1.getText().length() == 7)) {
          BaseSimplePatientControl.this.txtContact1.setRawText(Application.get().getGlobalInstances().getSession().getClientPreferences().getDefaultRegionalCode() + BaseSimplePatientControl.this.txtContact1.getText());
        }

        // This runs after the prefix step, so a prefixed value is never blank here. A blank field
        // deletes the first contact only when a patient is loaded.
        if((BaseSimplePatientControl.this.txtContact1.getText().trim().length() == 0)
        && (getPatient() != null)) {
          getController().deleteFirstContact();
        }
      }
    });

    this.txtNoteContact1.getStyledText().addModifyListener(new EditorModifyListener(getParentEditor()){
      @Override
      public void edited(final Event e) {
        getController().setFirstContactInformationNote(BaseSimplePatientControl.this.txtNoteContact1.getText());
      }
    });

    // Layout
    final FormLayout layout = new FormLayout();
    // With this spacing, a control attached to another sits 2 pixels past that control's edge.
    layout.marginHeight = 2;
    layout.spacing = 2;
    parent.setLayout(layout);

    // labelOffset is the vertical gap from the row above: 4 on Mac or Linux, 2 elsewhere.
    // labelOffsetCbo has the same value but is used only for the combos.
    final int labelOffset = LibPlugin.ON_MAC_OR_LINUX ? 4 : 2;
    final int labelOffsetCbo = labelOffset;
    // Labels run from x=5 to x=120. Fields attach to the right edge of lblLastName, so they all
    // start at the same column.
    final int LL = 5;
    final int LR = 120;
    int top = 0;
    FormData data = new FormData();
    // The top row splits into the bold record label on the left half and the not-found label
    // filling the rest.
    data.top = new FormAttachment(top, 10);
    data.left = new FormAttachment(0, LL);
    data.right = new FormAttachment(50);
    this.lblPatientRecordNumberMoreVisible.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(top, 10);
    data.left = new FormAttachment(this.lblPatientRecordNumberMoreVisible.getControl());
    data.right = new FormAttachment(100);
    this.lblPatientNotFoundText.setLayoutData(data);

    // 1er ligne : nom/prenom/date naiss/genre
    data = new FormData();
    data.top = new FormAttachment(this.lblPatientRecordNumberMoreVisible.getControl(), labelOffset);
    data.left = new FormAttachment(0, LL);
    data.right = new FormAttachment(0, LR);
    this.lblLastName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblPatientRecordNumberMoreVisible.getControl(), labelOffset);
    data.left = new FormAttachment(this.lblLastName.getControl());
    // The last name runs to 65% of the width and the first name starts at 66%, which leaves a
    // small gap between them.
    data.right = new FormAttachment(65);
    this.txtLastName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblPatientRecordNumberMoreVisible.getControl(), labelOffset);
    data.left = new FormAttachment(66);
    data.right = new FormAttachment(100);
    this.txtFirstName.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblLastName.getControl(), labelOffset);
    data.left = new FormAttachment(0, LL);
    data.right = new FormAttachment(0, LR);
    this.lblBirthDate.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblLastName.getControl(), labelOffset);
    data.left = new FormAttachment(this.lblLastName.getControl());
    data.right = new FormAttachment(49);
    this.txtBirthDate.getControl().setLayoutData(data);

    data = new FormData();
    // Gender hangs below the last-name field rather than the label, using the combo offset, and
    // sits between the birth date (ending at 49%) and 66%.
    data.top = new FormAttachment(this.txtLastName.getControl(), labelOffsetCbo);
    data.left = new FormAttachment(this.txtBirthDate.getControl(), 2);
    data.right = new FormAttachment(66);
    this.cmbGender.getControl().setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblLastName.getControl(), labelOffset);
    data.left = new FormAttachment(this.cmbGender.getControl(), 2);
    // The note is 250 pixels wide, right of gender, and its bottom is pinned to the bottom of
    // txtExpirationCAM, so it spans the birth-date and record rows.
    data.width = 250;
    data.bottom = new FormAttachment(this.txtExpirationCAM.getControl(), 0, SWT.BOTTOM);
    this.txtNote.getControl().setLayoutData(data);

    // 2em ligne : dossier, nam, exp cam
    data = new FormData();
    data.top = new FormAttachment(this.lblBirthDate.getControl(), labelOffset);
    data.left = new FormAttachment(0, LL);
    data.right = new FormAttachment(0, LR);
    lblPatientRecordNumber.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblBirthDate.getControl(), labelOffset);
    data.left = new FormAttachment(this.lblLastName.getControl());
    data.right = new FormAttachment(30);
    this.txtPatientRecordNumber.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblBirthDate.getControl(), labelOffset);
    data.left = new FormAttachment(this.txtPatientRecordNumber.getControl());
    data.right = new FormAttachment(55);
    this.txtHealthInsuranceNumber.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.lblBirthDate.getControl(), labelOffset);
    data.left = new FormAttachment(this.txtHealthInsuranceNumber.getControl());
    // The expiry field ends 2 pixels past gender's right side, so it lines up under gender and
    // stays left of the note.
    data.right = new FormAttachment(this.cmbGender.getControl(), 2, SWT.RIGHT);
    this.txtExpirationCAM.setLayoutData(data);

    // 3em ligne : professionnel traitant
    data = new FormData();
    data.top = new FormAttachment(lblPatientRecordNumber.getControl(), labelOffset);
    data.left = new FormAttachment(0, LL);
    data.right = new FormAttachment(0, LR);
    this.lblTreatingProfessionnal.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblPatientRecordNumber.getControl(), labelOffset);
    data.left = new FormAttachment(this.lblLastName.getControl());
    data.right = new FormAttachment(100);
    // The professional search fills from the field column to the right edge, below the record row.
    this.txtTreatingProfessionnal.setLayoutData(data);

    // 4em ligne: contact information
    data = new FormData();
    data.top = new FormAttachment(this.txtTreatingProfessionnal.getControl(), labelOffset);
    data.left = new FormAttachment(0, LL);
    data.right = new FormAttachment(0, LR);
    this.lblTypeContact1.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.txtTreatingProfessionnal.getControl(), labelOffsetCbo);
    data.left = new FormAttachment(this.lblLastName.getControl());
    // The contact type has a fixed width of 150 and the contact field 200; the contact note fills
    // the rest, with its bottom aligned to the contact field.
    data.width = 150;
    this.cmbTypeContact1.getControl().setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.txtTreatingProfessionnal.getControl(), labelOffset);
    data.left = new FormAttachment(this.cmbTypeContact1.getControl());
    data.width = 200;
    this.txtContact1.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(this.txtTreatingProfessionnal.getControl(), labelOffset);
    data.left = new FormAttachment(this.txtContact1.getControl());
    data.right = new FormAttachment(100);
    data.bottom = new FormAttachment(this.txtContact1.getControl(), 0, SWT.BOTTOM);

    this.txtNoteContact1.getControl().setLayoutData(data);

    // 5em ligne: adresse
    data = new FormData();
    // The address is placed below the contact label, not the contact field, and uses the full
    // width.
    data.top = new FormAttachment(this.lblTypeContact1.getControl(), labelOffset);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    this.addressControlCompact.setLayoutData(data);

    // Adapting comes last, after every child exists and has its layout data.
    toolkit.adapt(this);
  }

  /**
   * Applies the mask for whatever contact type is selected in the combo right now.
   */
  protected void setMaskType() {
    setMaskType(this.cmbTypeContact1.getSelection());
  }

  /**
   * Phone types get the phone-number mask and style 10. Any other type, or null, falls back to
   * lowercase text with style 0.
   */
  protected void setMaskType(final Integer typeContact1) {
    if(typeContact1 != null && XContactInformation.CONTACT_PHONE_TYPES.contains(typeContact1)) {
      this.txtContact1.setValidStyle(10);
      this.txtContact1.setMask(MyMasks.phoneNumber);
    } else {
      this.txtContact1.setValidStyle(0);
      this.txtContact1.setMask(MyMasks.standardTextLower);
    }
  }

  /**
   * Only the first call moves focus to the last name; later calls do nothing, so focus is not
   * pulled back each time.
   */
  public void setFocusToFirst() {
    if(!this.isFirstFocusSet){
      this.txtLastName.setFocus();
      this.isFirstFocusSet = true;
    }
  }

  public IPatientController getController() {
    return this.controller;
  }

  @Override
  public IPatient getPatient() {
    // Returns null when no controller has been set yet.
    return this.controller == null ? null : this.controller.getPatient();
  }

  @Override
  public void setController(final IPatientController controller) {
    this.controller = controller;
  }

  public ProfessionnalSearchComposite getProfessionnalSearch() {
    return this.professionnalSearch;
  }

  @Override
  public void setProfessionnalSearch(final ProfessionnalSearchComposite professionnalSearch) {
    this.professionnalSearch = professionnalSearch;
  }

  /**
   * Returns the inner search text, not the ProfessionnalSearchText wrapper.
   */
  @Override
  public MySearchText getTxtTreatingProfessionnal() {
    return this.txtTreatingProfessionnal.getSearchText();
  }

  /**
   * Subclasses fill the fields from the current data.
   */
  @Override
  public abstract void showDataObject();

  /**
   * Called both by the Enter key in the professional field and by its search button.
   */
  protected abstract void btnSearchTreatingProfessionnalSelected();

  protected IBaseEditor getParentEditor() {
    return this.parentEditor;
  }
}
