/*
 * Shows one label and a numeric text field for the number of items a search returns, and stores
 * each edit in the client preferences of the container that a subclass supplies. createMyControl
 * sets the layout, then creates the widgets and the listener, then attaches FormData so that the
 * field sits under its label.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.form.FormLabel;
import ca.ralvivio.ofys.ui.controls.form.FormTextDecimal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Local search preferences
 **/
@SuppressWarnings("javadoc")
public abstract class BaseSearchPreferencesEditor extends BaseSubEditor {

	// Search
	private FormLabel lblReturnListLength;
	/**
	 * Protected so subclasses can reach the field.
	 */
	protected FormTextDecimal txtReturnListLength;

	protected boolean searchPreferencesDirty = false;

	public BaseSearchPreferencesEditor(BaseMultiEditor parent) {
		super(parent);
	}

	@Override
	public void createMyControl(Composite parent) {
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout(layout);

		// Create the fields
		lblReturnListLength = new FormLabel(parent, Messages.getString("NOMBRES_SELECTIONNES_ET_DITEMS_RETOURNES_RECHERCHE"), SWT.NONE, toolkit);

		txtReturnListLength = new FormTextDecimal(parent, toolkit, SWT.NONE);
		// Integer.valueOf throws NumberFormatException for empty text or a value with a decimal
		// point, so the preference is updated only while the field holds a whole number.
		txtReturnListLength.addModifyListener(new EditorModifyListener(getParentEditor()) {
			@Override
			public void edited(Event e) {
				getPreferencesContainer().getClientPreferences().setReturnListLength(Integer.valueOf(txtReturnListLength.getText()));
			}
		});

		FormData data;

		// Return List Length
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblReturnListLength.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblReturnListLength);
		data.left = new FormAttachment(0);
		// Fixes the field's right edge at 8 percent of the parent's width, using the default
		// denominator of 100.
		data.right = new FormAttachment(8);
		txtReturnListLength.setLayoutData(data);
	}

	/**
	 * Returns the container that receives the return list length.
	 */
	protected abstract XPreferencesContainer getPreferencesContainer();
}
