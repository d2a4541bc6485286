/*
 * Renders an object as an HTML string at a given int indent.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface IHtmlRenderer
{
	public String getHtml(final int indent);
}
