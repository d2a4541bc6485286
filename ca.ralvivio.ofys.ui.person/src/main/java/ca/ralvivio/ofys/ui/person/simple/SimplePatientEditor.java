/*
 * Concrete patient sub-editor: a refresh redraws the patient control, and load does nothing.
 */
package ca.ralvivio.ofys.ui.person.simple;

import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;

public class SimplePatientEditor extends BaseSimplePatientEditor {

	public SimplePatientEditor(final BaseMultiEditor parentEditor) {
		super(parentEditor);
	}

	
	@Override
	public void load() {

	}

	

	@Override
	public void showDataObjectOverride() {
		person.showDataObject();
	}
}
