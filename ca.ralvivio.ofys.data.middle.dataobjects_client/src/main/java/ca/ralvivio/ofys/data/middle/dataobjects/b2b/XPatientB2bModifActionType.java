/*
 * Lists the kinds of enrolment action that can be recorded on a modification.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

public enum XPatientB2bModifActionType {
    VALIDATION,
    INSCRIPTION,
    PRE_INSCRIPTION,
    CONFIRMER_PRE_INSCRIPTION,
    ANNULER_PRE_INSCRIPTION,
    CESSER_INSCRIPTION,
    SUPPRIMER_INSCRIPTION,

    MODIFIER_REPRESENTANT,
    SUPPRIMER_REPRESENTANT,

    MODIFIER_RESIDENT,
    SUPPRIMER_RESIDENT,

    CHANGER_DATE,

    AJOUTER_LIEU_SUIVI,
    MODIFIER_LIEU_SUIVI,
    SUPPRIMER_LIEU_SUIVI,

    AJOUTER_CAR_SANTE,
    MODIFIER_CAR_SANTE,
    MODIFIER_CAR_SANTE_RENEW_DATE,
    SUPPRIMER_CAR_SANTE;

    /**
     * The label comes from Messages under "B2B.XPatientB2bModifActionType." plus the constant
     * name, so renaming a constant changes the key it needs.
     */
    @Override
    public String toString() {
        return Messages.getString("B2B.XPatientB2bModifActionType." + name());
    }
}
