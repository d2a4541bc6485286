/*
 * Declares one operation: accepting a replacement part and reporting success.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface ReplaceablePart {

	public boolean replacePart(Object part);

}
