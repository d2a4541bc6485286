/*
 * Serializable token exposing an identifier and a text to display.
 */
package ca.ralvivio.ofys.util;

import java.io.Serializable;

public interface IToken extends Serializable{

	public String getId();
	public String getDisplayText();
}
