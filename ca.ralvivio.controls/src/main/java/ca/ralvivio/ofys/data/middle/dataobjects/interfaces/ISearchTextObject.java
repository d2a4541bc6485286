/*
 * Exposes the text an object offers when it is searched.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface ISearchTextObject
{
	public String getSearchText();
}
