/*
 * Declares a nested editor with a settable part name and title image, plus save and cancel
 * validity checks.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.graphics.Image;

public interface ISubEditor {

	public void setPartName(String partName);

	public void setTitleImage(Image titleImage);

	public boolean doValidForSave();

	public boolean doValidForCancel();

}
