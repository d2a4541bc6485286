/*
 * Declares a container that can be given the ISearchText it holds.
 */
package ca.ralvivio.ofys.ui.controls;

public interface ISearchTextContainer {
	
	public void setSearchText(ISearchText text);

}
