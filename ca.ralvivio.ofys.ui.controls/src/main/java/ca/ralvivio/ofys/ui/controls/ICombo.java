/*
 * Access to a MyCombo, its selection typed as E, and setting that selection.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;

public interface ICombo<E> {

	MyCombo<?> getMyCombo();

	E getMyComboSelection();

	void setMyComboSelect(Object v);

}
