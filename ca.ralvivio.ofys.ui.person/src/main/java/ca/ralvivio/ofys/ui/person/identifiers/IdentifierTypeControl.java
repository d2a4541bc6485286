/*
 * Fills the shared name and note fields from getType() and gives focus to the name field for the
 * editor's section listeners.
 */
package ca.ralvivio.ofys.ui.person.identifiers;

import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XIdentifierType;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class IdentifierTypeControl extends BaseIdentifierTypeControl {

	public IdentifierTypeControl(Composite parent, FormToolkit toolkit, IBaseEditor editor) {
		super(parent, toolkit, editor);
	}//constructor()

	@Override
	public void show() {
		XIdentifierType type = getType();
		// With no type, both fields are emptied and disabled, so nothing can be typed while there
		// is no object to receive it.
		if (type == null) {
			txtNameType.setRawText("");
			txtNote.setText("");
			txtNameType.setEnabled(false);
			txtNote.getControl().setEnabled(false);
		} else {
			txtNameType.setEnabled(true);
			txtNote.getControl().setEnabled(true);
			txtNameType.setRawText(type.getName());
			txtNote.setText(type.getNote());
		}
	}//show()

	public void setFirstFocus() {
		txtNameType.setFocus();
	}//setFirstFocus()

	// Only takes the focus on the first paint
	public void setFirstFocusWithPaint() {
		// The flag is never reset, so once the control has been painted it will not take focus
		// again, even after show() loads another type.
		if (!boolIsPaintBefore) {
			txtNameType.setFocus();
			boolIsPaintBefore = true;
		}
	}//setFirstFocusWithPaint()
}//class IdentifierTypeControl
