/*
 * Builds an SWT form page for prescription preferences, with combos for how drug names are shown
 * in prescription detail and summary pages, a per-user print format and a default print format.
 * The user's rights decide which label and combo pairs are visible and which are stacked in the
 * form layout. createMyControl builds the widgets and then calls bindValues, whose selection
 * listeners write each choice into the user or client preferences of the XPreferencesContainer
 * held by the editor input. showDataObjectOverride goes the other way, copying stored preferences
 * into the combos, so it needs createMyControl to have run first.
 */
package ca.ralvivio.ofys.ui.encounter.medication;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PreferencesAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionDrugNameFormat;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionPrintFormat;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.util.EnumWithValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.widgets.Section;

public class PrescriptionPreferencesEditor extends BaseSubEditor {

	/**
	 * Items of the per-user print format combo; the chosen constant's integer value is stored
	 * through setPrescriptionAutoPrint, and USER (-1) is what a missing stored value maps to when
	 * shown.
	 */
	public enum XPrescriptionPrintFormatUser implements EnumWithValue<XPrescriptionPrintFormatUser> {

		USER(-1) { @Override public String toString() { return FORMAT_DIMPRESSION_DES_ORDONNANCES_USER; } },
	    LETTER(0) { @Override public String toString() { return Messages.getString("FORMAT_LETTRE"); } },
	    PRESCRIPTION(1) { @Override public String toString() { return Messages.getString("FORMAT_ORDONNANCE"); } }, 	  
	    PRESCRIPTION3PCES(2) { @Override public String toString() { return Messages.getString("FORMAT_ORDONNANCE_3PCES"); } };
	    	    	    
	    public final int value;
	    
	    public int getValue()
	    {
	    	return value;
	    }
	    
	    private XPrescriptionPrintFormatUser(int id)
	    {
	    	this.value = id;
	    }
	    
	    /**
	     * Ignores the constant it is called on and delegates to the static lookup, so any constant
	     * gives the same answer for the same id.
	     */
	    @Override
		public XPrescriptionPrintFormatUser fromValue(Integer id) {
			return PrescriptionPreferencesEditor.XPrescriptionPrintFormatUser.from(id);
		}

		/**
		 * Linear scan of values() comparing each constant's value with the unboxed id; for example
		 * from(2) returns PRESCRIPTION3PCES, while from(5) or from(null) returns null.
		 */
		public static XPrescriptionPrintFormatUser from(Integer id)
		{
			if (id != null)
			{
		    	for (XPrescriptionPrintFormatUser v : values()) {
					if (v.value == id) {
						return v;
					}
				}
		    
				return null;
			}
			else
			{
				return null;
			}
		}		
	}
	
	private final static String AFFICHAGE_DU_NOM_DANS_ORDONNANCE_DETAIL = Messages.getString("BasePrescriptionPreferencesEditor.AFFICHAGE_DU_NOM_DANS_ORDONNANCE_DETAIL");
	private final static String AFFICHAGE_DU_NOM_DANS_LES_PAGES_SOMMAIRES_PATIENT_ET_RENCONTRE = Messages.getString("BasePrescriptionPreferencesEditor.AFFICHAGE_DU_NOM_DANS_LES_PAGES_SOMMAIRES_PATIENT_ET_RENCONTRE");
	private static final String FORMAT_DIMPRESSION_DES_ORDONNANCES_PAR_DEFAUT = Messages.getString("BasePrescriptionPreferencesEditor.FORMAT_DIMPRESSION_DES_ORDONNANCES_PAR_DEFAUT");
	private static final String FORMAT_DIMPRESSION_DES_ORDONNANCES_PAR_DEFAUT_USER = Messages.getString("BasePrescriptionPreferencesEditor.FORMAT_DIMPRESSION_DES_ORDONNANCES_PAR_DEFAUT_USER");

	private static final String FORMAT_DIMPRESSION_DES_ORDONNANCES_USER = Messages.getString("BasePrescriptionPreferencesEditor.FORMAT_DIMPRESSION_DES_ORDONNANCES_USER");
	private final static String IMPORTER_LES_MODELES_DE_PRESCRIPTIONS = Messages.getString("BasePrescriptionPreferencesEditor.IMPORTER_LES_MODELES_DE_PRESCRIPTIONS");
	
	/**
	 * Fields hold combos created in createMyControl; they stay null until then, so bindValues and
	 * showDataObjectOverride need that method to have run.
	 */
	private MyCombo<XPrescriptionDrugNameFormat> cmbDetail;
	private MyCombo<XPrescriptionDrugNameFormat> cmbSummary;
	private MyCombo<XPrescriptionPrintFormat> cboPrintFormat; 
	private MyCombo<XPrescriptionPrintFormatUser> cboPrintFormatUser; 
	
    private Section mainSection;
	
	public PrescriptionPreferencesEditor() {
	}

	public PrescriptionPreferencesEditor(BaseMultiEditor parentEditor) {
		super(parentEditor);
	}

	@Override
	public void createMyControl(Composite parent) {
		this.setTitleImage(ResourceGetter.getImage("images/Heart-icon16.png"));
		
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 10;
		fillLayout.marginWidth = 10;
		parent.setLayout(fillLayout);

		this.mainSection = this.toolkit.createSection(parent, Section.EXPANDED);
		mainSection.setText("Prescripteur");
		this.toolkit.createCompositeSeparator(mainSection);
		Composite main = this.toolkit.createComposite(mainSection);
		mainSection.setClient(main);
		
		MyLabel lblDetail = new MyLabel(main, AFFICHAGE_DU_NOM_DANS_ORDONNANCE_DETAIL, SWT.NONE, this.toolkit);
		this.cmbDetail = new MyCombo<XPrescriptionDrugNameFormat>(main, 8, this.toolkit);
		this.cmbDetail.setItems(XPrescriptionDrugNameFormat.values());
		
		MyLabel lblSummary = new MyLabel(main, AFFICHAGE_DU_NOM_DANS_LES_PAGES_SOMMAIRES_PATIENT_ET_RENCONTRE, SWT.NONE, this.toolkit);
		this.cmbSummary = new MyCombo<XPrescriptionDrugNameFormat>(main, 8, this.toolkit);
		this.cmbSummary.setItems(XPrescriptionDrugNameFormat.values());
		
		MyLabel lblPrintFormat =  new MyLabel(main, FORMAT_DIMPRESSION_DES_ORDONNANCES_PAR_DEFAUT, SWT.NONE, this.toolkit);
		this.cboPrintFormat = new MyCombo<XPrescriptionPrintFormat>(main, 8, this.toolkit);
		this.cboPrintFormat.setItems(XPrescriptionPrintFormat.values());
		
		MyLabel lblPrintFormatUser =  new MyLabel(main, FORMAT_DIMPRESSION_DES_ORDONNANCES_PAR_DEFAUT_USER, SWT.NONE, this.toolkit);
		this.cboPrintFormatUser = new MyCombo<XPrescriptionPrintFormatUser>(main, 8, this.toolkit);
		this.cboPrintFormatUser.setItems(XPrescriptionPrintFormatUser.values());
		// The global right shows only the default print format pair.
		boolean adminToolsVisible = Application.get().getGlobalInstances().hasRight(XRight.PRESCRIPTION_PREFERENCES_GLOBAL);
		this.cboPrintFormat.setVisible(adminToolsVisible);
		lblPrintFormat.setVisible(adminToolsVisible);
		// The user right shows the two drug name format pairs and the per-user print format pair
		// together.
		boolean userRight = Application.get().getGlobalInstances().hasRight(XRight.PRESCRIPTION_PREFERENCES_USER);
		lblDetail.setVisible(userRight);
		this.cmbDetail.setVisible(userRight);
		lblSummary.setVisible(userRight);
		this.cmbSummary.setVisible(userRight);
		lblPrintFormatUser.setVisible(userRight);
		this.cboPrintFormatUser.setVisible(userRight);
		
		Application.get().getGlobalInstances().hasRight(XRight.IMPORT_PRESCRIPTION_MODELS);
				
		// Each label is attached under the previous combo and each combo under its label, forming
		// one vertical chain in the main composite.
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 5;
		main.setLayout(layout);
	
		FormData data;
		Control lastControl = null;	
		// The user block is laid out only with the user right; lastControl then points at its
		// bottom combo so the admin block can follow it.
		if (userRight) {

			data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);	
			// A zero height keeps a hidden control from reserving vertical space in the chain.
			if (lblDetail.getVisible() == false) data.height = 0;	
			lblDetail.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(lblDetail.getControl(), 0);
			data.left = new FormAttachment(0);
			// The name format combos get a fixed width of 200 pixels, while the print format
			// combos instead stretch from the left edge to 20 percent of the composite's width.
			data.width = 200;
			if (cmbDetail.getVisible() == false) data.height = 0;	
			cmbDetail.getControl().setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(cmbDetail.getControl(), 0);
			data.left = new FormAttachment(0);	
			if (lblSummary.getVisible() == false) data.height = 0;	
			lblSummary.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(lblSummary.getControl(), 0);
			data.left = new FormAttachment(0);	
			data.width = 200;
			if (cmbSummary.getVisible() == false) data.height = 0;	
			cmbSummary.getControl().setLayoutData(data);

			data = new FormData();
			// The extra offset of 5 pixels sets the print format group apart from the two name
			// format combos above it.
			data.top = new FormAttachment(cmbSummary.getControl(), 5);
			data.left = new FormAttachment(0);	
			if (lblPrintFormatUser.getVisible() == false) data.height = 0;	
			lblPrintFormatUser.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblPrintFormatUser.getControl(), 0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(20);
			if (cboPrintFormatUser.getVisible() == false) data.height = 0;	
			cboPrintFormatUser.getControl().setLayoutData(data);
			
			lastControl = cboPrintFormatUser.getControl();
		}
		// With only the global right, lastControl is still null at this point because the user
		// block was skipped.
		if (adminToolsVisible)
		{
			data = new FormData();
			if (userRight)
			{
				data.top = new FormAttachment(lastControl, 15);
			}
			else
			{
				data.top = new FormAttachment(0, 5);
			}
			data.top = new FormAttachment(lastControl);
			data.left = new FormAttachment(0);	
			if (lblPrintFormat.getVisible() == false) data.height = 0;	
			lblPrintFormat.setLayoutData(data);
			
			data = new FormData();
			// The combo hangs directly under its label with no extra offset and, like the per-user
			// combo, ends at 20 percent of the width.
			data.top = new FormAttachment(lblPrintFormat.getControl());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(20);
			if (cboPrintFormat.getVisible() == false) data.height = 0;	
			cboPrintFormat.getControl().setLayoutData(data);
			
			lastControl = cboPrintFormat.getControl();
		}
		
		// Listeners are attached last because they refer to combo fields assigned above.
		bindValues();
	}
	
	/**
	 * Each listener is an EditorModifyListener tied to the parent editor; its edited method looks
	 * up the preferences object afresh on every selection, so writes go to the current editor
	 * input, and a selection is dropped when no container or preferences object is present.
	 */
	private void bindValues()
	{
		this.cmbDetail.addListener(SWT.Selection, new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(Event e) {
				XUserPreferences userPreferences = getUserPreferences();
				if (userPreferences != null)
				{
					userPreferences.setDrugNameFormatDetail(cmbDetail.getSelection());
				}
			}});
		
		this.cmbSummary.addListener(SWT.Selection, new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(Event e) {
				XUserPreferences userPreferences = getUserPreferences();
				if (userPreferences != null)
				{
					userPreferences.setDrugNameFormatSummary(cmbSummary.getSelection());
				}
			}});		
		
		this.cboPrintFormatUser.addListener(SWT.Selection, new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(Event e) {
				XUserPreferences userPreferences = getUserPreferences();
				if (userPreferences != null)
				{
					// Stores the integer of the chosen constant rather than the constant itself,
					// for example LETTER stores 0 and USER stores -1.
					userPreferences.setPrescriptionAutoPrint(cboPrintFormatUser.getSelection().getValue());
				}
			}});		
	
		this.cboPrintFormat.addListener(SWT.Selection, new EditorModifyListener(this.getParentEditor()) {
			@Override
			public void edited(Event e) {
				XClientPreferences clientPreferences = getClientPreferences();
				if (clientPreferences != null)
				{
					// The client default takes the XPrescriptionPrintFormat constant directly,
					// unlike the per-user setting, which is stored as an integer.
					clientPreferences.setDefaultPrescriptionPrintFormat(cboPrintFormat.getSelection());
				}
			}});		
	}
		
	private void doImportPrescriptionsModels()
	{
    	XSession session = Application.get().getGlobalInstances().getSession();
    	
        JobCallback callback = new JobCallback( IMPORTER_LES_MODELES_DE_PRESCRIPTIONS, DefaultStatusHandler.getInstance()) {        	
		};
				
		try {
			PreferencesAccessorClient.getInstance().executeTask("synchronizeb2b", null, session, callback);
		} catch (CannotConnectToServerException e1) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			callback.kill();
		} catch (Exception e1) {
			MessageUtil.unexpectedExceptionMsg(e1);
			Log.log(e1);
			callback.kill();
		}
		
	}

	@Override
	public void load() {
	}

	/**
	 * Client and user preferences are handled separately: each group is enabled and shows its
	 * stored values only when its preferences object exists, and otherwise is disabled with its
	 * selection cleared.
	 */
	public void showDataObjectOverride()
	{
		XClientPreferences clientPreferences = getClientPreferences();
		boolean enabled = clientPreferences != null;
		this.cboPrintFormat.setEnabled(enabled);
		if (clientPreferences == null)
		{
			this.cboPrintFormat.selectNone();
		}
		else
		{
			this.cboPrintFormat.select(clientPreferences.getDefaultPrescriptionPrintFormat());
		}

		XUserPreferences userPreferences = getUserPreferences();
		enabled = userPreferences != null;
		this.cboPrintFormatUser.setEnabled(enabled);
		this.cmbDetail.setEnabled(enabled);
		this.cmbSummary.setEnabled(enabled);
		if (userPreferences == null)
		{
			this.cmbDetail.selectNone();		
			this.cmbSummary.selectNone();
			this.cboPrintFormatUser.selectNone();		
		}
		else
		{
			this.cmbDetail.select(userPreferences.getDrugNameFormatDetail());		
			this.cmbSummary.select(userPreferences.getDrugNameFormatSummary());		
			// A null stored value becomes -1 so the combo shows USER; a stored 1 shows
			// PRESCRIPTION, and a value no constant matches gives null from the lookup.
			Integer i = userPreferences.getPrescriptionAutoPrint() == null ? -1 : userPreferences.getPrescriptionAutoPrint();
			this.cboPrintFormatUser.select(XPrescriptionPrintFormatUser.from(i));
		}
	}	
	
	/**
	 * Casts the input to EditorInput and its complete data object to XPreferencesContainer; a null
	 * input yields null instead of a cast.
	 */
	private XPreferencesContainer getPreferencesContainer()
	{
		IEditorInput input = this.getEditorInput();
		return input == null ? null : (XPreferencesContainer) ((EditorInput) input).getCompleteDataObject();
	}
	
	/**
	 * Returns null when there is no container, which callers treat as "nothing to show or edit".
	 */
	private XClientPreferences getClientPreferences()
	{
		XPreferencesContainer container = getPreferencesContainer();
		return container == null ? null : container.getClientPreferences();
	}

	/**
	 * Same null propagation as getClientPreferences, but for the user-level preferences.
	 */
	private XUserPreferences getUserPreferences()
	{
		XPreferencesContainer container = getPreferencesContainer();
		return container == null ? null : container.getUserPreferences();
	}

}
