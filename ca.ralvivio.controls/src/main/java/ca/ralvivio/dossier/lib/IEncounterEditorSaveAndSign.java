package ca.ralvivio.dossier.lib;

/**
 * <p>Title: IEncounterEditorSaveAndSign</p>
 * <p>Description: Interface pour les EncounterEditor qui peuvent signer et sauver.</p>
 */

public interface IEncounterEditorSaveAndSign {

	/**
	 * Signer et sauver le travail en cours
	 */
	public void signAndSave();

	/**
	 * Faire une operation de type Unsign
	 */
	public void UnSign();

}
