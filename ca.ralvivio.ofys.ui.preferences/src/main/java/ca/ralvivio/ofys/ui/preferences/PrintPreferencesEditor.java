/*
 * Page that shows the print and on-screen text sizes from the user preferences, and the
 * default-printer flag from the local preferences. load does nothing; showDataObjectOverride fills
 * the widgets.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;

public class PrintPreferencesEditor extends BasePrintPreferencesEditor {

	public PrintPreferencesEditor(BaseMultiEditor multiEditor) {
		super(multiEditor);
	}

	@Override
	protected XPreferencesContainer getPreferencesContainer() {
		return (XPreferencesContainer) ((EditorInput)getEditorInput()).getCompleteDataObject();
	}

	@Override
	public void load() {
	}

	@Override
	public void showDataObjectOverride() {
		
		// Combo index is the size minus 2. For example, size 2 selects index 0 and size 10 selects
		// index 8, so the combos' entries are expected to start at size 2.
		this.cmbTextSize.select(this.getPreferencesContainer().getUserPreferences().getPrintTextSize()-2);
		this.cmbTextSizeTitle.select(this.getPreferencesContainer().getUserPreferences().getPrintTextTitleSize()-2);
		this.cmbTextSizeView.select(this.getPreferencesContainer().getUserPreferences().getTextSize()-2);
		this.cmbTextSizeTitleView.select(this.getPreferencesContainer().getUserPreferences().getTextTitleSize()-2);
		
		// Unlike the text sizes, this flag comes from the local preferences.
		this.chkUseDefaultPrinter.setSelection(this.getPreferencesContainer().getLocalPreferences().getUseDefaultPrinter());
		
	}

}
