package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.widgets.Text;

/**
 * Used as marker for services with this class for a Text field to which it can set text
 */

public interface INamText {
	
	/**
	 * setBdText sets the text, and getMyText gives direct access to the SWT Text.
	 */
	public void setBdText(String text);
	
	public Text getMyText();

}
