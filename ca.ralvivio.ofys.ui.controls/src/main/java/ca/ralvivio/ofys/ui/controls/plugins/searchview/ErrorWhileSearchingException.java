/*
 * Checked exception with a fixed French message; the causing exception is kept in the public
 * anException field, not as the standard cause.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

public class ErrorWhileSearchingException extends Exception {

	private static final long serialVersionUID = 861120680408539289L;

	public Exception anException;
	
	public ErrorWhileSearchingException(Exception theEx) {
		super("Une erreur s'est produite lors de la recherche.");
		anException = theEx;
	}
	
}
