/*
 * Contract RefreshAction uses to reload editors that are not IBaseEditor.
 */
package ca.ralvivio.ofys.ui.controls.actions;

public interface IRefreshable {

	void refresh();

}
