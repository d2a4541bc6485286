/*
 * Builds the main preferences page as five titled form sections (global, billing, client, search
 * and security) and binds each input to the client preferences of a container that a subclass
 * supplies. createMyControl works in three passes. It first creates every section and widget, then
 * attaches listeners that write each edit straight into
 * getPreferencesContainer().getClientPreferences(), and finally positions everything with FormData
 * and sets the Tab order. The widgets are protected fields so subclasses can work with them, and
 * the container is fetched anew on every event rather than cached. The security section is laid
 * out only when the current user holds XRight.PREFERENCES_GLOBAL_SECURITY; otherwise it is hidden.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XDeviseSymbol;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XFormatDate;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.SimpleNumberText;
import ca.ralvivio.ofys.ui.controls.TimeZoneChooser;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteCombo;
import ca.ralvivio.util1.date.TimeZoneProvider;

import java.text.MessageFormat;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Abstract so that the concrete page decides which XPreferencesContainer is edited; the widget
 * tree, the listeners and the layout are all defined here and built by createMyControl.
 */
public abstract class BaseMainPreferencesEditor extends BaseSubEditor {
	/**
	 * Label texts are looked up through Messages once, when the class is initialized. Each
	 * constant holds the text for the key passed to getString, and that key is not always the
	 * constant's own name.
	 */
	private static final String GENERER_AUTOMATIQUEMENT_LE_NUMERO_DE_DOSSIER =  Messages.getString("GENERER_AUTOMATIQUEMENT_LE_NUMERO_DE_DOSSIER"); //$NON-NLS-1$
	private static final String DELAI_INACTIVITE = Messages.getString("DELAI_DINACTIVITE_DE_LUTILISATEUR_SEMAINES"); //$NON-NLS-1$
	private static final String EXPRESSION_REGULIERE_MOT_DE_PASSE = Messages.getString("EXPRESSION_REGULIERE_MOT_DE_PASSE"); //$NON-NLS-1$
	private static final String FREQUENCE_DE_CHANGEMENT_MOT_DE_PASSE = Messages.getString("FREQUENCE_DE_CHANGEMENT_DE_MOT_DE_PASSE_JOURS"); //$NON-NLS-1$
	private static final String NOMBRE_DANCIENTS_MOT_DE_PASSE_QUI_NE_PEUVENT_PAS_ETRE_REUTILISES = Messages.getString("NOMBRE_DANCIENTS_MOT_DE_PASSE_QUI_NE_PEUVENT_PAS_ETRE_REUTILISES"); //$NON-NLS-1$
	private static final String NOMBRE_DE_FOIS_QUUN_MOT_DE_PASSE_PEUT_ETRE_REUTILISE = Messages.getString("NOMBRE_DE_FOIS_QUUN_MOT_DE_PASSE_PEUT_ETRE_REUTILISE"); //$NON-NLS-1$
	private static final String NOMBRE_DERREUR_PERMIS_LORS_DE_LINSCRIPTION_DU_MOT_DE_PASSE = Messages.getString("NOMBRE_DERREUR_PERMIS_LORS_DE_LINSCRIPTION_DU_MOT_DE_PASSE"); //$NON-NLS-1$
	private static final String INDICATIF_REGIIONAL = Messages.getString("INDICATIF_REGIONAL_PAR_DEFAUT"); //$NON-NLS-1$
	/**
	 * Holds the text for key LONG_NO and labels the field for the record-number length.
	 */
	private static final String NO_DOSSIER = Messages.getString("LONG_NO"); //$NON-NLS-1$
	private static final String IS_DIESE_TEMP_NUMBER = Messages.getString("IS_DIESE_TEMP_NUMBER"); //$NON-NLS-1$
	/**
	 * Labels the search field whose value goes to setReturnListLength.
	 */
	private static final String RECHEERCHE_MAX = Messages.getString("NOMBRES_SELECTIONNES_ET_DITEMS_RETOURNES_RECHERCHE"); //$NON-NLS-1$
	private static final String TWO_FACTOR_ENFORCED = Messages.getString("TWO_FACTOR_ENFORCED"); //$NON-NLS-1$
	private static final String SECURITE = Messages.getString("SECURITE"); //$NON-NLS-1$
	private static final String PROFESSIONNEL_DE_GARDE = Messages.getString("PROFESSIONNEL_DE_GARDE"); //$NON-NLS-1$
	private static final String AUTOLOG_FORCE = Messages.getString("PREF_AUTOLOG_FORCE"); //$NON-NLS-1$
	private static final String MULTI_PAGE_PATIENT = Messages.getString("MULTI_PAGE_PATIENT"); //$NON-NLS-1$
	
	/**
	 * Holds the text for key DELAI_DE_DECONNECTION_PAR_DEFAUT and labels the default session
	 * timeout field.
	 */
	private static final String DELAI_DE_CONNEXION_PAR_DEFAUT = Messages.getString("DELAI_DE_DECONNECTION_PAR_DEFAUT"); //$NON-NLS-1$
	/**
	 * The four role-specific texts are used as patterns. createMyControl passes each one through
	 * MessageFormat.format together with an XUserRole, so any {0} placeholder is replaced by that
	 * role's string form.
	 */
	private static final String DELAI_DE_DECONNECTION_POUR_LE_ROLE_ADMIN = Messages.getString("DELAI_DE_DECONNECTION_POUR_LE_ROLE_ADMIN"); //$NON-NLS-1$
	private static final String DELAI_DE_DECONNECTION_POUR_LE_ROLE_SECRETAIRE = Messages.getString("DELAI_DE_DECONNECTION_POUR_LE_ROLE_SECRETAIRE"); //$NON-NLS-1$
	private static final String DELAI_DE_DECONNECTION_POUR_LE_ROLE_SECRETAIRE_MED = Messages.getString("DELAI_DE_DECONNECTION_POUR_LE_ROLE_SECRETAIRE_MED"); //$NON-NLS-1$
	private static final String DELAI_DE_DECONNECTION_POUR_LE_ROLE_HEALTHCARE = Messages.getString("DELAI_DE_DECONNECTION_POUR_LE_ROLE_HEALTHCARE"); //$NON-NLS-1$
	private static final String DELAI_POUR_LE_CHANGEMENT_DE_MOT_DE_PASSE = Messages.getString("DELAI_POUR_LE_CHANGEMENT_DE_MOT_DE_PASSE"); //$NON-NLS-1$
	
	
	private static final String FORMAT_DATE = Messages.getString("FORMAT_DATE"); //$NON-NLS-1$
	private static final String TAX_NO = Messages.getString("TAX_NO"); //$NON-NLS-1$
	private static final String BILLED_NOTE = Messages.getString("BILLED_NOTE"); //$NON-NLS-1$
	private static final String FACTURE = Messages.getString("FACTURE"); //$NON-NLS-1$

	private static final String DEVISE_SYMBOL = Messages.getString("DEVISE_SYMBOL"); //$NON-NLS-1$

	
	/**
	 * The sections are kept as fields because the layout pass chains each one under the previous
	 * one, and the security section may be hidden.
	 */
	protected Section sectionGlobal;
	protected Section sectionFacture;
	protected Section sectionCustomer;
	protected Section sectionSecurity;
	protected Section sectionSearch;
	
	private MyLabel lblIndicatifRegional;
	/**
	 * Edits to this field reach setDefaultRegionalCode as raw text.
	 */
	protected MyMaskedText txtIndicatifRegional;
	
	protected TimeZoneChooser timeZoneChooser;

	protected MyCombo<XFormatDate> cmbFormatDate;
	
	private MyLabel lblOnCallProfessionnal;
	/**
	 * Its entries are loaded by fill() during creation, and its width is adjusted in the layout
	 * pass.
	 */
	protected ProfessionalBySiteCombo cmbOnCallProfessionnal;
	
	protected MyCombo<XDeviseSymbol> cmbDeviseSymbol;
	protected MyText txtTaxNo;
	protected MyText txtBilledNote;

	/**
	 * Only hands the parent editor to BaseSubEditor. No widget exists until createMyControl runs,
	 * so every widget field is null before then.
	 */
	public BaseMainPreferencesEditor(final BaseMultiEditor parentEditor) {
		super(parentEditor);
	}

	/**
	 * Builds the whole page in one call. All widgets must exist before the listener and layout
	 * passes that follow, because those passes refer to the fields directly.
	 */
	@Override
	public void createMyControl(final Composite parent) {
		// The parent gets a FormLayout because every section is placed with FormData, which only
		// takes effect under a FormLayout.
		parent.setLayout(createFormLayout());
		
		// Each section is built the same way: it is created with a short title bar, given a
		// separator, and then given a child composite with its own FormLayout as its client.
		// Widgets are parented to that composite, not to the section itself.
		this.sectionGlobal = this.toolkit.createSection(parent, Section.SHORT_TITLE_BAR);
		this.sectionGlobal.setText(Messages.getString("GLOBALES")); //$NON-NLS-1$
		this.toolkit.createCompositeSeparator(this.sectionGlobal);
	
		final Composite global = this.toolkit.createComposite(this.sectionGlobal);
		global.setLayout(createFormLayout());
		this.sectionGlobal.setClient(global);
		
		// Only creation happens here; where this label and the chooser sit is decided in the
		// layout pass further down.
		final MyLabel lblTimeZone = new MyLabel(global, Messages.getString("FUSEAU_HORAIRE"), SWT.NONE, this.toolkit); //$NON-NLS-1$
		this.timeZoneChooser = new TimeZoneChooser(global, SWT.READ_ONLY, this.toolkit); 
		// Preselects the ID of the zone that TimeZoneProvider reports. No listener is attached
		// yet, so this call cannot reach the preferences through this page's listeners.
		this.timeZoneChooser.setDefaultSelection(TimeZoneProvider.getTimeZone().getID());
		
		final MyLabel lblFormatDate = new MyLabel(global, BaseMainPreferencesEditor.FORMAT_DATE, SWT.NONE, this.toolkit);
		this.cmbFormatDate = new MyCombo<XFormatDate>(global, SWT.READ_ONLY, this.toolkit);
		// Offers the array returned by XFormatDate.values(); the chosen element is stored as it
		// is.
		this.cmbFormatDate.setItems(XFormatDate.values());
		
		this.lblIndicatifRegional = new MyLabel(global, BaseMainPreferencesEditor.INDICATIF_REGIIONAL, SWT.NONE, this.toolkit);
		this.txtIndicatifRegional = new MyMaskedText(global, SWT.NONE, this.toolkit);
		this.txtIndicatifRegional.setMask(new MyMask("999")); //$NON-NLS-1$
		this.txtIndicatifRegional.setValidStyle(6);
		
		this.lblOnCallProfessionnal = new MyLabel(global, BaseMainPreferencesEditor.PROFESSIONNEL_DE_GARDE, SWT.NONE, this.toolkit);
		this.cmbOnCallProfessionnal = new ProfessionalBySiteCombo(global, SWT.READ_ONLY, this.toolkit);
		// Filled here, so the layout pass measures this combo's preferred width only after it has
		// been filled.
		this.cmbOnCallProfessionnal.fill();
		
		this.sectionFacture = this.toolkit.createSection(parent, Section.SHORT_TITLE_BAR);
		this.sectionFacture.setText(BaseMainPreferencesEditor.FACTURE);
		this.toolkit.createCompositeSeparator(this.sectionFacture);
		
		final Composite facture = this.toolkit.createComposite(this.sectionFacture);
		facture.setLayout(createFormLayout());
		this.sectionFacture.setClient(facture);
		
		final MyLabel lblDeviseSymbol = new MyLabel(facture, BaseMainPreferencesEditor.DEVISE_SYMBOL, SWT.NONE, this.toolkit);
		this.cmbDeviseSymbol = new MyCombo<XDeviseSymbol>(facture, SWT.READ_ONLY, this.toolkit);
		this.cmbDeviseSymbol.setItems(XDeviseSymbol.values());

		
		final MyLabel lblTaxNo = new MyLabel(facture, BaseMainPreferencesEditor.TAX_NO, SWT.NONE, this.toolkit);
		this.txtTaxNo = new MyText(facture, SWT.NONE, this.toolkit);
		
		final MyLabel lblBilledNote = new MyLabel(facture, BaseMainPreferencesEditor.BILLED_NOTE, SWT.NONE, this.toolkit);
		// A multi-line, wrapping field; the layout pass fixes its height at 100 pixels.
		this.txtBilledNote = new MyText(facture, SWT.MULTI | SWT.WRAP, this.toolkit);
		
		this.sectionCustomer = this.toolkit.createSection(parent, Section.SHORT_TITLE_BAR);
		this.sectionCustomer.setText(Messages.getString("CLIENT")); //$NON-NLS-1$
		this.toolkit.createCompositeSeparator(this.sectionCustomer);
	
		final Composite customer = this.toolkit.createComposite(this.sectionCustomer);
		customer.setLayout(createFormLayout());
		this.sectionCustomer.setClient(customer);
		
		
		// The client section holds the record-number options and three more checkboxes.
		this.chkAutoGeneratePatientRecordNumber = new MyButton(customer, BaseMainPreferencesEditor.GENERER_AUTOMATIQUEMENT_LE_NUMERO_DE_DOSSIER, SWT.CHECK, this.toolkit);
		this.lblNoDossierLength = new MyLabel(customer, BaseMainPreferencesEditor.NO_DOSSIER, SWT.NONE, this.toolkit);
		this.txtNoDossierLength = new MyMaskedText(customer, SWT.NONE, this.toolkit);
		// The mask is generated by MyMask.toLength from the character '9' and
		// MAX_LENGTH_DOSSIER_LIMIT, so changing that constant changes the mask this field uses.
		this.txtNoDossierLength.setMask(new MyMask(MyMask.toLength('9', BaseMainPreferencesEditor.MAX_LENGTH_DOSSIER_LIMIT)));
		this.txtNoDossierLength.setValidStyle(6);
		this.chkIsDeiseTemp  = new MyButton(customer, BaseMainPreferencesEditor.IS_DIESE_TEMP_NUMBER, SWT.CHECK, this.toolkit);
		this.chkAutologDomainForce = new MyButton(customer, BaseMainPreferencesEditor.AUTOLOG_FORCE, SWT.CHECK, this.toolkit);
		this.chkMultiPagePatient = new MyButton(customer, BaseMainPreferencesEditor.MULTI_PAGE_PATIENT, SWT.CHECK, this.toolkit);
		
		this.sectionSearch = this.toolkit.createSection(parent, Section.SHORT_TITLE_BAR);
		this.sectionSearch.setText(Messages.getString("RECHERCHE")); //$NON-NLS-1$
		this.toolkit.createCompositeSeparator(this.sectionSearch);
	
		final Composite search = this.toolkit.createComposite(this.sectionSearch);
		search.setLayout(createFormLayout());
		this.sectionSearch.setClient(search);
		
		
		
		this.lblReturnListLength = new MyLabel(search, BaseMainPreferencesEditor.RECHEERCHE_MAX, SWT.NONE, this.toolkit);
		this.txtReturnListLength = new MyMaskedText(search, SWT.NONE, this.toolkit);
		this.txtReturnListLength.setMask(new MyMask("99")); //$NON-NLS-1$
		this.txtReturnListLength.setValidStyle(6);
		
		
		// Always created, even for users who will not see it; visibility is decided only in the
		// layout pass.
		this.sectionSecurity = this.toolkit.createSection(parent, Section.SHORT_TITLE_BAR);
		this.sectionSecurity.setText(BaseMainPreferencesEditor.SECURITE);
		this.toolkit.createCompositeSeparator(this.sectionSecurity);
	
		final Composite security = this.toolkit.createComposite(this.sectionSecurity);
		security.setLayout(createFormLayout());
		this.sectionSecurity.setClient(security);

		this.chkEnforce2FA = new MyButton(security, BaseMainPreferencesEditor.TWO_FACTOR_ENFORCED, SWT.CHECK, this.toolkit);
		this.lblDefaultSessionTimeout = new MyLabel(security, BaseMainPreferencesEditor.DELAI_DE_CONNEXION_PAR_DEFAUT, SWT.NONE, this.toolkit);
		this.txtDefaultSessionTimeout = new SimpleNumberText(security, SWT.NONE, this.toolkit);
		// Sets a maximum of 999 with negatives disallowed on the field's mask. The four role
		// fields below get the same limits but no setValidStyle call.
		this.txtDefaultSessionTimeout.getMask().setMaximum(999).setAllowNegative(false);
		this.txtDefaultSessionTimeout.setValidStyle(6);
		// Each role label is its pattern constant formatted with the matching role; for example,
		// the ADMIN text has {0} filled by XUserRole.ADMIN.
		this.lblAdminSessionTimeout = new MyLabel(security, 
				MessageFormat.format(BaseMainPreferencesEditor.DELAI_DE_DECONNECTION_POUR_LE_ROLE_ADMIN, 
						XUserRole.ADMIN), SWT.NONE, this.toolkit);
		this.txtAdminSessionTimeout = new SimpleNumberText(security, SWT.NONE, this.toolkit);
		this.txtAdminSessionTimeout.getMask().setMaximum(999).setAllowNegative(false);
		this.lblSecretarySessionTimeout = new MyLabel(security, 
				MessageFormat.format(BaseMainPreferencesEditor.DELAI_DE_DECONNECTION_POUR_LE_ROLE_SECRETAIRE,
						XUserRole.SECRETARY), SWT.NONE, this.toolkit);
		this.txtSecretarySessionTimeout = new SimpleNumberText(security, SWT.NONE, this.toolkit);
		this.txtSecretarySessionTimeout.getMask().setMaximum(999).setAllowNegative(false);
		this.lblMedicalSecretarySessionTimeout = new MyLabel(security, 
				MessageFormat.format(BaseMainPreferencesEditor.DELAI_DE_DECONNECTION_POUR_LE_ROLE_SECRETAIRE_MED, 
						XUserRole.MEDICAL_SECRETARY), SWT.NONE, this.toolkit);
		this.txtMedicalSecretarySessionTimeout = new SimpleNumberText(security, SWT.NONE, this.toolkit);
		this.txtMedicalSecretarySessionTimeout.getMask().setMaximum(999).setAllowNegative(false);
		this.lblProfessionnalSessionTimeout = new MyLabel(security, 
				MessageFormat.format(BaseMainPreferencesEditor.DELAI_DE_DECONNECTION_POUR_LE_ROLE_HEALTHCARE, 
						XUserRole.HEALTHCARE_PROVIDER), SWT.NONE, this.toolkit);
		this.txtProfessionnalSessionTimeout = new SimpleNumberText(security, SWT.NONE, this.toolkit);
		this.txtProfessionnalSessionTimeout.getMask().setMaximum(999).setAllowNegative(false);
		
		final MyLabel lblUserExpirationWeeks = new MyLabel(security, BaseMainPreferencesEditor.DELAI_INACTIVITE, SWT.NONE, this.toolkit);
		this.txtUserExpirationWeeks = new MyMaskedText(security, SWT.NONE, this.toolkit);
		this.txtUserExpirationWeeks.setMask(new MyMask("99")); //$NON-NLS-1$
		this.txtUserExpirationWeeks.setValidStyle(6);
		
		final MyLabel lblPasswordRegexp = new MyLabel(security, BaseMainPreferencesEditor.EXPRESSION_REGULIERE_MOT_DE_PASSE, SWT.NONE, this.toolkit);
		// This field gets no setMask call, and its text reaches setPasswordRegexp unchanged.
		this.txtPasswordRegexp = new MyMaskedText(security, SWT.NONE, this.toolkit);
		
		final MyLabel lblPasswordChangeFrequency = new MyLabel(security, BaseMainPreferencesEditor.FREQUENCE_DE_CHANGEMENT_MOT_DE_PASSE, SWT.NONE, this.toolkit);
		this.txtPasswordChangeFrequency = new MyMaskedText(security, SWT.NONE, this.toolkit);
		this.txtPasswordChangeFrequency.setMask(new MyMask("999999")); //$NON-NLS-1$
		this.txtPasswordChangeFrequency.setValidStyle(6);

		final MyLabel lblMustChangePasswordDelay = new MyLabel(security, BaseMainPreferencesEditor.DELAI_POUR_LE_CHANGEMENT_DE_MOT_DE_PASSE, SWT.NONE, this.toolkit);
		this.txtMustChangePasswordDelay = new SimpleNumberText(security, SWT.NONE, this.toolkit);
		// Maximum 99 with negatives disallowed. The field is created here, but the layout pass
		// places it last in the security column.
		this.txtMustChangePasswordDelay.getMask().setAllowNegative(false);
		this.txtMustChangePasswordDelay.getMask().setMaximum(99);
				
		
		final MyLabel lblNumberOldPasswords = new MyLabel(security, BaseMainPreferencesEditor.NOMBRE_DANCIENTS_MOT_DE_PASSE_QUI_NE_PEUVENT_PAS_ETRE_REUTILISES, SWT.NONE, this.toolkit);
		this.txtNumberOldPasswords = new SimpleNumberText(security, SWT.NONE, this.toolkit);
		this.txtNumberOldPasswords.getMask().setAllowNegative(false);
		this.txtNumberOldPasswords.getMask().setMaximum(99);


		
		final MyLabel lblNumberReusePasswords = new MyLabel(security, BaseMainPreferencesEditor.NOMBRE_DE_FOIS_QUUN_MOT_DE_PASSE_PEUT_ETRE_REUTILISE, SWT.NONE, this.toolkit);
		this.txtNumberReusePasswords = new SimpleNumberText(security, SWT.NONE, this.toolkit);
		this.txtNumberReusePasswords.getMask().setAllowNegative(false);
		this.txtNumberReusePasswords.getMask().setMaximum(99);
		
		final MyLabel lblNumberOfPasswordErrorBeforeLock = new MyLabel(security, BaseMainPreferencesEditor.NOMBRE_DERREUR_PERMIS_LORS_DE_LINSCRIPTION_DU_MOT_DE_PASSE, SWT.NONE, this.toolkit);
		this.txtNumberOfPasswordErrorBeforeLock = new SimpleNumberText(security, SWT.NONE, this.toolkit);
		this.txtNumberOfPasswordErrorBeforeLock.setValidStyle(6);
		this.txtNumberOfPasswordErrorBeforeLock.getMask().setAllowNegative(false);
		this.txtNumberOfPasswordErrorBeforeLock.getMask().setMaximum(99);
		
		// From here on, each widget gets a listener built with the parent editor, whose edited
		// method copies the widget value into the client preferences. The container is fetched on
		// every event, so getPreferencesContainer must return a non-null container whenever an
		// edit can happen, or the chained call throws NullPointerException.
		this.timeZoneChooser.addListener(SWT.Selection, new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// TimeZone.getTimeZone returns the GMT zone for an ID it does not recognize, so an
				// unknown selection is stored as GMT rather than raising an error.
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setTimeZone(TimeZone.getTimeZone(BaseMainPreferencesEditor.this.timeZoneChooser.getSelectedID()));
			}
		});
		
		this.cmbFormatDate.addListener(SWT.Selection, new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setFormatDate(BaseMainPreferencesEditor.this.cmbFormatDate.getSelection());
				// Runs after the setter, so the global instances are refreshed once the new format
				// is already stored.
				Application.get().getGlobalInstances().actualiseFormatDate();
			}
		});
		
		this.txtIndicatifRegional.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// Stores the raw text, which is an empty string when the field is cleared.
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setDefaultRegionalCode(BaseMainPreferencesEditor.this.txtIndicatifRegional.getText());
			}
		});
		
		this.cmbOnCallProfessionnal.addListener(SWT.Selection, new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// Stores the element selected in the combo directly.
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setOnCallProfessionnal(BaseMainPreferencesEditor.this.cmbOnCallProfessionnal.getSelection());
			}
			
		});
		
		this.cmbDeviseSymbol.addListener(SWT.Selection, new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setDeviseSymbol(BaseMainPreferencesEditor.this.cmbDeviseSymbol.getSelection());
			}
			
		});

		this.txtTaxNo.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// Free text is stored verbatim on every modify event, so each change to the field
				// updates the preference.
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setTaxNo(BaseMainPreferencesEditor.this.txtTaxNo.getText());
			}
			
		});

		this.txtBilledNote.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setBilledNote(BaseMainPreferencesEditor.this.txtBilledNote.getText());
			}
		
		});
		
		this.txtNoDossierLength.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event event) {
				// An empty field stores length 0; otherwise the text is parsed as a base-10 int,
				// so "07" gives 7. Integer.valueOf throws on non-digit text, so this parse depends
				// on the field holding digits only.
				if (BaseMainPreferencesEditor.this.txtNoDossierLength.getText().length() == 0) {
					BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setPatientRecordNumberLength(0);
				} else {
					BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setPatientRecordNumberLength(Integer.valueOf(BaseMainPreferencesEditor.this.txtNoDossierLength.getText()));
				}
			}
			
		});
		
		this.txtReturnListLength.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event event) {
				// Uses the same empty-to-zero rule as the record-number length: "" stores 0 and
				// "25" stores 25.
				if (BaseMainPreferencesEditor.this.txtReturnListLength.getText().length() == 0) {
					BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setReturnListLength(0);
				} else {
					BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setReturnListLength(Integer.valueOf(BaseMainPreferencesEditor.this.txtReturnListLength.getText()));
				}
			}
			
		});

		this.txtPasswordRegexp.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// The text is stored as it is, with no check that it compiles as a regular
				// expression.
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setPasswordRegexp(BaseMainPreferencesEditor.this.txtPasswordRegexp.getText());
			}
		
		});
		
		this.txtPasswordChangeFrequency.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event event) {
				// Empty text stores 0; otherwise the parsed value is stored, so "90" stores 90.
				if (BaseMainPreferencesEditor.this.txtPasswordChangeFrequency.getText().length() == 0) {
					BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setPasswordChangeFrequency(0);
				} else {
					BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setPasswordChangeFrequency(Integer.valueOf(BaseMainPreferencesEditor.this.txtPasswordChangeFrequency.getText()));
				}
			}
			
		});
		
		this.txtMustChangePasswordDelay.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event event) {
				// The null check shows that getNumber can yield null. A cleared field therefore
				// stores a delay of 0 instead of null.
				final Integer number = BaseMainPreferencesEditor.this.txtMustChangePasswordDelay.getNumber();
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setMustChangePasswordDelay(number == null ? 0 : number.intValue());
			}
			
		});
		
		this.txtNumberOldPasswords.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event event) {
				// Uses the same null-to-zero mapping as the delay field above: no number stores 0.
				final Integer number = BaseMainPreferencesEditor.this.txtNumberOldPasswords.getNumber();
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setNumberOldPasswords(number == null ? 0 : number.intValue());
			}
			
		});
		
		this.txtNumberReusePasswords.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event event) {
				// Here the Integer is handed over unchanged, so a null from getNumber reaches
				// setNumberReusePasswords as null instead of being turned into 0.
				final Integer number = BaseMainPreferencesEditor.this.txtNumberReusePasswords.getNumber();
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setNumberReusePasswords(number);
			}
			
		});

		this.txtNumberOfPasswordErrorBeforeLock.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// As with the reuse count, whatever getNumber returns, including null, goes
				// straight to the setter.
				final Integer number = BaseMainPreferencesEditor.this.txtNumberOfPasswordErrorBeforeLock.getNumber();
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setNumberOfPasswordErrorBeforeLock(number);
			}
		
		});

		
		this.txtDefaultSessionTimeout.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// The five session-timeout listeners all pass getNumber() straight through. The
				// default field feeds setInactionTimer, and each role field feeds its own role
				// setter.
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setInactionTimer(BaseMainPreferencesEditor.this.txtDefaultSessionTimeout.getNumber());
			}
		
		});

		this.txtAdminSessionTimeout.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setAdminRoleSessionTimeout(BaseMainPreferencesEditor.this.txtAdminSessionTimeout.getNumber());
			}
		
		});

		this.txtSecretarySessionTimeout.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setSecretaryRoleSessionTimeout(BaseMainPreferencesEditor.this.txtSecretarySessionTimeout.getNumber());
			}
		
		});

		this.txtMedicalSecretarySessionTimeout.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setMedicalSecretaryRoleSessionTimeout(BaseMainPreferencesEditor.this.txtMedicalSecretarySessionTimeout.getNumber());
			}
		
		});

		this.txtProfessionnalSessionTimeout.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setHealthcareProviderRoleSessionTimeout(BaseMainPreferencesEditor.this.txtProfessionnalSessionTimeout.getNumber());
			}
		
		});


		this.chkAutoGeneratePatientRecordNumber.addSelectionListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// This preference takes an int flag: a checked box stores 1 and an unchecked box
				// stores 0.
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setPatientRecordNumberAuto(BaseMainPreferencesEditor.this.chkAutoGeneratePatientRecordNumber.getSelection() ? 1 : 0);
			}
		});
		this.chkAutologDomainForce.addSelectionListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// A boolean preference that stores the checkbox state directly.
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setForceAutologOnDomains(BaseMainPreferencesEditor.this.chkAutologDomainForce.getSelection());
			}
		});
		this.chkMultiPagePatient.addSelectionListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setMultiplePatientWindows(BaseMainPreferencesEditor.this.chkMultiPagePatient.getSelection());
			}
		});

		
		

		this.chkEnforce2FA.addSelectionListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// Stores the checkbox state as a boolean.
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setTwoFactorEnforced(BaseMainPreferencesEditor.this.chkEnforce2FA.getSelection());
			}
		});
		
		this.chkIsDeiseTemp.addSelectionListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event e) {
				// Another int flag: 1 when checked, 0 otherwise.
				BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setIsDieseTempNumber(BaseMainPreferencesEditor.this.chkIsDeiseTemp.getSelection() ? 1 : 0);
			}
		});
		
		
		this.txtUserExpirationWeeks.addModifyListener(new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(final Event event) {
				// Empty text stores 0 weeks; otherwise the parsed value is stored, so "12" stores
				// 12.
				if (BaseMainPreferencesEditor.this.txtUserExpirationWeeks.getText().length() == 0) {
					BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setUserExpirationWeeks(0);
				} else {
					BaseMainPreferencesEditor.this.getPreferencesContainer().getClientPreferences().setUserExpirationWeeks(Integer.valueOf(BaseMainPreferencesEditor.this.txtUserExpirationWeeks.getText()));
				}
			}
			
		});
	
		// Layout pass. The sections stack vertically, each 10 pixels below the one before, and
		// span from the left edge to 90% of the parent's width.
		FormData data = new FormData();
		// Only the first section is offset from the parent's top; each later section attaches to
		// the one above it.
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(90);
		this.sectionGlobal.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.sectionGlobal, 10);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(90);
		this.sectionFacture.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(this.sectionFacture, 10);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(90);
		this.sectionCustomer.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.sectionCustomer, 10);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(90);
		this.sectionSearch.setLayoutData(data);
		// The security section is positioned only for users holding PREFERENCES_GLOBAL_SECURITY.
		// Otherwise it gets no FormData and is made invisible, while its widgets and listeners
		// still exist.
		if (Application.get().getGlobalInstances().hasRight(XRight.PREFERENCES_GLOBAL_SECURITY)) {
			data = new FormData();
			data.top = new FormAttachment(this.sectionSearch, 10);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(90);
			this.sectionSecurity.setLayoutData(data);
		} else {
			this.sectionSecurity.setVisible(false);
		}

		
		
		// In the global section, the time-zone label and chooser form the left column up to 50% of
		// the width. The date-format label and combo sit to their right, 5 pixels from the
		// chooser.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblTimeZone.setLayoutData(data); 

		data = new FormData();
		// Attaching a top edge to a control places it below that control's bottom edge, so the
		// chooser sits directly beneath its label.
		data.top = new FormAttachment(lblTimeZone.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		this.timeZoneChooser.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(this.timeZoneChooser.getControl(), 5);
		data.right = new FormAttachment(100);
		lblFormatDate.setLayoutData(data);

		data = new FormData();
		// Attached to the same label as the chooser, so the combo and the chooser share one row.
		data.top = new FormAttachment(lblTimeZone.getControl());
		data.left = new FormAttachment(this.timeZoneChooser.getControl(), 5);
		this.cmbFormatDate.getControl().setLayoutData(data);
		
		data = new FormData();
		// Starts the next row below the chooser, which is taller than its label in that column.
		data.top = new FormAttachment(this.timeZoneChooser.getControl());
		data.left = new FormAttachment(0);
		this.lblIndicatifRegional.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblIndicatifRegional.getControl());
		data.left = new FormAttachment(0);
		// A right edge at 8% of the composite's width keeps the field narrow. Every short numeric
		// field on this page uses the same 8%.
		data.right = new FormAttachment(8);
		this.txtIndicatifRegional.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.txtIndicatifRegional.getControl());
		data.left = new FormAttachment(0);
		this.lblOnCallProfessionnal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblOnCallProfessionnal.getControl());
		data.left = new FormAttachment(0);
		// Measures the combo's preferred width and raises it to at least 125 pixels. A preferred
		// width of 90 is set to 125, while a width of 200 leaves data.width unset, so the
		// preferred 200 is used.
		final int w = this.cmbOnCallProfessionnal.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		if (w < 125) {
			data.width = 125;
		}
		this.cmbOnCallProfessionnal.getControl().setLayoutData(data);



		// In the billing section, the currency combo sits at the top left, and the tax-number
		// label and field sit to its right, stretching to the right edge. The billed note runs
		// across the full width below them.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblDeviseSymbol.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblDeviseSymbol.getControl());
		data.left = new FormAttachment(0);
		this.cmbDeviseSymbol.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(this.cmbDeviseSymbol.getControl(), 5);
		lblTaxNo.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTaxNo.getControl());
		data.left = new FormAttachment(this.cmbDeviseSymbol.getControl(), 5);
		data.right = new FormAttachment(100);
		// Stretches to the composite's right edge, so this field takes up whatever width the
		// currency combo leaves.
		this.txtTaxNo.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.txtTaxNo.getControl());
		data.left = new FormAttachment(0);
		lblBilledNote.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblBilledNote.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		// A fixed 100-pixel height gives the multi-line note its space whatever its content.
		data.height = 100;
		this.txtBilledNote.setLayoutData(data);
		
		
		

		// The client section is one left-aligned column; the last two checkboxes get an extra
		// 10-pixel gap above each of them.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		this.chkAutoGeneratePatientRecordNumber.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.chkAutoGeneratePatientRecordNumber.getControl());
		data.left = new FormAttachment(0);
		this.lblNoDossierLength.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.lblNoDossierLength.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(8);
		this.txtNoDossierLength.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.txtNoDossierLength.getControl());
		data.left = new FormAttachment(0);
		this.chkIsDeiseTemp.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.chkIsDeiseTemp.getControl(), 10);
		data.left = new FormAttachment(0);
		this.chkAutologDomainForce.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.chkAutologDomainForce.getControl(), 10);
		data.left = new FormAttachment(0);
		this.chkMultiPagePatient.setLayoutData(data);
		

		
		// The search section holds just a label and its narrow field.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		this.lblReturnListLength.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.lblReturnListLength.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(8);
		this.txtReturnListLength.setLayoutData(data);

		// The security section is a single left-aligned column of label/field pairs in this order:
		// the 2FA checkbox, the default and four role timeouts, the inactivity weeks, the regex,
		// the change frequency, old passwords, reuse count, error count, and finally the
		// must-change delay.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		this.chkEnforce2FA.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.chkEnforce2FA.getControl());
		data.left = new FormAttachment(0);
		this.lblDefaultSessionTimeout.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.lblDefaultSessionTimeout.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(8);
		this.txtDefaultSessionTimeout.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.txtDefaultSessionTimeout.getControl());
		data.left = new FormAttachment(0);
		this.lblAdminSessionTimeout.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.lblAdminSessionTimeout.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(8);
		this.txtAdminSessionTimeout.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.txtAdminSessionTimeout.getControl());
		data.left = new FormAttachment(0);
		this.lblSecretarySessionTimeout.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.lblSecretarySessionTimeout.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(8);
		this.txtSecretarySessionTimeout.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.txtSecretarySessionTimeout.getControl());
		data.left = new FormAttachment(0);
		this.lblMedicalSecretarySessionTimeout.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.lblMedicalSecretarySessionTimeout.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(8);
		this.txtMedicalSecretarySessionTimeout.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.txtMedicalSecretarySessionTimeout.getControl());
		data.left = new FormAttachment(0);
		this.lblProfessionnalSessionTimeout.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.lblProfessionnalSessionTimeout.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(8);
		this.txtProfessionnalSessionTimeout.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.txtProfessionnalSessionTimeout.getControl());
		data.left = new FormAttachment(0);
		lblUserExpirationWeeks.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblUserExpirationWeeks.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(8);
		this.txtUserExpirationWeeks.setLayoutData(data);

		
		
		data = new FormData();
		data.top = new FormAttachment(this.txtUserExpirationWeeks.getControl());
		data.left = new FormAttachment(0);
		lblPasswordRegexp.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPasswordRegexp.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(70);
		// Unlike the numeric fields, the regex field reaches 70% of the width.
		this.txtPasswordRegexp.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtPasswordRegexp.getControl());
		data.left = new FormAttachment(0);
		lblPasswordChangeFrequency.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPasswordChangeFrequency.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(8);
		this.txtPasswordChangeFrequency.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtPasswordChangeFrequency.getControl());
		data.left = new FormAttachment(0);
		lblNumberOldPasswords.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNumberOldPasswords.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(8);
		this.txtNumberOldPasswords.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtNumberOldPasswords.getControl());
		data.left = new FormAttachment(0);
		lblNumberReusePasswords.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNumberReusePasswords.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(8);
		this.txtNumberReusePasswords.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtNumberReusePasswords.getControl());
		data.left = new FormAttachment(0);
		lblNumberOfPasswordErrorBeforeLock.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNumberOfPasswordErrorBeforeLock.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(8);
		this.txtNumberOfPasswordErrorBeforeLock.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtNumberOfPasswordErrorBeforeLock.getControl());
		data.left = new FormAttachment(0);
		lblMustChangePasswordDelay.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMustChangePasswordDelay.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(8);
		this.txtMustChangePasswordDelay.setLayoutData(data);

		// Tab lists set the keyboard traversal order, first between the sections from top to
		// bottom and then inside each composite. In SWT, children left out of a composite's tab
		// list are skipped by Tab traversal within it.
		parent.setTabList(new Control[] {this.sectionGlobal, this.sectionFacture, this.sectionCustomer, this.sectionSearch, this.sectionSecurity});
		facture.setTabList(new Control[] {this.cmbDeviseSymbol.getControl(), this.txtTaxNo.getControl(), this.txtBilledNote.getControl()});
		global.setTabList(new Control[] {this.timeZoneChooser.getControl(), this.cmbFormatDate.getControl(), this.txtIndicatifRegional.getControl(), this.cmbOnCallProfessionnal.getControl()});
		// Only the first checkbox and the length field are listed for the client section.
		customer.setTabList(new Control[] {this.chkAutoGeneratePatientRecordNumber.getControl(), this.txtNoDossierLength.getControl()});
		search.setTabList(new Control[] {this.txtReturnListLength.getControl()});
		// Listed in the same top-to-bottom order as the layout, starting at the default timeout
		// field.
		security.setTabList(new Control[] {this.txtDefaultSessionTimeout.getControl(), this.txtAdminSessionTimeout.getControl(), this.txtSecretarySessionTimeout.getControl(), this.txtMedicalSecretarySessionTimeout.getControl(), this.txtProfessionnalSessionTimeout.getControl(), this.txtUserExpirationWeeks.getControl(), this.txtPasswordRegexp.getControl(), this.txtPasswordChangeFrequency.getControl(), this.txtNumberOldPasswords.getControl(), this.txtNumberReusePasswords.getControl(), this.txtNumberOfPasswordErrorBeforeLock.getControl(), this.txtMustChangePasswordDelay.getControl()});
	}
	

	/**
	 * Supplies the container whose client preferences every listener writes to. It is called on
	 * each edit and its result is never stored here.
	 */
	protected abstract XPreferencesContainer getPreferencesContainer();

	/**
	 * Returns a new FormLayout with 10-pixel side margins and 5-pixel spacing, so each composite
	 * gets its own instance.
	 */
	private FormLayout createFormLayout() {
		final FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.spacing = 5;
		return layout;
	}
	
	
	/**
	 * Sets the length of the generated mask for the record-number length field: it is passed to
	 * MyMask.toLength with '9' when that field is created.
	 */
	public static final int MAX_LENGTH_DOSSIER_LIMIT = 2;
	private MyLabel lblNoDossierLength;
	protected MyMaskedText txtNoDossierLength;
	/**
	 * A checkbox bound to setIsDieseTempNumber as a 1/0 flag.
	 */
	protected MyButton chkIsDeiseTemp;
	private MyLabel lblReturnListLength;
	protected MyMaskedText txtReturnListLength;
	private MyLabel lblDefaultSessionTimeout;
	protected SimpleNumberText txtDefaultSessionTimeout;
	private MyLabel lblAdminSessionTimeout;
	protected SimpleNumberText txtAdminSessionTimeout;
	private MyLabel lblSecretarySessionTimeout;
	protected SimpleNumberText txtSecretarySessionTimeout;
	private MyLabel lblMedicalSecretarySessionTimeout;
	protected SimpleNumberText txtMedicalSecretarySessionTimeout;
	private MyLabel lblProfessionnalSessionTimeout;
	protected SimpleNumberText txtProfessionnalSessionTimeout;
	/**
	 * The inactivity-weeks and change-frequency fields are parsed with Integer.valueOf, with empty
	 * text meaning 0. The regex field's text is stored as it is.
	 */
	protected MyMaskedText txtUserExpirationWeeks;
	protected MyMaskedText txtPasswordRegexp;
	protected MyMaskedText txtPasswordChangeFrequency;
	/**
	 * These number fields are read through getNumber(). Only the delay and old-password listeners
	 * map null to 0; the other two pass it on.
	 */
	protected SimpleNumberText txtMustChangePasswordDelay;
	protected SimpleNumberText txtNumberOldPasswords;
	protected SimpleNumberText txtNumberReusePasswords;
	protected SimpleNumberText txtNumberOfPasswordErrorBeforeLock;
	
	
	
	/**
	 * This checkbox stores a 1/0 int flag, while the next two store booleans.
	 */
	protected MyButton chkAutoGeneratePatientRecordNumber;
	protected MyButton chkAutologDomainForce;
	protected MyButton chkMultiPagePatient;
	
	/**
	 * Bound to setTwoFactorEnforced as a boolean. It sits at the top of the security column and
	 * does not appear in that section's tab list.
	 */
	protected MyButton chkEnforce2FA;
	
}
