/*
 * Page that shows the client preferences' return-list length as text; load does nothing.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;

public class SearchPreferencesEditor extends BaseSearchPreferencesEditor {

	public SearchPreferencesEditor(BaseMultiEditor multiEditor) {
		super(multiEditor);
	}

	@Override
	protected XPreferencesContainer getPreferencesContainer() {
		return (XPreferencesContainer) ((EditorInput)getEditorInput()).getCompleteDataObject();
	}

	@Override
	public void load() {}

	@Override
	public void showDataObjectOverride() {
		
		// A null return-list length throws NullPointerException at toString().
		this.txtReturnListLength.setText(this.getPreferencesContainer().getClientPreferences().getReturnListLength().toString());
	
	}

	
}
