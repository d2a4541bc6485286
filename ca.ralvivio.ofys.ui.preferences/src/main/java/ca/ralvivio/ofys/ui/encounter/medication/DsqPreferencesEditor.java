/*
 * Provides a preferences sub-editor with a client-wide check box that turns DSQ features on and a
 * per-user text field for the DSQ token alias. createMyControl builds the widgets inside one
 * expanded section, sets which ones are visible, and then calls bindValues to attach listeners.
 * Those listeners write each edit into the XPreferencesContainer held by the editor input, and
 * showDataObjectOverride copies the container's values back into the widgets. Both directions find
 * the container through getPreferencesContainer, so when there is no input the widgets are reset
 * and edits are dropped.
 */
package ca.ralvivio.ofys.ui.encounter.medication;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import net.miginfocom.swt.MigLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Sub-editor page. Only the check box and the token alias field are bound to data, through
 * bindValues and showDataObjectOverride.
 */
public class DsqPreferencesEditor extends BaseSubEditor {
	private Section sectionDsq;

	/**
	 * Check box mapped to the client preferences flag read by getIsDsqEnabled and written by
	 * setDsqEnabled.
	 */
	private MyButton btnIsDsqEnabled;
	/**
	 * Text field mapped to the DSQ token alias in the user preferences.
	 */
	private MyText txtTokenAlias;
	private MyText txtProcessingCode;
	private MyText txtProcessingModeCode;
	private MyText txtResponseModeCode;
	private MyText txtContext;
	
	public DsqPreferencesEditor() {
		super();
	}

	/**
	 * Constructor used by EncounterSubEditorPartFactory, which passes the PreferencesMultiEditor
	 * that hosts this page.
	 */
	public DsqPreferencesEditor(BaseMultiEditor parentEditor) {
		super(parentEditor);
	}

	@Override
	public void createMyControl(Composite parent) {
		setTitleImage(ResourceGetter.getImage("images/Heart-icon16.png"));
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 10;
		fillLayout.marginWidth = 10;
		parent.setLayout(fillLayout);

		// The section is created expanded, so its content shows without a click.
		sectionDsq = toolkit.createSection(parent, Section.EXPANDED); 
		sectionDsq.setText("Dsq");
		toolkit.createCompositeSeparator(sectionDsq);

		Composite main = toolkit.createComposite(sectionDsq);
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.spacing = 5;
		main.setLayout(layout);
		sectionDsq.setClient(main);

		// With wrap 1, each control gets its own row in creation order. With hidemode 3, hidden
		// controls take no space, so the rows made invisible below leave no gaps.
		main.setLayout(new MigLayout("hidemode 3, gap 5, wrap 1"));
		
		this.btnIsDsqEnabled = new MyButton(main, "Activer les fonctionnalités DSQ", SWT.CHECK, toolkit);
	
        MyLabel lblDsqTokenAlias = new MyLabel(main,"Alias de la cle de securite DSQ", SWT.NONE, toolkit);
        this.txtTokenAlias = new MyText(main, toolkit);
        txtTokenAlias.setLayoutData("width min:max:200");

        MyLabel lblDsqProcessingCode = new MyLabel(main,"\"Processing Code\" pour l'utilisateur courrant [P,D]", SWT.NONE, toolkit);
        this.txtProcessingCode = new MyText(main, toolkit);
        
        MyLabel lblDsqProcessingModeCode = new MyLabel(main,"\"Processing Mode Code\" pour l'utilisateur courrant [T]", SWT.NONE, toolkit);
        this.txtProcessingModeCode = new MyText(main, toolkit);

        MyLabel lblDsqResponseModeCode = new MyLabel(main,"\"Processing Mode Code\" pour l'utilisateur courrant [I]", SWT.NONE, toolkit);
        this.txtResponseModeCode = new MyText(main, toolkit);

        MyLabel lblDsqContext = new MyLabel(main,"\"Context\" pour l'utilisateur courrant [prod, parte, parte2]", SWT.NONE, toolkit);
        this.txtContext = new MyText(main, toolkit);

        // Client-wide settings need the global DSQ right. Opening this editor at all only needs
        // DSQ_PREFERENCES in the factory, so a user without the global right sees the alias field
        // alone.
        boolean showClientSection = Application.get().getGlobalInstances().hasRight(XRight.DSQ_PREFERENCES_GLOBAL);
        btnIsDsqEnabled.setVisible(showClientSection);
        lblDsqTokenAlias.setVisible(true);
        txtTokenAlias.setVisible(true);
        lblDsqProcessingCode.setVisible(false);
        lblDsqProcessingModeCode.setVisible(false);
        lblDsqResponseModeCode.setVisible(false);
        lblDsqContext.setVisible(false);
        txtContext.setVisible(false);
        txtProcessingCode.setVisible(false);
        txtProcessingModeCode.setVisible(false);
        txtResponseModeCode.setVisible(false);
		
		
		// Must run after all widgets exist, because the listeners refer to the fields assigned
		// above.
		bindValues();
	}

	/**
	 * Attaches change listeners built on EditorModifyListener for the parent editor. Each listener
	 * looks up the current container when it fires, so it follows any later change of input.
	 */
	private void bindValues() {
		this.txtTokenAlias.addModifyListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				XUserPreferences userPreferences = getUserPreferences();
				// With no input or no user preferences the typed alias is not stored anywhere.
				if (userPreferences != null) {
					userPreferences.getDsqPreferences().setDsqTokenAlias(txtTokenAlias.getText());
					// Flags the user preferences as changed after the alias is set on its DSQ
					// sub-object.
					userPreferences.setUpdated();
				}
			}  
		});
		this.btnIsDsqEnabled.addSelectionListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				XClientPreferences clientPreferences = getClientPreferences();
				// Same null guard as above: toggling with no client preferences changes only the
				// widget.
				if (clientPreferences != null) {
					clientPreferences.setDsqEnabled(btnIsDsqEnabled.getSelection());
				}
			}
		});
	}
	
	@Override
	public void showDataObjectOverride() {
		XClientPreferences clientPreferences = getClientPreferences();
		if (clientPreferences == null) {
			btnIsDsqEnabled.setSelection(false); 
		} else {
			btnIsDsqEnabled.setSelection(clientPreferences.getIsDsqEnabled());
		}
		
		XUserPreferences userPreferences = getUserPreferences();
		if (userPreferences==null) {
			this.txtTokenAlias.clear();
		} else {
			this.txtTokenAlias.setText(userPreferences.getDsqPreferences().getDsqTokenAlias());
		}
	}
	
	/**
	 * Returns null when no input is set. Otherwise it casts the input to EditorInput and its
	 * complete data object to XPreferencesContainer, and either cast throws ClassCastException if
	 * the input holds anything else.
	 */
	private XPreferencesContainer getPreferencesContainer() {
		IEditorInput input = getEditorInput();
		return (XPreferencesContainer) (input == null?null:((EditorInput)input).getCompleteDataObject());
	}
	
	private XClientPreferences getClientPreferences() {
		XPreferencesContainer container = getPreferencesContainer();
		return container==null?null:container.getClientPreferences();
	}
	
	private XUserPreferences getUserPreferences() {
		XPreferencesContainer container = getPreferencesContainer();
		return container==null?null:container.getUserPreferences();
	}
	
	/**
	 * No loading is done here; the values come from the editor input in showDataObjectOverride.
	 */
	@Override
	public void load() {
	}
}
