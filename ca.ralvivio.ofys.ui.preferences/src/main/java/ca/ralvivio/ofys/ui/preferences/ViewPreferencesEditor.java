/*
 * Page bound to the same preferences container as the other preference pages. Both load and
 * showDataObjectOverride are empty.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;

public class ViewPreferencesEditor extends BaseViewPreferencesEditor {

	public ViewPreferencesEditor(BaseMultiEditor multiEditor) {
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
			
			
		}

}
