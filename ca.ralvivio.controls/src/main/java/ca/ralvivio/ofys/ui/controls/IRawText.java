/*
 * Declares a text holder that can be read, set from raw text, and enabled or disabled.
 */
package ca.ralvivio.ofys.ui.controls;

public interface IRawText {
	public String getText();
	public void setRawText(String rawText);
	public void setEnabled(boolean enabled);	
}
