/*
 * Builds an SWT panel that shows and edits one patient's B2B inscription. The left column holds a
 * patient summary, the treating professional, status and category with dates and end reason, the
 * follow-up site, three vulnerability code rows, a representative and a resident; the right column
 * holds the quick-action buttons. Values come in through refresh, which copies every getter of the
 * IPatientB2bReader into the widgets while isRefreshing is set. User edits go out through widget
 * listeners that call the matching IPatientB2bWriter setter only when shouldModify allows it, so
 * values pushed in by refresh are not written back. The constructor builds all widgets, listeners
 * and layouts first and only then calls setModel, because refresh writes into those widgets.
 */
package ca.ralvivio.ofys.ui.b2b.simple;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionCategory;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionEndReason;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientRepresentativeType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.DateText;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.ISearchTextListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.IPatientSearchTextListener;
import ca.ralvivio.ofys.ui.person.patient.NotFoundPatient;
import ca.ralvivio.ofys.ui.person.patient.NullPatient;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.person.patient.PatientSearchText;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalMultiEditor;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalSearchText;
import ca.ralvivio.ofys.ui.site.SiteCombo;
import ca.ralvivio.ofys.ui.site.WorkSiteCombo;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The patient, reader and writer fields are assigned only in setModel, which replaces null with a
 * null object, so after construction none of them is null. Every widget is kept in a field so that
 * refresh can fill it and the listeners can read its selection.
 */
public class PatientB2BControl extends Composite {
	// Textes des actions rapides


	private static final String EFFACER_LES_INFORMATIONS = Messages.getString("B2B.DIALOG.EFFACER_LES_INFORMATIONS"); //$NON-NLS-1$
	/**
	 * Each caption is read from Messages once, when the class is initialized, and the constant
	 * keeps that text for the life of the class.
	 */
	private static final String SUPPRIMER_L_INSCRIPTION = Messages.getString("B2B.DIALOG.SUPPRIMER_LINSCRIPTION"); //$NON-NLS-1$
	private static final String CESSER_L_INSCRIPTION = Messages.getString("B2B.DIALOG.CESSER_LINSCRIPTION"); //$NON-NLS-1$
	private static final String INSCRIRE = Messages.getString("B2B.DIALOG.INSCRIRE"); //$NON-NLS-1$
	private static final String RENEW = Messages.getString("B2B.DIALOG.RENEW"); //$NON-NLS-1$
	/**
	 * Used only as the tooltip of the renew quick-action button.
	 */
	private static final String RENEW_CODE10_TTT = Messages.getString("B2B.DIALOG.RENEW_CODE10_TTT"); //$NON-NLS-1$
	private static final String PRÉ_INSCRIRE = Messages.getString("B2B.DIALOG.PRE-INSCRIRE"); //$NON-NLS-1$
	
	// Textes divers
		
	private static final String ACTIONS_RAPIDES = Messages.getString("B2B.DIALOG.ACTION_RAPIDES"); //$NON-NLS-1$
	/**
	 * STATUT is the title of the status section, while STATUT_INSCRIPTION labels the status combo
	 * inside it.
	 */
	private static final String STATUT = Messages.getString("B2B.DIALOG.STATUT"); //$NON-NLS-1$
	private static final String PROFESSIONNEL_TRAITANT = Messages.getString("B2B.DIALOG.PROFESSIONNEL_TRAITANT"); //$NON-NLS-1$
	private static final String CLIENT = Messages.getString("B2B.DIALOG.CLIENT"); //$NON-NLS-1$
	/**
	 * Caption of btnCheckInscription, which is created hidden in createMyControl.
	 */
	private static final String VERIFIER_L_INSCRIPTION = Messages.getString("B2B.DIALOG.VERIFIER_L_INSCRIPTION"); //$NON-NLS-1$
	
	// Les sections
	private static final String REPRESENTANT_SI_MOINS_DE_14_ANS_OU_INAPTE = Messages.getString("B2B.DIALOG.REPRESENTANT_SI_MOINS_DE_14_ANS_OU_INAPTE"); //$NON-NLS-1$
	private static final String STATUT_INSCRIPTION = Messages.getString("B2B.DIALOG.STATUT_INSCRIPTION"); //$NON-NLS-1$
	private static final String LIEU_DU_SUIVI = Messages.getString("B2B.DIALOG.LIEU_DU_SUIVI"); //$NON-NLS-1$
	private static final String DATE_DEBUT_DE_SUIVI = Messages.getString("B2B.DIALOG.DATE_DEBUT_DE_SUIVI"); //$NON-NLS-1$
	private static final String RESIDENT = Messages.getString("B2B.DIALOG.RESIDENT"); //$NON-NLS-1$
	private static final String DATE_INSCRIPTION = Messages.getString("B2B.DIALOG.DATE_INSCRIPTION"); //$NON-NLS-1$
	private static final String DATE_FIN_INSCR = Messages.getString("B2B.DIALOG.DATE_FIN_INSCR"); //$NON-NLS-1$
	private static final String RAISON_FIN = Messages.getString("B2B.DIALOG.RAISON_FIN"); //$NON-NLS-1$
	private static final String MSG_CHANG_VULN = Messages.getString("B2B.DIALOG.MSG_CHANG_VULN"); //$NON-NLS-1$
	private static final String CODE_VULNERABILITE = Messages.getString("B2B.DIALOG.CODE_VULNERABILITE"); //$NON-NLS-1$
	private static final String DATE_DE_DEBUT = Messages.getString("B2B.DIALOG.DATE_DE_DEBUT"); //$NON-NLS-1$
	private static final String DATE_DE_FIN = Messages.getString("B2B.DIALOG.DATE_DE_FIN"); //$NON-NLS-1$
	
	/**
	 * Label of the category combo, which is placed beside the status combo.
	 */
	private static final String CATEGORIE = Messages.getString("B2B.DIALOG.CATEGORIE"); //$NON-NLS-1$

	
	private MyLabel lblFollowUpLocationLieu;
	private MyLabel lblFollowUpLocationDate;
	private MyCalendarText txtFollowUpLocationDate;
	/**
	 * Declared as a SiteCombo, but createMyControl builds it as a WorkSiteCombo.
	 */
	private SiteCombo cmbDepartment;
	private PatientSearchText txtRepresentant;
	private ProfessionnalSearchText txtResident;
	/**
	 * Representative type. SO is its default, and the representative listener treats SO like no
	 * selection.
	 */
	private MyCombo<XPatientRepresentativeType> cboType;
	private MyLabel lblDateInscription;
	private MyCalendarText txtDateInscription;
	private MyLabel lblDateFinInscription;
	private MyCalendarText txtDateFinInscription;
	private MyLabel lblRaisonArret;
	private MyCombo<XInscriptionEndReason> cboRaisonArret;
	private MyLabel lblCategory;
	private MyCombo<XInscriptionCategory> cmbCategory;
	private MyButton btnCheckInscription;
	private MyLabel lblStatusInscription;
	private MyCombo<XInscriptionStatus> cmbStatusInscription;
	private FormToolkit toolkit;
	private IPatient patient;
	private IPatientB2bReader patientB2bReader;
	private IPatientB2bWriter patientB2bWriter;
	/**
	 * The three vulnerability rows each have a code combo, an editable start date and a disabled
	 * end date. Only the code and the start date have listeners that write back.
	 */
	private MyCombo<XDisabilityCode> cmbCode1;
	private MyCalendarText txtDate1;
	private MyCalendarText txtDateEnd1;
	private MyCombo<XDisabilityCode> cmbCode2;
	private MyCalendarText txtDate2;
	private MyCalendarText txtDateEnd2;
	private MyCombo<XDisabilityCode> cmbCode3;
	private MyCalendarText txtDate3;
	private MyCalendarText txtDateEnd3;
	private MyLabel lblCode;
	private MyLabel lblDate;
	private MyLabel lblDateEnd;
	private MyLabel lblPatient;
	private MyLabel lblTreatingProfessionnal;
	private FontAwareSection sectionPatient;
	private FontAwareSection sectionTreatingProf;
	private FontAwareSection sectionStatus;
	private FontAwareSection sectionSuivi;
	private FontAwareSection sectionVuln;
	private FontAwareSection sectionRepr;
	private FontAwareSection sectionResident;
	private FontAwareSection sectionShortcutActions;
	/**
	 * True only while refresh runs. shouldModify reads it so listeners ignore widget changes made
	 * by refresh.
	 */
	private boolean isRefreshing;
	/**
	 * Quick-action buttons. Their listeners call the writer's quickAction methods directly.
	 */
	private MyButton btnQuickPreInscrire;
	private MyButton btnQuickInscrire;
	private MyButton btnQuickRenew;
	private MyButton btnQuickSupprimer;
	private MyButton btnQuickCesser;
	private MyButton btnQuickEffacer;


	/**
	 * Create the composite
	 * @param parent
	 * @param toolkit
	 */
	public PatientB2BControl(Composite parent, FormToolkit toolkit) {
		super(parent, SWT.NONE);
		this.toolkit = toolkit;
		// Must run before setModel. refresh writes into the widgets created here, and they are
		// still null until this call returns.
		createMyControl();
		// Passing three nulls installs NullPatient, NullPatientB2bReader and NullPatientB2bWriter,
		// so refresh and any early listener event work on real objects before a caller supplies
		// the model.
		setModel(null, null, null);
	}

	/**
	 * Works in three passes: it creates sections and controls, then attaches listeners, then
	 * assigns layout data. The listeners read patientB2bWriter from the field when an event fires,
	 * not when they are created, so a writer supplied later through setModel is the one they call.
	 */
	public void createMyControl() {
		Composite parent = this;
		// Création de 2 assistants de présentation
		Composite leftPart = toolkit.createComposite(parent, SWT.NONE);

		Label separator = toolkit.createSeparator(parent, SWT.VERTICAL);
		Composite rightPart = toolkit.createComposite(parent, SWT.NONE);

		// Large font increments drop the vertical margin to leave room. For example, an increment
		// of 5 gives 0 and an increment of 4 gives 4. The same value is reused for every section's
		// inner layout and for the three outer FormLayouts.
		int marginHeight = ResourceGetter.getFontSizeIncrement() > 4 ? 0 : 4;
		// Each section follows the same pattern: a compact section on leftPart, a title, a
		// separator, a FormLayout on the section, and an inner client composite with
		// UI.newFormLayout that holds the controls.
		sectionPatient = new FontAwareSection(leftPart, Section.COMPACT, toolkit);
		sectionPatient.setText(CLIENT);
		// --------------------------------------------------------------------

		toolkit.createCompositeSeparator(sectionPatient);
		sectionPatient.setLayout(new FormLayout());
		{
			Composite sectionPatientComp = toolkit.createComposite(sectionPatient);
			sectionPatientComp.setLayout(UI.newFormLayout(marginHeight, 5, 5));
			sectionPatient.setClient(sectionPatientComp);
			// Starts empty. refresh fills it with a summary of one or two lines joined by "\n",
			// which SWT.WRAP lets the label show.
			lblPatient = new MyLabel(sectionPatientComp, "", SWT.WRAP, toolkit);
			lblPatient.setFont(SWT.NULL, SWT.BOLD);

		}
		// --------------------------------------------------------------------
		sectionTreatingProf = new FontAwareSection(leftPart, Section.COMPACT, toolkit);
		sectionTreatingProf.setText(PROFESSIONNEL_TRAITANT);

		toolkit.createCompositeSeparator(sectionTreatingProf);
		sectionTreatingProf.setLayout(new FormLayout());
		{
			Composite sectionTreatingProfComp = toolkit.createComposite(sectionTreatingProf);
			sectionTreatingProfComp.setLayout(UI.newFormLayout(marginHeight, 5, 5));
			sectionTreatingProf.setClient(sectionTreatingProfComp);
			// Filled by refresh with the professional's name and code on two lines, or with a red
			// "Aucun" when the patient has none.
			lblTreatingProfessionnal = new MyLabel(sectionTreatingProfComp, "", SWT.WRAP, toolkit);
			lblTreatingProfessionnal.setFont(SWT.NULL, SWT.BOLD);
		}

		// --------------------------------------------------------------------
		sectionStatus = new FontAwareSection(leftPart, Section.COMPACT, toolkit);
		sectionStatus.setText(STATUT);

		toolkit.createCompositeSeparator(sectionStatus);
		sectionStatus.setLayout(new FormLayout());
		{
			Composite sectionSt = toolkit.createComposite(sectionStatus);
			sectionSt.setLayout(UI.newFormLayout(marginHeight, 5, 5));
			sectionStatus.setClient(sectionSt);
			lblStatusInscription = new MyLabel(sectionSt, STATUT_INSCRIPTION, SWT.NULL, toolkit);
			// Read-only, so the user can only choose one of the XInscriptionStatus values loaded
			// on the next line.
			cmbStatusInscription = new MyCombo<XInscriptionStatus>(sectionSt, SWT.READ_ONLY, toolkit);
			cmbStatusInscription.setItems(XInscriptionStatus.values());
			// The placement pass later calls setLayoutData again on this combo with a FormData
			// that puts it under its label.
			cmbStatusInscription.setLayoutData(UI.newFillFormData());
			
			lblCategory = new MyLabel(sectionSt, CATEGORIE, SWT.NULL, toolkit);
			cmbCategory = new MyCombo<XInscriptionCategory>(sectionSt, SWT.READ_ONLY, toolkit);
			cmbCategory.setItems(XInscriptionCategory.values());

			lblDateInscription = new MyLabel(sectionSt, DATE_INSCRIPTION, SWT.NULL, toolkit);
			txtDateInscription = new MyCalendarText(sectionSt, toolkit);
			lblDateFinInscription = new MyLabel(sectionSt, DATE_FIN_INSCR, SWT.NULL, toolkit);
			txtDateFinInscription = new MyCalendarText(sectionSt, toolkit);
			lblRaisonArret = new MyLabel(sectionSt, RAISON_FIN, SWT.NULL, toolkit);
			cboRaisonArret = new MyCombo<XInscriptionEndReason>(sectionSt, SWT.READ_ONLY, toolkit);
			cboRaisonArret.setItems(XInscriptionEndReason.values());
			// Sets the tooltip to the toString of the chosen end reason so the full text can be
			// read on hover, or to an empty string when nothing is selected. A second Selection
			// listener added further down sends the same choice to the writer, and both run on
			// each event.
			cboRaisonArret.addListener(SWT.Selection, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					XInscriptionEndReason item = cboRaisonArret.getSelection();
					cboRaisonArret.getControl().setToolTipText(item == null ? "" : item.toString());
					
				}
			});
		}

		// --------------------------------------------------------------------
		sectionSuivi = new FontAwareSection(leftPart, Section.COMPACT, toolkit);
		sectionSuivi.setText(LIEU_DU_SUIVI);
		toolkit.createCompositeSeparator(sectionSuivi);
		sectionSuivi.setLayout(new FormLayout());
		{
			Composite sectionSv = toolkit.createComposite(sectionSuivi);
			sectionSv.setLayout(UI.newFormLayout(marginHeight, 5, 5));
			sectionSuivi.setClient(sectionSv);
			lblFollowUpLocationLieu = new MyLabel(sectionSv, LIEU_DU_SUIVI, SWT.NULL, toolkit);
			// The site combo's selection goes to the writer through the listener attached further
			// down, and refresh sets it back from getSiteFollow.
			cmbDepartment = new WorkSiteCombo(sectionSv, SWT.READ_ONLY | 65536, toolkit);
			lblFollowUpLocationDate = new MyLabel(sectionSv, DATE_DEBUT_DE_SUIVI, SWT.NULL, toolkit);
			txtFollowUpLocationDate = new MyCalendarText(sectionSv, toolkit);

		}

		// --------------------------------------------------------------------
		sectionVuln = new FontAwareSection(leftPart, Section.COMPACT, toolkit);
		sectionVuln.setText(CODE_VULNERABILITE);

		toolkit.createCompositeSeparator(sectionVuln);

		sectionVuln.setLayout(new FormLayout());
		{
			Composite sectionVn = toolkit.createComposite(sectionVuln);
			sectionVn.setLayout(UI.newFormLayout(marginHeight, 5, 5));
			sectionVuln.setClient(sectionVn);
			lblCode = new MyLabel(sectionVn, CODE_VULNERABILITE, SWT.LEFT, toolkit);
			lblDate = new MyLabel(sectionVn, DATE_DE_DEBUT, SWT.LEFT, toolkit);
			lblDateEnd = new MyLabel(sectionVn, DATE_DE_FIN, SWT.LEFT, toolkit);
			
			// Builds the text "code: description" for each disability code. A one-character code
			// gets a trailing space so that the colons line up. For example, code "A" with
			// description "D" gives "A : D", while code "AB" gives "AB: D". The same provider is
			// shared by all three code combos.
			ProviderAR<XDisabilityCode, String> disabilityCodeLabelProvider = new ProviderAR<XDisabilityCode, String>() {

				@Override
				public String get(XDisabilityCode n) {
					return new StringBuilder(n.getCode().length() == 1?n.getCode()+" ":n.getCode()).append(": ").append(n.getDescription()).toString();
				}
			};
			
			
			// Gets a tooltip listener that shows the selected code's description, the shared label
			// provider, all XDisabilityCode values and C00 as its default selection. A separate
			// listener further down writes the selection to the writer.
			cmbCode1 = new MyCombo<XDisabilityCode>(sectionVn, SWT.READ_ONLY);
			cmbCode1.addListener(SWT.Selection, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					XDisabilityCode item = cmbCode1.getSelection();
					cmbCode1.getControl().setToolTipText(item == null ? "" : item.getDescription());
					
				}
			});
			cmbCode1.setLabelProvider(disabilityCodeLabelProvider);
			cmbCode1.setItems(XDisabilityCode.values());
			cmbCode1.setDefaultSelection(XDisabilityCode.C00);
			txtDate1 = new MyCalendarText(sectionVn, toolkit);
			txtDateEnd1 = new MyCalendarText(sectionVn, toolkit);
			// Disabled, and no date listener is attached, so the user cannot change this end date.
			// Only refresh sets it, from getVulnerability1DateEnd.
			txtDateEnd1.setEnabled(false);
			// --------------------------------------------------------------------

			cmbCode2 = new MyCombo<XDisabilityCode>(sectionVn, SWT.READ_ONLY);
			cmbCode2.addListener(SWT.Selection, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					XDisabilityCode item = cmbCode2.getSelection();
					cmbCode2.getControl().setToolTipText(item == null ? "" : item.getDescription());
					
				}
			});
			cmbCode2.setLabelProvider(disabilityCodeLabelProvider);
			cmbCode2.setItems(XDisabilityCode.values());
			cmbCode2.setDefaultSelection(XDisabilityCode.C00);
			txtDate2 = new MyCalendarText(sectionVn, toolkit);
			txtDateEnd2 = new MyCalendarText(sectionVn, toolkit);
			// Display-only like txtDateEnd1, and filled from getVulnerability2DateEnd.
			txtDateEnd2.setEnabled(false);
			// --------------------------------------------------------------------

			cmbCode3 = new MyCombo<XDisabilityCode>(sectionVn, SWT.READ_ONLY);
			cmbCode3.addListener(SWT.Selection, new Listener() {
				
				@Override
				public void handleEvent(Event event) {
					XDisabilityCode item = cmbCode3.getSelection();
					cmbCode3.getControl().setToolTipText(item == null ? "" : item.getDescription());
					
				}
			});
			cmbCode3.setLabelProvider(disabilityCodeLabelProvider);
			cmbCode3.setItems(XDisabilityCode.values());
			cmbCode3.setDefaultSelection(XDisabilityCode.C00);
			txtDate3 = new MyCalendarText(sectionVn, toolkit);
			txtDateEnd3 = new MyCalendarText(sectionVn, toolkit);
			// Display-only, and filled from getVulnerability3DateEnd.
			txtDateEnd3.setEnabled(false);
		}

		// --------------------------------------------------------------------
		sectionRepr = new FontAwareSection(leftPart, Section.COMPACT, toolkit);
		sectionRepr.setText(REPRESENTANT_SI_MOINS_DE_14_ANS_OU_INAPTE);
		toolkit.createCompositeSeparator(sectionRepr);
		sectionRepr.setLayout(new FormLayout());
		{
			Composite sectionRp = toolkit.createComposite(sectionRepr);
			sectionRp.setLayout(UI.newFormLayout(marginHeight, 5, 5));
			sectionRepr.setClient(sectionRp);
			// Search field for the representative. The chosen patient reaches the writer through
			// the listener set further down.
			txtRepresentant = new PatientSearchText(sectionRp, 4096, toolkit);
			txtRepresentant.setUseSearchDialog(true);

			cboType = new MyCombo<XPatientRepresentativeType>(sectionRp, SWT.READ_ONLY, toolkit);
			cboType.setItems(XPatientRepresentativeType.values());
			// SO is the default type. The representative listener resets the type to SO when the
			// representative is cleared.
			cboType.setDefaultSelection(XPatientRepresentativeType.SO);

		}

		// --------------------------------------------------------------------
		sectionResident = new FontAwareSection(leftPart, Section.COMPACT, toolkit);
		sectionResident.setText(RESIDENT);
		toolkit.createCompositeSeparator(sectionResident);
		sectionResident.setLayout(new FormLayout());
		{
			Composite sectionRs = toolkit.createComposite(sectionResident);
			sectionRs.setLayout(UI.newFormLayout(marginHeight, 5, 5));
			sectionResident.setClient(sectionRs);
			// Search field for the resident professional. Results reach the writer through the
			// search-text listener added further down.
			txtResident = new ProfessionnalSearchText(sectionRs, 4096, toolkit);
			txtResident.setUseSearchDialog(true);

		}

		// Raccourcis Action RAPIDES
		// Raccourcis Action RAPIDES
		// Raccourcis Action RAPIDES
		sectionShortcutActions = new FontAwareSection(rightPart, Section.COMPACT, toolkit);
		sectionShortcutActions.setText(ACTIONS_RAPIDES);
		toolkit.createCompositeSeparator(sectionShortcutActions);
		sectionShortcutActions.setLayout(new FormLayout());
		{
			Composite sectionSa = toolkit.createComposite(sectionShortcutActions);
			sectionSa.setLayout(UI.newFormLayout(marginHeight, 5, 5));
			sectionShortcutActions.setClient(sectionSa);
			btnCheckInscription = new MyButton(sectionSa, VERIFIER_L_INSCRIPTION, SWT.PUSH, toolkit);
			// Created hidden. The placement pass gives it no layout data of its own, because the
			// row layout set on this composite arranges the buttons.
			btnCheckInscription.setVisible(false);
			btnQuickPreInscrire = new MyButton(sectionSa, PRÉ_INSCRIRE, SWT.PUSH, toolkit);
			btnQuickInscrire = new MyButton(sectionSa, INSCRIRE, SWT.PUSH, toolkit);
			btnQuickCesser = new MyButton(sectionSa, CESSER_L_INSCRIPTION, SWT.PUSH, toolkit);
			btnQuickSupprimer = new MyButton(sectionSa, SUPPRIMER_L_INSCRIPTION, SWT.PUSH, toolkit);
			btnQuickEffacer = new MyButton(sectionSa, EFFACER_LES_INFORMATIONS, SWT.PUSH, toolkit);
			btnQuickRenew = new MyButton(sectionSa, RENEW, SWT.PUSH, toolkit);
			btnQuickRenew.setToolTipText(RENEW_CODE10_TTT);
			// Created hidden. When shown, its tooltip text comes from RENEW_CODE10_TTT.
			btnQuickRenew.setVisible(false);

		}

		// Listeners
		// Listeners
		// Listeners
		btnQuickPreInscrire.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				patientB2bWriter.quickActionPreInscrire();
			}
		});
		btnQuickInscrire.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				patientB2bWriter.quickActionInscrire();
			}
		});
		btnQuickSupprimer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				patientB2bWriter.quickActionSupprimer();
			}
		});
		btnQuickCesser.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				patientB2bWriter.quickActionCesser();
			}
		});
		btnQuickEffacer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				patientB2bWriter.quickActionEffacer();
			}
		});
		btnQuickRenew.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				patientB2bWriter.quickActionRenew();
			}
		});
		// Sends the site combo's current selection to the writer. If the select or selectNone
		// calls in refresh raise a Selection event, the shouldModify check drops it.
		cmbDepartment.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				if (shouldModify()) {
					patientB2bWriter.setSiteFollow(cmbDepartment.getSelection());
				}

			}
		});
		// Runs when the user picks or clears a representative. Clearing it forces the type back to
		// SO. Picking one when no type or SO is selected defaults the type to
		// TITULAIRE_DE_LAUTORITE_PARENTALE; an existing type is kept.
		txtRepresentant.setPatientSearchTextListener(new IPatientSearchTextListener() {
			@Override
			public void objectReceived(IPatient representative) {
				if (shouldModify()) {
					// PatientUtil.getXPatient converts the picked IPatient, or null when the field
					// was cleared, before it is handed to the writer. The type combo is adjusted
					// only after that call.
					patientB2bWriter.setPatientRepresentative(PatientUtil.getXPatient(representative));
					if (representative == null) {
						cboType.select(XPatientRepresentativeType.SO);
					} else if (cboType.getSelection() == null || cboType.getSelection() == XPatientRepresentativeType.SO) {
						cboType.select(XPatientRepresentativeType.TITULAIRE_DE_LAUTORITE_PARENTALE);
					}
				}
			}
		});
		// Sends the chosen representative type to the writer, whether the user picked it or the
		// representative listener changed it while editing was allowed.
		cboType.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (shouldModify()) {
					patientB2bWriter.setPatientRepresentativeType(cboType.getSelection());
				}

			}
		});
		// The cast assumes the professional search delivers only XBaseProfessionnal objects. Any
		// other IDataObject type would throw ClassCastException here.
		txtResident.addSearchTextListener(new ISearchTextListener() {

			@Override
			public void objectReceived(IDataObject dataObject) {
				if (shouldModify()) {
					patientB2bWriter.setResident((XBaseProfessionnal) dataObject);
				}

			}
		});
		// Sends the inscription start date to the writer when the user changes it. The end date
		// has its own listener below.
		txtDateInscription.addDateListener(new DateText.DateAdapter() {
			@Override
			public void dateChanged(LocalDate date) {
				if (shouldModify()) {
					patientB2bWriter.setStartDate(date);
				}
			}
		});
		txtDateFinInscription.addDateListener(new DateText.DateAdapter() {

			@Override
			public void dateChanged(LocalDate date) {
				if (shouldModify()) {
					patientB2bWriter.setEndDate(date);
				}

			}
		});
		// Second Selection listener on the end-reason combo. The tooltip listener above runs on
		// every event, while this one writes to the writer only when refresh is not running.
		cboRaisonArret.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				if (shouldModify()) {
					patientB2bWriter.setEndReason(cboRaisonArret.getSelection());
				}

			}
		});
		// Sends the follow-up start date to the writer, separately from the follow-up site.
		txtFollowUpLocationDate.addDateListener(new DateText.DateAdapter() {
			@Override
			public void dateChanged(LocalDate date) {
				if (shouldModify()) {
					patientB2bWriter.setSiteFollowStartDate(date);
				}
			}
		});

		// Sends the inscription status to the writer. refresh sets this combo from getStatus under
		// the isRefreshing guard.
		cmbStatusInscription.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				if (shouldModify()) {
					patientB2bWriter.setStatus(cmbStatusInscription.getSelection());
				}

			}
		});
		// Sends the category to the writer, with the same refresh guard as the status combo.
		cmbCategory.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				if (shouldModify()) {
					patientB2bWriter.setCategory(cmbCategory.getSelection());
				}
				
			}
		});
		

		// Writes the first code to the writer. It runs on the same Selection event as the tooltip
		// listener registered when the combo was created.
		cmbCode1.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				if (shouldModify()) {
					patientB2bWriter.setVulnerability1Code(cmbCode1.getSelection());
				}

			}
		});
		cmbCode2.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				if (shouldModify()) {
					patientB2bWriter.setVulnerability2Code(cmbCode2.getSelection());
				}

			}
		});
		cmbCode3.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				if (shouldModify()) {
					patientB2bWriter.setVulnerability3Code(cmbCode3.getSelection());
				}

			}
		});

		// Writes only the start dates of the three rows. The end dates have no listener and cannot
		// be edited.
		txtDate1.addDateListener(new DateText.DateAdapter() {
			@Override
			public void dateChanged(LocalDate date) {
				if (shouldModify()) {
					patientB2bWriter.setVulnerability1Date(date);
				}
			}
		});

		txtDate2.addDateListener(new DateText.DateAdapter() {
			@Override
			public void dateChanged(LocalDate date) {
				if (shouldModify()) {
					patientB2bWriter.setVulnerability2Date(date);
				}
			}
		});

		txtDate3.addDateListener(new DateText.DateAdapter() {
			@Override
			public void dateChanged(LocalDate date) {
				if (shouldModify()) {
					patientB2bWriter.setVulnerability3Date(date);
				}
			}
		});

		// Placements
		// Placements
		// Placements
		// -------------------
		FormLayout layout = new FormLayout();
		layout.marginHeight = marginHeight;
		layout.marginWidth = 4;
		layout.spacing = 4;
		parent.setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		leftPart.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(leftPart);
		data.bottom = new FormAttachment(100);
		separator.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(separator);
		data.bottom = new FormAttachment(100);
		rightPart.setLayoutData(data);
		//-------------------------------------
		FormLayout layout2 = new FormLayout();
		layout2.marginHeight = marginHeight;
		layout2.marginWidth = 4;
		layout2.spacing = 4;
		// leftPart stacks its sections vertically. Each section is attached below the one before
		// it.
		leftPart.setLayout(layout2);

		// The patient section takes the left half of leftPart, up to 50%. The treating
		// professional section starts at the patient section's right edge and runs to 100%, so the
		// two sections share the top row.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		sectionPatient.setLayoutData(data);

		// Stretches the inner client composite across the full width of its section. Every section
		// repeats this step.
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		((Composite) sectionPatient.getClient()).setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(sectionPatient);
		data.right = new FormAttachment(100);
		sectionTreatingProf.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		((Composite)sectionTreatingProf.getClient()).setLayoutData(data);

		// Placed below the patient section. It has no right attachment, so it keeps its preferred
		// width, while the sections that follow stretch to 100%.
		data = new FormData();
		data.top = new FormAttachment(sectionPatient);
		data.left = new FormAttachment(0);
		sectionStatus.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		((Composite)sectionStatus.getClient()).setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(sectionStatus);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		sectionSuivi.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		((Composite)sectionSuivi.getClient()).setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(sectionSuivi);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		sectionVuln.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		((Composite)sectionVuln.getClient()).setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(sectionVuln);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		sectionRepr.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		((Composite)sectionRepr.getClient()).setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(sectionRepr);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		sectionResident.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		((Composite)sectionResident.getClient()).setLayoutData(data);

		// -------------------------------------
		// Status Section
		// Line 1
		// Line 1
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblStatusInscription.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblStatusInscription.getControl());
		data.left = new FormAttachment(0);
		cmbStatusInscription.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(cmbStatusInscription.getControl());
		lblCategory.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCategory.getControl());
		data.left = new FormAttachment(cmbStatusInscription.getControl());
		cmbCategory.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(cmbCategory.getControl());
		lblDateInscription.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDateInscription.getControl());
		data.left = new FormAttachment(cmbCategory.getControl());
		txtDateInscription.setLayoutData(data);

		data= new FormData();
		data.top = new FormAttachment(cmbStatusInscription.getControl());
		data.left = new FormAttachment(0);
		lblRaisonArret.setLayoutData(data);

		data= new FormData();
		data.top = new FormAttachment(lblRaisonArret.getControl());
		data.left = new FormAttachment(0);
		// The end-reason combo runs from the left edge to the right edge of the category combo, so
		// it spans both of the first two columns.
		data.right = new FormAttachment(cmbCategory.getControl(), 0, SWT.RIGHT);
		cboRaisonArret.getControl().setLayoutData(data);
		
		data= new FormData();
		data.top = new FormAttachment(cmbStatusInscription.getControl());
		// Aligns the end-date label with the left edge of the inscription-date label, so the
		// second line lines up with the third column.
		data.left = new FormAttachment(lblDateInscription.getControl(), 0, SWT.LEFT);
		lblDateFinInscription.setLayoutData(data);

		data= new FormData();
		data.top = new FormAttachment(lblDateFinInscription.getControl());
		data.left = new FormAttachment(txtDateInscription.getControl(), 0, SWT.LEFT);
		txtDateFinInscription.setLayoutData(data);
		// -------------------------------------
		// Suivi
		// suivi line 1

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblFollowUpLocationLieu.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFollowUpLocationLieu.getControl());
		data.left = new FormAttachment(0);
		cmbDepartment.getControl().setLayoutData(data);

		// The date label is aligned to the left edge of the date field, and that field is attached
		// to the right of the site combo. FormLayout resolves this reference between siblings.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(txtFollowUpLocationDate.getControl(), 0, SWT.LEFT);
		lblFollowUpLocationDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFollowUpLocationDate.getControl());
		data.left = new FormAttachment(cmbDepartment.getControl());
		txtFollowUpLocationDate.setLayoutData(data);

		// ----------------------------------------------
		// Vulnerabilities
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(cmbCode1.getControl(), 0, SWT.LEFT);
		data.right = new FormAttachment(cmbCode1.getControl(), 0, SWT.RIGHT);
		lblCode.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(txtDate1.getControl(), 0, SWT.LEFT);
		data.right = new FormAttachment(txtDate1.getControl(), 0, SWT.RIGHT);
		lblDate.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(txtDateEnd1.getControl(), 0, SWT.LEFT);
		data.right = new FormAttachment(txtDateEnd1.getControl(), 0, SWT.RIGHT);
		lblDateEnd.setLayoutData(data);
		// Code1
		data = new FormData();
		data.top = new FormAttachment(lblCode.getControl());
		data.left = new FormAttachment(0);
		// A fixed width of 250 keeps the three code combos equally wide, which keeps the date
		// columns of all rows and the headers aligned.
		data.width = 250;
		cmbCode1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCode.getControl());
		data.left = new FormAttachment(cmbCode1.getControl());
		txtDate1.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCode.getControl());
		data.left = new FormAttachment(txtDate1.getControl());
		txtDateEnd1.setLayoutData(data);

		// Code2
		data = new FormData();
		// Row 2 is attached below the row-1 combo, and row 3 is attached below row 2.
		data.top = new FormAttachment(cmbCode1.getControl());
		data.left = new FormAttachment(0);
		data.width = 250;
		cmbCode2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbCode1.getControl());
		data.left = new FormAttachment(cmbCode2.getControl());
		txtDate2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbCode1.getControl());
		data.left = new FormAttachment(txtDate2.getControl());
		txtDateEnd2.setLayoutData(data);
		// Code3
		data = new FormData();
		data.top = new FormAttachment(cmbCode2.getControl());
		data.left = new FormAttachment(0);
		data.width = 250;
		cmbCode3.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbCode2.getControl());
		data.left = new FormAttachment(cmbCode3.getControl());
		txtDate3.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbCode2.getControl());
		data.left = new FormAttachment(txtDate3.getControl());
		txtDateEnd3.setLayoutData(data);
		// Les représentants

		if (ResourceGetter.getFontSizeIncrement() > 4) {
			data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			data.width = 200;
			cboType.getControl().setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(cboType.getControl());
			data.right = new FormAttachment(100);
			txtRepresentant.setLayoutData(data);
		} else {
			data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			cboType.getControl().setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(cboType.getControl());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			txtRepresentant.setLayoutData(data);
		}
		// -------------------------------------
		// Resident
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtResident.setLayoutData(data);

		// Right Part

		FormLayout layout3 = new FormLayout();
		layout3.marginHeight = marginHeight;
		layout3.marginWidth = 4;
		layout3.spacing = 4;
		rightPart.setLayout(layout3);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		sectionShortcutActions.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		((Composite)sectionShortcutActions.getClient()).setLayoutData(data);
		
		// Replaces the FormLayout set earlier on the quick-action client with a vertical
		// RowLayout. fill gives the buttons a common width, and justify spreads them along the
		// column.
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		rowLayout.fill = true;
		rowLayout.justify = true;
		((Composite)sectionShortcutActions.getClient()).setLayout(rowLayout);

		// Lets the form toolkit adapt this composite itself, as it already did for the children it
		// created.
		toolkit.adapt(this);
	}

	/**
	 * The three arguments are handled independently, so any of them may be null and is replaced by
	 * its null object. refresh then shows the new model right away. A caller that switches
	 * patients should pass a matching reader and writer together.
	 */
	public void setModel(final IPatient patient, final IPatientB2bReader patientB2bReader, final IPatientB2bWriter patientB2bWriter) {
		this.patient = patient == null ? new NullPatient() : patient;
		this.patientB2bReader = patientB2bReader == null ? new NullPatientB2bReader() : patientB2bReader;
		this.patientB2bWriter = patientB2bWriter == null ? new NullPatientB2bWriter() : patientB2bWriter;

		refresh();
	}

	/**
	 * Pushes every reader value into its widget. isRefreshing stays true for the whole method and
	 * is cleared in finally, so an exception from the reader or a widget still lets the listeners
	 * write again afterwards.
	 */
	public void refresh() {
		try {
			isRefreshing = true;
			// afficher le sommaire
			StringBuilder s = new StringBuilder();

			// The summary is the name, birth date and sex line, then the formatted health
			// insurance number on a second line. The expiry is added in parentheses only when a
			// number is present. For example, number "N" and expiry "E" give "line\nN (Exp. E)".
			// When the number is blank, the expiry is left out even if it is set.
			s.append(StringUtils.defaultString(patient.getNameBirthdateSex()));
			if (StringUtils.isNotBlank(patient.getFormatedHealthInsuranceNumber())) {
				s.append("\n"); //$NON-NLS-1$
				s.append(patient.getFormatedHealthInsuranceNumber());
				if (StringUtils.isNotBlank(patient.getFormatedExpirationCAM())) {
					s.append(" (Exp. ").append(patient.getFormatedExpirationCAM()).append(")"); //$NON-NLS-1$//$NON-NLS-2$
				}
			}

			lblPatient.setText(s.toString());

			// Clears the builder so it can be reused for the treating professional's text.
			s.setLength(0);
			if (patient.getTreatingProfessionnal() != null) {
				// Looks up the professional through PersonUiPlugin and shows the name and code on
				// two lines. setForeground(null) clears the red set by an earlier refresh for a
				// patient who had no treating professional.
				XBaseProfessionnal treatingProf = PersonUiPlugin.getDefault().getBaseProfessionnal(patient.getTreatingProfessionnal());
				s.append(treatingProf.getName());
				s.append("\n"); //$NON-NLS-1$
				s.append(treatingProf.getCode());
				lblTreatingProfessionnal.setText(s.toString());
				lblTreatingProfessionnal.setForeground(null);
			} else {
				lblTreatingProfessionnal.setText("Aucun");
				lblTreatingProfessionnal.setForeground(ResourceGetter.getRedWarningColor());
			}

			// The representative is shown before its type is selected. Both come from the reader
			// rather than from the patient.
			IPatient rep;
			rep = patientB2bReader.getPatientRepresentative();
			txtRepresentant.setDataObject(rep);
			cboType.select(patientB2bReader.getPatientRepresentativeType());


			XBaseProfessionnal res = patientB2bReader.getProfessionnalResident();
			txtResident.setDataObject(res);

			XSite site = patientB2bReader.getSiteFollow();
			// A null site calls selectNone, which clears the selection left from the previous
			// model instead of keeping it.
			if (site == null) {
				cmbDepartment.selectNone();
			} else {
				cmbDepartment.select(site);
			}
			txtFollowUpLocationDate.setDate(patientB2bReader.getSiteFollowStartDate());
			cmbStatusInscription.select(patientB2bReader.getStatus());
			
			cmbCategory.select(patientB2bReader.getCategory());
			
			txtDateInscription.setDate(patientB2bReader.getStartDate());
			txtDateFinInscription.setDate(patientB2bReader.getEndDate());
			cboRaisonArret.select(patientB2bReader.getEndReason());

			// The codes are selected first, then the start dates, then the display-only end dates,
			// all taken from the reader.
			cmbCode1.select(patientB2bReader.getVulnerability1Code());
			cmbCode2.select(patientB2bReader.getVulnerability2Code());
			cmbCode3.select(patientB2bReader.getVulnerability3Code());

			txtDate1.setDate(patientB2bReader.getVulnerability1Date());
			txtDate2.setDate(patientB2bReader.getVulnerability2Date());
			txtDate3.setDate(patientB2bReader.getVulnerability3Date());
			txtDateEnd1.setDate(patientB2bReader.getVulnerability1DateEnd());
			txtDateEnd2.setDate(patientB2bReader.getVulnerability2DateEnd());
			txtDateEnd3.setDate(patientB2bReader.getVulnerability3DateEnd());
		} finally {
			isRefreshing = false;
		}
	}

	/**
	 * Opens the representative's editor only for a real patient. It skips null and the
	 * NotFoundPatient and NullPatient placeholders, which have no record to open.
	 */
	protected void openRepresentant() {
		IPatient representative = patientB2bReader.getPatientRepresentative();
		if (representative != null && !(representative instanceof NotFoundPatient) && !(representative instanceof NullPatient)) {
			BaseEditor.openEditorSafePlain(new EditorInput(representative), PatientMultiEditor.class.getName());
		}
	}

	/**
	 * Opens the resident in the professional editor. Only null is checked here, unlike the
	 * placeholder checks done for the representative.
	 */
	protected void openResident() {
		XBaseProfessionnal resident = patientB2bReader.getProfessionnalResident();
		if (resident != null) {
			BaseEditor.openEditorSafe(new EditorInput(resident), ProfessionnalMultiEditor.class.getName());
		}
	}	

	/**
	 * Returns false while refresh runs. Every field listener checks this before calling the
	 * writer, so values set by refresh are not sent back as edits.
	 */
	protected boolean shouldModify() {
		return !isRefreshing;
	}
}
