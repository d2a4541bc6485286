/*
 * Maps integer alert-type codes to display labels. Each label is read from Messages once, when the
 * class initialises, and stays fixed afterwards. The public constants give the codes that
 * XAlertItem.getType carries. getAlertItemTypeText switches on a code and returns the matching
 * label, or an empty string for any code it does not list.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.sxapi;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

public final class XAlertItemType
{

	/**
	 * Static finals, so every label is looked up exactly once per class load; the lookups for all
	 * sixteen keys happen on first use of the class.
	 */
	private static final String AUCUNE = Messages.getString("XAlertItemType.AUCUNE");
	private static final String INTERACTION_DE_NIVEAU_1 = Messages.getString("XAlertItemType.INTERACTION_DE_NIVEAU_1");
	private static final String INTERACTION_DE_NIVEAU_2 = Messages.getString("XAlertItemType.INTERACTION_DE_NIVEAU_2");
	private static final String INTERACTION_DE_NIVEAU_3 = Messages.getString("XAlertItemType.INTERACTION_DE_NIVEAU_3");
	private static final String INTERACTION_DE_NIVEAU_4 = Messages.getString("XAlertItemType.INTERACTION_DE_NIVEAU_4");
	private static final String INTERACTION_DE_NIVEAU_5 = Messages.getString("XAlertItemType.INTERACTION_DE_NIVEAU_5");
	private static final String ALLERGIE = Messages.getString("XAlertItemType.ALLERGIE");
	private static final String ALLERGIE_CROISEE = Messages.getString("XAlertItemType.ALLERGIE_CROISEE");
	private static final String DEJA_RECU = Messages.getString("XAlertItemType.DEJA_RECU");
	private static final String DUPLICATION_THERAPEUTIQUE = Messages.getString("XAlertItemType.DUPLICATION_THERAPEUTIQUE");
	private static final String CONTREINDICATION__AUTRE = Messages.getString("XAlertItemType.CONTREINDICATION__AUTRE");
	private static final String CONTREINDICATION__GROSSESSE = Messages.getString("XAlertItemType.CONTREINDICATION__GROSSESSE");
	private static final String CONTREINDICATION__ALLAITEMENT = Messages.getString("XAlertItemType.CONTREINDICATION__ALLAITEMENT");
	private static final String INTOLERANCE = Messages.getString("XAlertItemType.INTOLERANCE");
	private static final String INTERACTION_NONDEFINIE = Messages.getString("XAlertItemType.INTERACTION_NONDEFINIE");
	private static final String PROFIL_LOURD = Messages.getString("XAlertItemType.PROFIL_LOURD");

	/*
	 * ALERT Liste les différents types d'alerte possible
	 * concernant l'alerte associée à un drugItem
	 */
	public static final int Alert_None = 0; // aucune alerte
	/**
	 * The codes are not contiguous: 8 to 10 and 13 to 19 have no constant, and the jump to 56 is
	 * deliberate to the constant table.
	 */
	public static final int Alert_Interaction1 = 1; // alerte de niveau interaction 1
	public static final int Alert_Interaction2 = 2; // alerte de niveau interaction 2
	public static final int Alert_Interaction3 = 3; // alerte de niveau interaction 3
	public static final int Alert_Interaction4 = 4; // alerte de niveau interaction 4
	public static final int Alert_Interaction5 = 5; // alerte de niveau interaction 5
	public static final int Alert_Allergy = 6; // alerte de niveau allergie
	public static final int Alert_CrossAllergies = 7; // allergie cross
	public static final int Alert_AlreadyReceived = 11; // déjà reçu
	public static final int Alert_TherapeuticDuplication = 12; // duplication thérapeutique

	public static final int Alert_Contraindication_Other = 24; // contre-indication autre
	public static final int Alert_Contraindication_Pregnant = 25; // contre-indication si une personne est enceinte
	public static final int Alert_Contraindication_BreastFeeding = 26; // contre-indication si une personne allaite

	/**
	 * The precaution codes 21 to 23 sit just below the contraindication codes 24 to 26 and have no
	 * labels of their own.
	 */
	public static final int Alert_Precaution_Other = 21;
	public static final int Alert_Precaution_Pregnant = 22; // si une personne est enceinte, il faut prendre une précaution...
	public static final int Alert_Precaution_BreastFeeding = 23; // si une personne allaite, il faut prendre une précaution...
	public static final int Alert_Intolerance = 20; // alerte d'intolérance
	public static final int Alert_InteractionUndefined = 27; // alerte de niveau non défini
	public static final int Alert_HeavyProfile = 56; // alerte de profil lourd

	/**
	 * The switch compares against the constants directly, so a code such as 8 or 30 matches no
	 * case and returns the initial empty string.
	 */
	public static String getAlertItemTypeText(int alertType)
	{
		String text = "";
		switch (alertType)
		{
		case Alert_None:
			text = AUCUNE;
			break;
		case Alert_Interaction1:
			text = INTERACTION_DE_NIVEAU_1;
			break;
		case Alert_Interaction2:
			text = INTERACTION_DE_NIVEAU_2;
			break;
		case Alert_Interaction3:
			text = INTERACTION_DE_NIVEAU_3;
			break;
		case Alert_Interaction4:
			text = INTERACTION_DE_NIVEAU_4;
			break;
		case Alert_Interaction5:
			text = INTERACTION_DE_NIVEAU_5;
			break;
		case Alert_Allergy:
			text = ALLERGIE;
			break;
		case Alert_CrossAllergies:
			text = ALLERGIE_CROISEE;
			break;
		case Alert_AlreadyReceived:
			text = DEJA_RECU;
			break;
		case Alert_TherapeuticDuplication:
			text = DUPLICATION_THERAPEUTIQUE;
			break;
		case Alert_Contraindication_Other:
			text = CONTREINDICATION__AUTRE;
			break;
		case Alert_Contraindication_Pregnant:
			text = CONTREINDICATION__GROSSESSE;
			break;
		case Alert_Contraindication_BreastFeeding:
			text = CONTREINDICATION__ALLAITEMENT;
			break;
		case Alert_Intolerance:
			text = INTOLERANCE;
			break;
		case Alert_InteractionUndefined:
			text = INTERACTION_NONDEFINIE;
			break;
		// The precaution codes reuse the contraindication labels. For example, 22 and 25 both
		// return the pregnancy contraindication text, so the returned string cannot tell those
		// codes apart.
		case Alert_Precaution_Other:
			text = CONTREINDICATION__AUTRE;
			break;
		case Alert_Precaution_Pregnant:
			text = CONTREINDICATION__GROSSESSE;
			break;
		case Alert_Precaution_BreastFeeding:
			text = CONTREINDICATION__ALLAITEMENT;
			break;
		// Code 56 is the only case outside the range 0 to 27.
		case Alert_HeavyProfile:
			text = PROFIL_LOURD;
			break;
		}
		return text;
	}
}
