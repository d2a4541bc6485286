/*
 * Builds a patient search panel with a record-number field, some professional filters and a
 * collapsible section of extra filters, followed by a results table. search checks the inputs and
 * sends one findPatient request through PatientAccessorClient with a JobCallback. The callback
 * passes the rows to searchResponse, which rebuilds the table columns on the UI thread, fills any
 * linked patient list or report, and sets the status message. Column order, visibility and width
 * come from stored preferences, and each column resize is saved back. Selecting a row opens the
 * patient editor or loads a simple patient for a linked control, while the site combo follows the
 * context site through a property listener.
 */
package ca.ralvivio.ofys.ui.person.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListText;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.BooleanFilterCombo;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.DataObjectListAdapter;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumn;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnChoiceElement;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnPreferenceLoader;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnPreferenceLoader.ColumnOrderAndShow;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.controls.util.IDialogSettings3;
import ca.ralvivio.ofys.ui.controls.util.MyDialogSettings;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.IPatientList;
import ca.ralvivio.ofys.ui.person.IPatientReport;
import ca.ralvivio.ofys.ui.person.PersonMultiEditorFactory;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteCombo;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteComboASearchAdapter;
import ca.ralvivio.ofys.ui.person.simple.ISimplePatientControl;
import ca.ralvivio.ofys.ui.person.simple.PatientController;
import ca.ralvivio.ofys.ui.site.ContextSiteProvider;
import ca.ralvivio.ofys.ui.site.SiteCombo;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.ofys.ui.site.WorkSiteCombo;
import ca.ralvivio.util1.ClosureA;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Uses inherited state such as tblSearch, tableColumns, parent, putFocusInResultField and
 * inLastUsed. simpleSearchMode is read only while createMyControl lays out the controls, so
 * setSimpleSearchMode has to run before the controls are built to have any effect.
 */
public class PatientSearchComposite extends BaseSearchComposite {

  /**
   * Used for every caught failure here: search, column setup, editor opening and simple-patient
   * loading.
   */
  private static final Logger logger = Logger.getLogger(PatientSearchComposite.class.getName());

  /**
   * Key under which column name, active flag, position and width are saved; getPreferencesKeys
   * returns it for saveWidthPref.
   */
  public static final String PREFERENCES_COLUMN_KEY = "PatientSearchComposite.columns_preferences";

  private static final String NOMPRENOMNO_DE_DOSSIER = Messages.getString("NOMPRENOMNO_DE_DOSSIER");
  private static final String STAY_HERE = Messages.getString("PatientSearchView.STAY_HERE");
  private static final String KEEP_CURSOR_HERE = Messages.getString("PatientSearchView.KEEP_CURSOR_HERE");

  private static final String MIN_4LETTTERS_2LETTERS = Messages.getString("SearchPtMin4lettersMin2");

  /**
   * Label and text field for the main query; search applies the length rules to this text.
   */
  protected MyLabel lblNameDossier;
  protected MyMaskedText txtNameDossier;

  /**
   * Checkbox that, when set, sends the appointments-to-move flag and also lifts the name length
   * rule in search.
   */
  private MyButton btnRdvsToMove;

  protected MyLabel lblTelephone;
  protected MyMaskedText txtTelephone;

  protected MyLabel lblDate;
  protected MyMaskedText txtDate;

	/**
	 * Note filter; any non-blank text here lifts the name length rule in search.
	 */
	protected MyLabel lblNote;
	protected MyMaskedText txtNote;

	protected FontAwareSection secPlus;

  /**
   * When checked, search sets putFocusInResultField to false, so searchResponse puts the caret
   * back in the name field and selects its text.
   */
  private MyButton btnKeepFocus;
  /**
   * btnInMyPatient and btnInIntervenant are created only for MD_OMNIPRATICIEN or MD_SPECIALISTE
   * session professionals; otherwise they stay null and the two professional combos are built
   * instead. search tests which pair is non-null.
   */
  private MyButton btnInMyPatient;
  private MyButton btnInIntervenant;
  /**
   * Created lazily in createMyControl; holds the btnInMyPatient state keyed by the session
   * professional's id.
   */
  private MyDialogSettings patientSearchInfo;

  private MyButton btnFilterBySite;
  private MyLabel lblProfessionnal;
  private ProfessionalBySiteCombo cmbProfessionnal;
  private MyLabel lblDispensateur;
  private ProfessionalBySiteCombo cmbDispensateur;
  protected MyLabel lblSite;
  private SiteCombo siteCombo;
  private ContextSiteProvider contextSiteProvider;
  

  /**
   * Column choices from the latest createTableColumns, in build order; saveWidthPref walks this
   * array to write preferences.
   */
  private SearchColumnChoiceElement[] columnChoice;

  /**
   * Columns whose saved show flag is FALSE. They are built active and turned inactive at the end
   * of searchResponse, after the table has been loaded.
   */
  private ArrayList<SearchColumnChoiceElement> sccesToInactive;

  protected BooleanFilterCombo cmbDeleted;

  /**
   * Hides the filter-by-site checkbox and the extra-filter section when true.
   */
  private boolean simpleSearchMode;

  /**
   * Moves siteCombo to the context site when the provider fires. It is registered in
   * setContextSiteProvider and removed when parent is disposed.
   */
  private IPropertyListener contextSiteListener;
  
  public PatientSearchComposite(final Composite parent, final FormToolkit toolkit, final int style) {
    super(parent, toolkit, style, true);
  }

  public PatientSearchComposite(final Composite parent, final int style) {
    super(parent, style, true);
  }

  public PatientSearchComposite(final Composite parent, final FormToolkit toolkit, final int style, final boolean applySoundHelper) {
    super(parent, toolkit, style, applySoundHelper);
  }

  public PatientSearchComposite(final Composite parent, final int style, final boolean applySoundHelper) {
    super(parent, style, applySoundHelper);
  }

  /**
   * Makes the composite visible before focusing, so the focus request goes to a shown field.
   */
  public void setFocus() {
    setVisible(true);
    txtNameDossier.setFocus();
  }

  /**
   * Sets the template flag, the column auto-adjust and the template type before calling the base
   * implementation, so they are already in place when it runs.
   */
  @Override
  public void createMyPartControl(final Composite theParent, final FormToolkit toolkit, final int style) {
    isWithTemplateTool = true;
    setUiAutoColumnAdjust(false);
    templateType = XCompletionProposalType.PATIENT_SEARCH;
    super.createMyPartControl(theParent, toolkit, style);
  }

  /**
   * Builds every control, sets up the listeners and lays them out in a FormLayout. It ends by
   * restoring the btnInMyPatient state and adding a copy key on the results table.
   */
  protected void createMyControl(Composite parent, FormToolkit toolkit) {
    // The guard keeps an existing settings object when this method runs again.
    if (patientSearchInfo == null) {
      patientSearchInfo = new MyDialogSettings(".patientSearch.xml", "patientSearch");
    }
    setViewSelectInactive();

    setIsWithButtonNew(true);

    FormLayout layout = new FormLayout();
    layout.marginBottom = 0;
    layout.marginHeight = 0;
    layout.marginWidth = 5;
    layout.spacing = 0;
    parent.setLayout(layout);
    FormData data;

    secPlus = new FontAwareSection(parent, 2050, toolkit);
    toolkit.createCompositeSeparator(secPlus);
    secPlus.setText(Messages.getString("RAFFINER"));

    Composite compPlus = toolkit.createComposite(secPlus);
    compPlus.setLayout(new FormLayout());

    secPlus.setClient(compPlus);

    // True only when a session professional exists and its type is MD_OMNIPRATICIEN or
    // MD_SPECIALISTE. This choice decides between the two checkboxes and the two professional
    // combos below.
    boolean isProf = PersonUiPlugin.getDefault().getSessionProfessionnal() != null &&
        (XProfessionnalType.MD_OMNIPRATICIEN.equals(PersonUiPlugin.getDefault().getSessionProfessionnal().professionalType) ||
            XProfessionnalType.MD_SPECIALISTE.equals(PersonUiPlugin.getDefault().getSessionProfessionnal().professionalType));

    lblNameDossier = new MyLabel(parent, NOMPRENOMNO_DE_DOSSIER, SWT.NONE, toolkit);
    lblNameDossier.setToolTipText(NOMPRENOMNO_DE_DOSSIER);

    txtNameDossier = new MyMaskedText(parent, SWT.NONE, toolkit);
    txtNameDossier.setMask(MyMasks.standardText);
    txtNameDossier.setMessage(NOMPRENOMNO_DE_DOSSIER);
    txtNameDossier.addKeyListener(enterCtrlEnterListener);
    txtNameDossier.setToolTipText(ENTER_CTRL_ENTER_TOOLTIP);
    // Registering under a name hands the control to the base class's search-control handling; each
    // filter below is registered the same way.
    addSearchControl("txtNameDossier", txtNameDossier);
    ControlDecorator.decorateWithHelp(txtNameDossier.getControl(), Messages.getString("AIDE_RECHERCHE_PATIENT"));

    btnKeepFocus = new MyButton(parent, STAY_HERE, SWT.CHECK, toolkit);
    btnKeepFocus.setToolTipText(KEEP_CURSOR_HERE);

    // The checkbox is always created so the layout can anchor to it. It is wired, restored from
    // settings and registered only when there is more than one work site.
    btnFilterBySite = new MyButton(parent, Messages.getString("FILTER_LES_PATIENTS_PAR_SITE"), SWT.CHECK, toolkit);

    if (moreThanOneSite()) {
      final IDialogSettings3 settings = ControlsPlugin.getDefault().getSettings();
      // On first use the key is missing, so it is written as false and the box starts unchecked;
      // later sessions reuse the stored value.
      if (settings.hasKey("patient_search_site_filter_on")) {
        btnFilterBySite.setSelection(settings.getBoolean("patient_search_site_filter_on"));
      } else {
        settings.put("patient_search_site_filter_on", false);
        btnFilterBySite.setSelection(false);
      }
      btnFilterBySite.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(final SelectionEvent e) {
          // Saves the new state right away, so setContextSiteProvider and the next session read
          // the same flag.
          settings.put("patient_search_site_filter_on", btnFilterBySite.getSelection());
          if (btnFilterBySite.getSelection()) {
            // Checking the box keeps any site already chosen and fills in the context site only
            // when none is selected; unchecking clears the combo.
            if (siteCombo.getSelection() == null) {
              siteCombo.select(contextSiteProvider.getContextSite());
            }
          } else {
            siteCombo.selectNone();
          }
        }
      });
      addSearchControl("btnFilterBySite", btnFilterBySite);
    }
    lblSite = new MyLabel(compPlus, Messages.getString("LE_PATIENT_APPARTIENT_AU_SITE"), SWT.NONE, toolkit);
    siteCombo = new WorkSiteCombo(compPlus, 65544, toolkit);
    // Reacts only to property id 1 and only while this composite is alive. It also does nothing
    // unless there is more than one site and the filter box is checked.
    contextSiteListener = new IPropertyListener() {
      @Override
      public void propertyChanged(int propertyId) {
        if (propertyId == 1) {
          if (!PatientSearchComposite.this.isDisposed()) {
            if (moreThanOneSite()) {
              if (btnFilterBySite.getSelection()) {
                siteCombo.select(contextSiteProvider.getContextSite());
              }
            }
          }
        }
      }
    };
    // Uses the inherited parent field. Removing the listener on dispose keeps
    // PropertyListenerManager from calling back into disposed widgets.
    this.parent.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        PropertyListenerManager.removeListener(contextSiteListener);
      }
    });
    
    // These stay null when isProf is true; the listeners added further down are attached only
    // under !isProf, which matches.
    MyButton btnDeleteProf = null;
    MyButton btnDeleteDisp = null;
    if (isProf) {
      btnInMyPatient = new MyButton(parent, Messages.getString("RECHERCHER_PARMI_MES_PATIENTS"), SWT.CHECK, toolkit);
      addSearchControl("btnInMyPatient", btnInMyPatient);
      btnInIntervenant = new MyButton(parent, Messages.getString("RECHERCHER_PARMI_INTERVENANTS"), SWT.CHECK, toolkit);
      addSearchControl("btnInIntervenant", btnInIntervenant);
    } else {
      lblProfessionnal = new MyLabel(parent, Messages.getString("PROF_"), SWT.LEFT, toolkit);
      cmbProfessionnal = new ProfessionalBySiteCombo(parent, 65544, toolkit);
      // Both combos are filled and then cleared, so no professional filter applies until the user
      // chooses one.
      cmbProfessionnal.fill();
      addSearchControl("cmbProfessionnal", cmbProfessionnal, new ProfessionalBySiteComboASearchAdapter(
          cmbProfessionnal));
      btnDeleteProf = new MyButton(parent, null, SWT.PUSH, toolkit);
      btnDeleteProf.setImage(ResourceGetter.getImage("images/delete_edit.gif"));

      lblDispensateur = new MyLabel(parent, Messages.getString("DISP_"), SWT.LEFT, toolkit);
      cmbDispensateur = new ProfessionalBySiteCombo(parent, 65544, toolkit);
      cmbDispensateur.fill();
      addSearchControl("cmbDispensateur", cmbDispensateur, new ProfessionalBySiteComboASearchAdapter(cmbDispensateur));
      btnDeleteDisp = new MyButton(parent, null, SWT.PUSH, toolkit);
      btnDeleteDisp.setImage(ResourceGetter.getImage("images/delete_edit.gif"));

      cmbProfessionnal.selectNone();
      cmbDispensateur.selectNone();
    }

    lblDate = new MyLabel(compPlus, Messages.getString("DATE_ACTIVITE"), SWT.NONE, toolkit);
    txtDate = new MyMaskedText(compPlus, SWT.NONE, toolkit);
    // search and getDates expect this text to be 8 or 16 characters that parse as yyyyMMdd.
    txtDate.setMask(new MyMask("9999-99-99;9999-99-99"));
    txtDate.addKeyListener(enterCtrlEnterListener);
    txtDate.setToolTipText(Messages.getString("FORMAT_99999999_OU_9999999999999999"));
    addSearchControl("txtDate", txtDate);

    lblTelephone = new MyLabel(compPlus, Messages.getString("CONTACT"), SWT.NONE, toolkit);
    txtTelephone = new MyMaskedText(compPlus, SWT.NONE, toolkit);
    txtTelephone.addKeyListener(enterCtrlEnterListener);
    txtTelephone.setToolTipText(ENTER_CTRL_ENTER_TOOLTIP);
    addSearchControl("txtTelephone", txtTelephone);

    lblNote = new MyLabel(compPlus, Messages.getString("LA_NOTE_CONTIENT"), SWT.NONE, toolkit);
    txtNote = new MyMaskedText(compPlus, SWT.NONE, toolkit);
    txtNote.setMask(new MyMask(MyMask.toLength('!', 40)));
    txtNote.addKeyListener(enterCtrlEnterListener);
    txtNote.setToolTipText(ENTER_CTRL_ENTER_TOOLTIP);
    addSearchControl("txtNote", txtNote);

    // Must come after contextSiteListener and siteCombo exist, because it registers that listener
    // and may select a site in the combo.
    setContextSiteProvider(SitePlugin.getDefault());
    // The adapter is built from siteCombo.getItems() as they are at this point.
    addSearchControl("siteCombo", siteCombo, new DataObjectListAdapter(siteCombo.getItems()));

    btnRdvsToMove = new MyButton(compPlus, StringUtils.capitalize((Messages.getString("RENDEZVOUS") + " " + Messages.getString("A_DEPLACER")).toLowerCase()),
        SWT.CHECK, toolkit);
    btnRdvsToMove.setToolTipText(Messages.getString("A_DEPLACER_TTT"));
    addSearchControl("btnRdvsToMove", btnRdvsToMove);

    final MyLabel lblDeleted = new MyLabel(compPlus, Messages.getString("DESACTIVEE") + " : ", SWT.NONE, toolkit);
    cmbDeleted = new BooleanFilterCombo(compPlus, toolkit);
    addSearchControl("cmbDeleted", cmbDeleted);

    // Un numéro de 7 caractères reçoit le code régional par défaut à la perte du focus
    txtTelephone.addFocusListener(new FocusListener() {

      @Override
      public void focusGained(FocusEvent e) {
      }

      @Override
      public void focusLost(FocusEvent e) {
        // Any other length is left as typed.
        if (txtTelephone.getText().length() == 7)
          txtTelephone.setText(Application.get().getGlobalInstances()
              .getSession().getClientPreferences()
              .getDefaultRegionalCode()
              + txtTelephone.getText());
      }

    });

    // Each delete button clears only its own combo; the search re-runs only when the user asks for
    // it.
    if (!isProf) {
      btnDeleteProf.addSelectionListener(new SelectionListener() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          cmbProfessionnal.selectNone();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
      });
      btnDeleteDisp.addSelectionListener(new SelectionListener() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          cmbDispensateur.selectNone();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }
      });
    }

    data = new FormData();
    data.top = new FormAttachment(0, 2);
    data.left = new FormAttachment(0, 2);
    // Height 0 collapses the label, so txtNameDossier sits at the top and its message text takes
    // the label's place.
    data.height = 0;
    lblNameDossier.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblNameDossier.getControl(), 3);
    data.right = new FormAttachment(100, 0);
    btnKeepFocus.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblNameDossier.getControl(), 1);
    data.left = new FormAttachment(0, 2);
    // The right edge stops 18 pixels short of btnKeepFocus, which is pinned to the right border.
    data.right = new FormAttachment(btnKeepFocus.getControl(), -18);
    txtNameDossier.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(txtNameDossier.getControl());
    data.left = new FormAttachment(0);
    // With a single work site, or in simple mode, the checkbox is hidden and its height set to 0.
    // The controls attached below it move up into its place.
    boolean visible = (moreThanOneSite() && !simpleSearchMode);
    if (!visible)
      data.height = 0;
    btnFilterBySite.setLayoutData(data);
    btnFilterBySite.setVisible(visible);

    // The extra-filter section is attached under the last control of whichever branch was built:
    // btnInIntervenant, or cmbDispensateur.
    if (isProf) {
      data = new FormData();
      data.top = new FormAttachment(btnFilterBySite.getControl(), 2);
      data.left = new FormAttachment(0);
      btnInMyPatient.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(btnInMyPatient.getControl(), 2);
      data.left = new FormAttachment(0);
      btnInIntervenant.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(btnInIntervenant.getControl(), 4);
      data.left = new FormAttachment(0);
      data.right = new FormAttachment(100, 0);
      secPlus.setLayoutData(data);
    } else {
      data = new FormData();
      data.top = new FormAttachment(btnFilterBySite.getControl(), 5);
      data.left = new FormAttachment(0);
      lblProfessionnal.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(btnFilterBySite.getControl(), 5);
      data.right = new FormAttachment(100);
      btnDeleteProf.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(btnDeleteProf.getControl(), 0, SWT.TOP);
      data.left = new FormAttachment(lblProfessionnal.getControl());
      data.right = new FormAttachment(btnDeleteProf.getControl());
      data.bottom = new FormAttachment(btnDeleteProf.getControl(), 0, SWT.BOTTOM);
      cmbProfessionnal.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblProfessionnal.getControl(), 5);
      data.left = new FormAttachment(0);
      lblDispensateur.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(lblProfessionnal.getControl(), 5);
      data.right = new FormAttachment(100);
      btnDeleteDisp.setLayoutData(data);

      data = new FormData();

      data.top = new FormAttachment(btnDeleteDisp.getControl(), 0, SWT.TOP);
      // Aligned to the edges of cmbProfessionnal so both combos have the same width whatever the
      // label widths are.
      data.left = new FormAttachment(cmbProfessionnal.getControl(), 0, SWT.LEFT);
      data.right = new FormAttachment(cmbProfessionnal.getControl(), 0, SWT.RIGHT);
      data.bottom = new FormAttachment(btnDeleteDisp.getControl(), 0, SWT.BOTTOM);
      cmbDispensateur.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(cmbDispensateur.getControl(), 4);
      data.left = new FormAttachment(0);
      data.right = new FormAttachment(100, 0);
      secPlus.setLayoutData(data);
    }

    // In simple mode the section's layout is replaced by a top-left anchor and the section is
    // hidden, so it takes up no place below the filters.
    if (simpleSearchMode) {
      data = new FormData();
      data.top = new FormAttachment(0);
      data.left = new FormAttachment(0);
      secPlus.setVisible(false);
      secPlus.setLayoutData(data);
    }
    // The attachments from here on are inside compPlus. Date and contact share a row split near 50
    // percent of the width, and the later rows run to 98 percent.
    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    lblDate.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblDate.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(48);
    txtDate.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(50);
    lblTelephone.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblTelephone.getControl());
    data.left = new FormAttachment(50);
    data.right = new FormAttachment(98);
    txtTelephone.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(txtTelephone.getControl());
    data.left = new FormAttachment(0);
    lblNote.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblNote.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(98);
    txtNote.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(txtNote.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(98);
    lblSite.getControl().setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblSite.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(98);
    siteCombo.getControl().setLayoutData(data);

    data = new FormData();
    // Centring on cmbDeleted lines the label up with the combo, which is itself placed below
    // siteCombo.
    data.top = new FormAttachment(cmbDeleted.getControl(), 0, SWT.CENTER);
    data.left = new FormAttachment(0);
    lblDeleted.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(siteCombo.getControl(), 5);
    data.left = new FormAttachment(lblDeleted.getControl());
    cmbDeleted.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(cmbDeleted.getControl(), 5);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(98);
    btnRdvsToMove.setLayoutData(data);

    // Runs after btnInMyPatient may have been created, so the stored choice can be applied to it.
    getPatientSearchChoice();
  
    tblSearch.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        // The key listener on the results table calls copyPatientRecordNumber when the UI.CTRL
        // check on 'c' passes.
        if (UI.CTRL(e, 'c')) {
          copyPatientRecordNumber();
        }
      }
    });

  }
  
  /**
   * True only when SitePlugin reports two or more work sites; the site filter checkbox and the
   * context-site syncing depend on it.
   */
  protected boolean moreThanOneSite() {
    if (SitePlugin.getDefault().getWorkSites().size() > 1) {
      return true;
    }
    return false;
  }

  /**
   * Stores the id of the first selected row's patient, or null when that row holds no patient, as
   * the global patient copy. It does nothing when no row is selected.
   */
  private void copyPatientRecordNumber() {
    if (tblSearch.getSelection().length > 0) {
      SearchItem item = (SearchItem) tblSearch.getSelection()[0].getData();
      XPatient patient = (XPatient) item.getData();
      Application.get().getGlobalInstances().setPatientCopy(patient == null ? null : patient.getId());
    }
  }

  /**
   * Validates the query, builds the filter values and sends one asynchronous findPatient request.
   * Results, or an empty list on failure, come back through searchResponse.
   */
  protected void search() {
    String message;
    putFocusInResultField = !btnKeepFocus.getSelection();
    boolean isOk = true;
    // The name rules apply only when contact and note are blank and the appointments box is off;
    // any of those alone allows an empty name.
    if (StringUtils.isBlank(txtTelephone.getText()) && StringUtils.isBlank(txtNote.getText())
        && !btnRdvsToMove.getSelection()) {
      String namDos = txtNameDossier.getText().trim().toLowerCase();
      String withoutSpaces = namDos.replace(" ", "");
      // At least 4 non-space characters are needed, and then each space-separated word must have 2
      // or more. For example, "jo smith" gives 7 characters with words of 2 and 5 and passes,
      // while "j smith" fails on "j". A double space creates an empty word and also fails.
      isOk = withoutSpaces.length() > 3;
      if (isOk) {
        String[] queries = namDos.split(" ");
        for (int i=0; i<queries.length; i++) {
          if (queries[i].trim().length() < 2) {
            isOk = false;
            break;
          }
        }
      } else {
        // For shorter input, any digit is enough: "123" passes but "abc" does not.
        isOk = withoutSpaces.matches(".*\\d+.*"); // il contient un digit
      }
    }
    if (isOk) {
      // The table is switched to its loading columns before the request goes out; searchResponse
      // replaces them.
      disposeTableColumns();
      createLoadingTableColumns();
      // -1 is sent when no professional is chosen. For the combo layout the id comes from the
      // selection; for the checkbox layout it is the session professional's id when the box is
      // checked.
      int idProfTx = -1;
      int idAutreDisp = -1;
      if (cmbProfessionnal != null) {
        idProfTx = cmbProfessionnal.getSelection() != null ? cmbProfessionnal.getSelection().getId() : -1;
      } else if (btnInMyPatient != null) {
        idProfTx = btnInMyPatient.getSelection() ? PersonUiPlugin.getDefault().getSessionProfessionnal().getId() : -1;
      }
      if (cmbDispensateur != null) {
        idAutreDisp = cmbDispensateur.getSelection() != null ? cmbDispensateur.getSelection().getId() : -1;
      } else if (btnInIntervenant != null) {
        idAutreDisp = btnInIntervenant.getSelection() ? PersonUiPlugin.getDefault().getSessionProfessionnal().getId() : -1;
      }

      // A linked patient list is emptied before the request, so searchResponse adds only the new
      // results to it.
      if (getReferenceControl() instanceof IPatientList) {
        ((IPatientList) getReferenceControl()).clear();
        myClass = getClass();
      }
      // The sites list is empty or holds the one selected site.
      List<XSite> sites = new ArrayList<XSite>(0);
      final XSite site = siteCombo.getSelection();
      if (site != null)
        sites.add(site);

      // Date errors stop the request and show the status message; nothing is sent to the server.
      IStatus statusLastActivity = validateLastActivity();
      if (statusLastActivity.isOK()) {
        // Always an empty array, so getDatesAsStrings sends an empty string array for this
        // argument.
        LocalDate dateDeRappel[] = {};
        LocalDate dateDerniereActivite[] = getDates(txtDate.getText().trim());
        JobCallback callback = null;
        try {
          callback = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()) {
            @Override
            public void responseReceived(ReturnObject response) {
              searchResponse((XPatientListText[]) response.getObj());
            }

            // The failure goes to the base handler first, then an empty result is pushed so the
            // loading columns are replaced and the no-data message shows.
            @Override
            public void exception(Exception e) {
              super.exception(e);
              searchResponse(new XPatientListText[0]);
            }
          };

          PatientAccessorClient.getInstance().findPatient(Application.get().getGlobalInstances().getSession(), callback, false,
              txtNameDossier.getText().trim().toLowerCase(), null, null, getDatesAsStrings(dateDerniereActivite),
              txtTelephone.getText().trim(), getDatesAsStrings(dateDeRappel), txtNote.getText().trim(),
              inLastUsed, idProfTx, idAutreDisp, btnRdvsToMove.getSelection(), sites, false, cmbDeleted.getSelection());
        } catch (CannotConnectToServerException e1) {
          // A request that failed to start leaves its callback open, so it is killed unless
          // already killed.
          MessageUtil.cannotConnectToServerExceptionMsg();
          if ((callback != null) && (!callback.killed()))
            callback.kill();
        } catch (Exception e1) {
          logger.log(Level.SEVERE, "", e1);
          if ((callback != null) && (!callback.killed()))
            callback.kill();
        }
      } else {
        message = statusLastActivity.getMessage();
        setMessage(message);
      }
    } else {
      // The caret moves to the end of the name text, so the user can keep typing after the
      // message.
      txtNameDossier.setFocus();
      txtNameDossier.setSelection(txtNameDossier.getText().length());
      setMessage(MIN_4LETTTERS_2LETTERS);
    }
  }

  /**
   * Returns OK for an empty field, a valid single date, or a valid ordered pair. Unparsable text
   * gives a not-valid error, and a pair whose first date is not strictly before the second gives
   * an order error, so two equal dates fail.
   */
  private IStatus validateLastActivity() {
    String text = txtDate.getText().trim();
    LocalDate[] temp = getDates(text);
    LocalDate debut = temp[0];
    LocalDate fin = temp[1];
    IStatus status = Status.OK_STATUS;
    if (debut == null) {
      // A start of null with non-empty text covers lengths other than 8 and 16, and an unparsable
      // first half.
      if (text.length() > 0)
        status = new Status(IStatus.Severity.ERROR, Messages.getString("DATES_DE_") + Messages.getString("DERNIERE_ACTIVITE")
            + Messages.getString("_NON_VALIDE"));
    } else if (fin == null) {
      // An end of null is normal for 8 characters. For 16 characters it means the second half did
      // not parse.
      if (text.length() > 8)
        status = new Status(IStatus.Severity.ERROR, Messages.getString("DATES_DE_") + Messages.getString("DERNIERE_ACTIVITE")
            + Messages.getString("_NON_VALIDE"));
    } else if (!debut.before(fin))
      status = new Status(IStatus.Severity.ERROR, Messages.getString("LA_PREMIERE_DATE_DOIT_PRECEDER_LA_DEUXIEME"));
    return status;
  }

  /**
   * Always returns a two-element array. 8 characters fill only the start, 16 characters are split
   * into characters 0 to 7 and 8 to 15, and any other length gives two nulls.
   */
  private LocalDate[] getDates(String text) {
    int length = text.length();
    LocalDate debut = null;
    LocalDate fin = null;
    if (length == 8) {
      debut = getDateFromText(text);
    } else if (length == 16) {
      debut = getDateFromText(text.substring(0, 8));
      fin = getDateFromText(text.substring(8, 16));
    }
    LocalDate[] temp = {debut, fin};
    return temp;
  }

  /**
   * A ParseException becomes null, which validateLastActivity reports as an invalid date.
   */
  private LocalDate getDateFromText(String text) {
    try {
      return LocalDateFormat.parse(text, "yyyyMMdd");
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * Null entries are dropped, so a single start date gives a one-element array and {null, null}
   * gives an empty one.
   */
  private String[] getDatesAsStrings(LocalDate[] dates) {
    ArrayList<String> stringDates = new ArrayList<String>();
    for (LocalDate date : dates) {
      if (date != null) {
        stringDates.add(String.valueOf(LocalDateFormat.format(date, "yyyyMMdd")));
      }
    }
    return stringDates.toArray(new String[stringDates.size()]);
  }

  /**
   * Takes the patient from each row wrapper and passes the array on. A null response passes null,
   * which the overload treats as empty.
   */
  public void searchResponse(XPatientListText[] response) {
    if (response != null) {
      XPatient[] array = new XPatient[response.length];
      for (int i = 0; i < response.length; i++) {
        array[i] = response[i].patient;
      }
      searchResponse(array);
    } else {
      searchResponse((XPatient[]) null);
    }
  }

  /**
   * Runs its body with syncExec, so the caller waits while the table is rebuilt on the UI thread.
   * It does nothing if parent has already been disposed.
   */
  public void searchResponse(final XPatient[] response) {
    final XPatient[] patients = response == null ? new XPatient[0] : response;
    Display.getDefault().syncExec(new Runnable() {
      @Override
      public void run() {
        try {
          if (!parent.isDisposed()) {
            boolean fromPatientListControl = getReferenceControl() instanceof IPatientList;
            IPatientList patientList = null;
            if (fromPatientListControl) {
              patientList = (IPatientList) getReferenceControl();
            }
            boolean fromPatientReportControl = getReferenceControl() instanceof IPatientReport;
            IPatientReport patientReport = null;
            if (fromPatientReportControl) {
              patientReport = (IPatientReport) getReferenceControl();
            }
            disposeTableColumns();
            // Columns are rebuilt only when there are results, so an empty answer leaves the table
            // without columns.
            if (patients.length > 0) {
              createTableColumns();
            }
            SearchItem[] search = new SearchItem[patients == null ? 0 : patients.length];
            int i = 0;
            for (i = 0; i < search.length; i++) {
              XPatient patient = patients[i];
              // Each patient goes to a linked list or report as well as into the table; a report
              // that has been disposed is skipped.
              if (fromPatientListControl) {
                patientList.addPatient(patient);
              }
              if (fromPatientReportControl) {
                if (!patientReport.isDisposed()) {
                  patientReport.addPatient(patient);
                }
              }
              search[i] = newSearchItem(patient);
            }
            // Reaching the return-list length from client preferences shows the too-much-data
            // message instead of the count. For example, with a length of 100 and 100 rows back,
            // the user is told to narrow the search.
            if (Application.get().getGlobalInstances().getSession().getClientPreferences().getReturnListLength() <= i) {
              PatientSearchComposite.this.setMessage(PatientSearchComposite.MSG_TROP_DONNEES);
            } else if (i == 0) {
              PatientSearchComposite.this.setMessage(PatientSearchComposite.MSG_AUCUNES_DONNEES);
              txtNameDossier.setFocus();
            } else {
              PatientSearchComposite.this.setMessage(null);
            }
            loadSearchListInTable(search);
            callbackContainerReferenceControlFromTableItems();
            if (fromPatientListControl) {
              IntroPlugin.getDefault().refreshViews(patientList.getElementToRefresh());
            }
            // putFocusInResultField was set in search from the keep-focus checkbox.
            if (!putFocusInResultField) {
              txtNameDossier.setFocus();
              txtNameDossier.selectAll();
            }
            // The btnInMyPatient state is saved after every completed search, successful or not.
            setPatientSearchChoice();
          }
        } catch (RuntimeException e) {
          logger.log(Level.SEVERE, "", e);
        }
        // Placed outside the try, so hidden columns are turned off even when loading the rows
        // throws.
        if (sccesToInactive != null) {
          for (SearchColumnChoiceElement scce : sccesToInactive) {
            scce.setActive(false);
          }
        }
      }
    });
  }

  /**
   * Builds the table columns in the order returned by loadPreferences, from the key and the
   * defaults below. Names with no matching branch give no column, so stored entries for unknown
   * names are ignored.
   */
  protected void createTableColumns() {
    SearchColumnPreferenceLoader.ColumnOrderAndShow[] defaultPreferences =
        new ColumnOrderAndShow[] {};
    // If a default entry fails to parse, the defaults stay empty and the cause is logged.
    try {
      defaultPreferences =
          new ColumnOrderAndShow[] {
              new ColumnOrderAndShow("ID;false;0;0"),
              new ColumnOrderAndShow("NOM;true;1;175"),
              new ColumnOrderAndShow("NO;true;2;85"),
              new ColumnOrderAndShow("NAM;true;3;115"),
              new ColumnOrderAndShow("DDN;true;4;80"),
              new ColumnOrderAndShow("G;true;5;25"),
              new ColumnOrderAndShow("TEL;true;6;100"),
              new ColumnOrderAndShow("TELNOTE;false;7;60"),
              new ColumnOrderAndShow("PROF;true;8;100"),
              new ColumnOrderAndShow("INSCRIT;true;9;25"),
              new ColumnOrderAndShow("SCANNED;true;10")
          };
    } catch (Exception e1) {
      logger.log(Level.SEVERE, "Unable to init default column for patientSearchComposite.", e1);
    }
    final SearchColumnPreferenceLoader.ColumnOrderAndShow[] loadPreferences =
        SearchColumnPreferenceLoader.loadPreferences(PatientSearchComposite.PREFERENCES_COLUMN_KEY,
            defaultPreferences);

    tblSearch.setLinesVisible(false);
    tblSearch.setHeaderVisible(true);
    tableColumns = new ArrayList<>();
    ArrayList<SearchColumnChoiceElement> scces = new ArrayList<SearchColumnChoiceElement>();
    sccesToInactive = new ArrayList<SearchColumnChoiceElement>();
    int count = 0;
    for (final ColumnOrderAndShow cos : loadPreferences) {
      SearchColumn<XPatient> sc = null;
      if (("ID").equals(cos.name)) {
        // The ID column is built only in debug mode; otherwise it gets no column and no choice
        // element.
        if (Application.get().getGlobalInstances().inDebugMode()) {
          sc = new SearchColumn<XPatient>(tblSearch, "ID") {
            @Override
            public String getText(XPatient e) {
              return String.valueOf(e.getId());
            }
          };
        }
      } else if (("NOM").equals(cos.name)) {
        sc = new SearchColumn<XPatient>(tblSearch, "NOM") {
          @Override
          public String getText(XPatient e) {
            return e.getName();
          }
        };
        // Stores a maxWidth of 150 in the column data for this column.
        sc.getColumn().setData("maxWidth", 150);
      } else if (("DDN").equals(cos.name)) {
        sc = new SearchColumn<XPatient>(tblSearch, "DDN", "DATE DE NAISSANCE") {
          @Override
          public String getText(XPatient e) {
            return LocalDateFormat.nullSafeFormat(e.getBirthDate(), FormatDateProvider.getFormatDate().toString());
          }
        };
      } else if (("G").equals(cos.name)) {
        sc = new SearchColumn<XPatient>(tblSearch, "G", "GENRE") {
          @Override
          public String getText(XPatient e) {
            return e.getGender();
          }
        };
      } else if (("NO").equals(cos.name)) {
        sc = new SearchColumn<XPatient>(tblSearch, "NO", "NO DOSSIER") {
          @Override
          public String getText(XPatient e) {
            return e.getPatientRecordNumber();
          }
        };
      } else if (("NAM").equals(cos.name)) {
        sc = new SearchColumn<XPatient>(tblSearch, "NAM") {
          @Override
          public String getText(XPatient e) {
            return e.getFormatedHealthInsuranceNumber();
          }
        };
      } else if (("PROF").equals(cos.name)) {
        sc = new SearchColumn<XPatient>(tblSearch, "PROF", "PROFESSIONNEL TRAITANT") {
          @Override
          public String getText(XPatient e) {
            XBaseProfessionnal prof = PersonUiPlugin.getDefault().getBaseProfessionnal(e.getTreatingProfessionnal());
            return prof == null ? "" : prof.getName();
          }
        };
      } else if (("INSCRIT").equals(cos.name)) {
        sc = new SearchColumn<XPatient>(tblSearch, "INSCRIT", Messages.getString("B2B")) {
          @Override
          public String getText(XPatient e) {
            XInscriptionStatus s = e.getB2bStatus();
            // Shows a check mark only for INSCRIT_CONFIRME; null and every other status give an
            // empty cell.
            return s != null && s == XInscriptionStatus.INSCRIT_CONFIRME ? "√" : "";
          }
        };
      } else if (("TEL").equals(cos.name)) {
        sc = new SearchColumn<XPatient>(tblSearch, "TEL") {
          @Override
          public String getText(XPatient e) {
            String contact = e.getFirstPhoneNumberContact();
            return contact == null ? "" : contact;
          }
        };
      } else if (("TELNOTE").equals(cos.name)) {
        sc = new SearchColumn<XPatient>(tblSearch, "TELNOTE") {
          @Override
          public String getText(XPatient e) {
            String note = e.getFirstPhoneNumberContactNote();
            return note == null ? "" : note;
          }
        };
      } else if (("SCANNED").equals(cos.name)) {
        sc = new SearchColumn<XPatient>(tblSearch, "SCANNED") {
          @Override
          public String getText(XPatient e) {
            // A null scanned flag counts as not scanned.
            Boolean isScanned = Boolean.TRUE.equals(e.getIsScanned());
            return isScanned ? "√" : "";
          }
        };
      }
      if (sc != null) {
        // A width of -1 or less leaves the column's own width.
        if (cos.width > -1) {
          sc.getColumn().setWidth(cos.width);
        }
        sc.getColumn().addControlListener(new ControlAdapter() {

          @Override
          public void controlResized(ControlEvent e) {
            // The width is written into the shared preference entry before saving, so
            // saveWidthPref sees the new value.
            cos.width = ((TableColumn) e.getSource()).getWidth();
            saveWidthPref(loadPreferences, cos);
          }
        });
        // count grows only for built columns, so original orders run 0, 1, 2 and so on with no
        // gaps even when entries are skipped.
        SearchColumnChoiceElement searchColumnChoiceElement = new SearchColumnChoiceElement(sc, true, count++);
        scces.add(searchColumnChoiceElement);
        tableColumns.add(sc);
        // Only an explicit FALSE hides the column; a null show flag keeps it visible.
        if (Boolean.FALSE.equals(cos.show)) {
          sccesToInactive.add(searchColumnChoiceElement);
        }
      }
    }
    columnChoice = new SearchColumnChoiceElement[tableColumns.size()];
    columnChoice = scces.toArray(columnChoice);

  }

  /**
   * Writes one row per column choice: name, active flag, current position and width. The column
   * whose name matches the resized entry takes its new width before the rows are built.
   */
  protected void saveWidthPref(ColumnOrderAndShow[] coss, ColumnOrderAndShow c) {
    String[][] prefs = new String[columnChoice.length][];
    int[] order = new int[columnChoice.length];
    for (int i = 0; i < columnChoice.length; i++) {
      order[i] = columnChoice[i].getOriginalOrder();
      if (columnChoice[i].getColumnName().equals(c.name)) {
        columnChoice[i].setWidth(c.width);
      }
      prefs[i] =
          new String[] {columnChoice[i].getColumnName(), columnChoice[i].isActive() + "", i + "",
          columnChoice[i].getWidth() + ""};
    }
    SearchColumnPreferenceLoader.savePref(getPreferencesKeys(), prefs);
  }

  /**
   * Opens a new, initialized patient. It uses the multi-window factory when the session's client
   * preferences ask for multiple patient windows, and the single editor otherwise;
   * PartInitException is only logged.
   */
  protected void createNew() {
    try {
      XPatient patient = new XPatient();
      patient.initialize();
      if (Application.get().getGlobalInstances().getSession() != null
          && Application.get().getGlobalInstances().getSession().getClientPreferences() != null
          && Application.get().getGlobalInstances().getSession().getClientPreferences().isMultiplePatientWindows()) {
        PersonMultiEditorFactory.openPatient(patient);
      } else {
        BaseEditor.openEditor(new EditorInput(patient), PatientMultiEditor.class.getName());
      }
    } catch (PartInitException e) {
      logger.log(Level.SEVERE, "", e);
    }
  }

  /**
   * Saves only when there is a session professional with an id and the checkbox exists, that is,
   * only for the professional layout.
   */
  private void setPatientSearchChoice() {
    XBaseProfessionnal professional = PersonUiPlugin.getDefault().getSessionProfessionnal();
    if (professional != null && professional.getId() != null && btnInMyPatient != null) {
      patientSearchInfo.put(professional.getId().toString(), btnInMyPatient.getSelection());
      patientSearchInfo.save();
    }
  }

  /**
   * Only the exact string "true" checks the box, so a missing entry leaves it unchecked.
   */
  private void getPatientSearchChoice() {
    if (Application.get().getGlobalInstances().getSession() != null) {
      XBaseProfessionnal professional = PersonUiPlugin.getDefault().getSessionProfessionnal();
      if (professional != null && professional.getId() != null) {
        String id = professional.getId().toString();
        String strCheck = patientSearchInfo.get(id);
        if (btnInMyPatient != null) {
          btnInMyPatient.setSelection("true".equals(strCheck));
        }
      }
    }
  }

  /**
   * Non-patient rows and a null item are ignored. Patient rows are passed to the base class as a
   * new SearchItem carrying the same patient and text.
   */
  @Override
  protected void itemSelected(final SearchItem item) {
    if (item != null) {
      Object object = item.getData();
      if (object instanceof XPatient) {
        SearchItem item2 = new SearchItem((XPatient) item.getData(), item.getText());
        super.itemSelected(item2);
      }
    }
  }

  /**
   * Does nothing for an IReferenceControl. An ISimplePatientControl gets a controller after the
   * simple patient loads asynchronously, and every other case opens the patient editor.
   */
  protected void processSelection(final SearchItem item) {
    if (getReferenceControl() instanceof IReferenceControl) {
      return;
    }
    XPatient patient = (XPatient) item.getData();
    int patientId = patient.getId();
    if (getReferenceControl() instanceof ISimplePatientControl) {
      getSimplePatient(patientId, new ClosureA<ReturnObject>() {
        @Override
        public void execute(ReturnObject response) {
          ((ISimplePatientControl) getReferenceControl()).setController(new
              PatientController((XPatient)response.getObj()));
        }
      });
    } else {
      openPatientMultiEditor(patient);
    }
  }

  /**
   * Chooses between the multi-window factory and the single editor the same way createNew does;
   * any exception is logged.
   */
  private void openPatientMultiEditor(IPatient dataObject) {
    try {
      if (Application.get().getGlobalInstances().getSession() != null
          && Application.get().getGlobalInstances().getSession().getClientPreferences() != null
          && Application.get().getGlobalInstances().getSession().getClientPreferences().isMultiplePatientWindows()) {
        PersonMultiEditorFactory.openPatient(dataObject);
      } else {
        BaseEditor.openEditor(new EditorInput(dataObject), PatientMultiEditor.class.getName());
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, "", e);
    }
  }

  /**
   * The server response is passed to closure on the UI thread through asyncExec, since the closure
   * updates widgets.
   */
  private void getSimplePatient(final int patientId, final ClosureA<ReturnObject> closure) {
    assert (closure != null);
    JobCallback callback = null;
    try {
      callback =
          new JobCallback(Messages.getString("CHARGEMENT"), DefaultStatusHandler.getInstance()) {
            @Override
            public void responseReceived(final ReturnObject response) {
              Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                  closure.execute(response);
                }
              });
            }
          };
      PatientAccessorClient.getInstance().getSimplePatient(patientId, Application.get().getGlobalInstances().getSession(),
          callback, patientId);
    } catch (CannotConnectToServerException e1) {
      MessageUtil.cannotConnectToServerExceptionMsg();
      if ((callback != null) && (!callback.killed()))
        callback.kill();
    } catch (Exception e1) {
      logger.log(Level.SEVERE, "", e1);
      if ((callback != null) && (!callback.killed()))
        callback.kill();
    }
  }

  /**
   * Only these four text fields are cleared here; everything else is left to the base reset.
   */
  @Override
  public void reset() {
    txtNameDossier.clear();
    txtTelephone.clear();
    txtDate.clear();
    txtNote.clear();
    super.reset();
  }

  public ContextSiteProvider getContextSiteProvider() {
    return contextSiteProvider;
  }

  /**
   * Null is rejected. The listener is removed before re-registering when replacing a provider, and
   * with more than one site the combo is synced to the saved filter flag.
   */
  public void setContextSiteProvider(final ContextSiteProvider contextSiteProvider) {
    if (contextSiteProvider == null)
      throw new NullPointerException("contextSiteProvider");
    if (this.contextSiteProvider != null)
      PropertyListenerManager.removeListener(contextSiteListener);
    this.contextSiteProvider = contextSiteProvider;
    PropertyListenerManager.addListener(contextSiteProvider, contextSiteListener);
    if (moreThanOneSite() && siteCombo != null && !siteCombo.getControl().isDisposed()) {
      IDialogSettings3 settings = ControlsPlugin.getDefault().getSettings();
      // The default false matches the value first written in createMyControl.
      boolean filterOn = settings.getBoolean("patient_search_site_filter_on", false);
      if (filterOn) {
        siteCombo.select(contextSiteProvider.getContextSite());
      } else {
        siteCombo.selectNone();
      }
    }

  }

  /**
   * Returns the first and last name of the row's patient as separate entries; getSoundexTextFrom
   * joins the same two names with a space.
   */
  protected String[] getSoundexTextTableFrom(TableItem item) {
    XPatient pat = (XPatient) ((SearchItem) item.getData()).getData();
    String[] s = {pat.firstName, pat.lastName};
    return s;
  }

  protected String getSoundexTextFrom(TableItem item) {
    XPatient pat = (XPatient) ((SearchItem) item.getData()).getData();
    return pat.firstName + " " + pat.lastName;
  }

  /**
   * Puts the caret after the inserted text so typing continues at the end.
   */
  public void setSearchText(final String s) {
    txtNameDossier.setText(s);
    if (txtNameDossier.getText() != null) {
      txtNameDossier.setSelection(txtNameDossier.getText().length());
    }
  }

  @Override
  public void doSearch() {
    search();
  }

  protected SearchColumnChoiceElement[] getSearchColumnChoiceElements() {
    return columnChoice;
  }

  protected String getPreferencesKeys() {
    return PREFERENCES_COLUMN_KEY;
  }

  public boolean isSimpleSearchMode() {
    return simpleSearchMode;
  }

  public void setSimpleSearchMode(boolean simpleSearchMode) {
    this.simpleSearchMode = simpleSearchMode;
  }
  
  /**
   * Width 0 hides the keep-focus checkbox while keeping the attachment txtNameDossier depends on.
   * Packing the parent applies the change.
   */
  public void hideKeepFocus() {
    FormData data = new FormData();
    data.top = new FormAttachment(lblNameDossier.getControl(), 3);
    data.right = new FormAttachment(100, 0);
    data.width = 0;
    btnKeepFocus.setLayoutData(data);
    btnKeepFocus.getParent().pack();
  }
  
}
