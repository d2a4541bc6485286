/*
 * Sets the shared form layout, with a 10 pixel horizontal margin and 5 pixel spacing, on the given
 * composite and adds no widgets of its own.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * This is the editor that handles the local view preferences
 **/
@SuppressWarnings("javadoc")
public abstract class BaseViewPreferencesEditor extends BaseSubEditor {

	public BaseViewPreferencesEditor(BaseMultiEditor parent) {
		super(parent);
	}

	@Override
	public void createMyControl(Composite parent) {
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout(layout);
	}

	/**
	 * Subclasses supply the preferences container; this class never calls it itself.
	 */
	protected abstract XPreferencesContainer getPreferencesContainer();
}
