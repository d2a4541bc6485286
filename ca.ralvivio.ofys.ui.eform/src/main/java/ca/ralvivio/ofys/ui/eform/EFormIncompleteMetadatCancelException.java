/*
 * Checked exception carrying a fixed French message: metadata incomplete, save cancelled.
 */
package ca.ralvivio.ofys.ui.eform;

public class EFormIncompleteMetadatCancelException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public EFormIncompleteMetadatCancelException() {
        super("Le méta data est incomplet et la sauvegarde a été annulée pour compléter.");
    }

}
