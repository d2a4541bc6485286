/*
 * Callback for components that reapply their font when asked.
 */
package ca.ralvivio.ofys.ui.library;

public interface IRefreshFont {
	public void refreshFont();
}
