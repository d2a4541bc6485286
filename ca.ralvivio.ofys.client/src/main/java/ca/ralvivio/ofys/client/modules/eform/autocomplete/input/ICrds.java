package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

/**
 * ICrds pour les autocomplete qui renvoie la liste des valeurs à rajouter panneau crds
 */
public interface ICrds {
    /**
     * Takes no argument, so implementers draw the values from their own state.
     */
    String[] completeCrds();
}
