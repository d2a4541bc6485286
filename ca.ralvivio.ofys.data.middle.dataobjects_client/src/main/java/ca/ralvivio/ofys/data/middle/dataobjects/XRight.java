package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.MiscUtil;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Each constant is one permission. hasRight maps roles to these permissions. A constant that no
 * role set lists can only be granted through the IMPORT role.
 */
public enum XRight
{

	EDIT_ENCOUNTER, // Controle si on peut editer une encounter,les encounters
					// dans le temps, et les listes de precription/evaluation/
					// note
	SEE_ENCOUNTER,
	ENCOUNTER_EDIT_PROFESSIONNAL_PREFERENCE, // Controle si on peut editer les
												// listes de precription/note/evaluation/
	PRESCRIPTION_PREFERENCES_GLOBAL,
	PRESCRIPTION_PREFERENCES_USER,
	PRESCRIPTION_PREFERENCES, // Controle la derniere version de la
								// prescription editable
	CAN_REVISE_ENCOUNTER,
	CREATED_ENCOUNTER_SHOULD_BE_REVISED, // controle si un encounter doit être
											// revisée (si le user est un stagiaire,
											// par exemple)
	BILLING_QC, // controle si on peut éditer les preferences du billling del' Québec
	BILLING_NB, // controle si on peut éditer les preferences du billling du
				// Nouveau brunswick
	BILLING_PRIVATE, // controle si on peut éditer les preferences du billling du
						// Canada-Québec privé
	APPOINTMENT, // controle si on a les droit pour voir les rendez-vous
	SEE_APPOINTMENT_GLOBAL_PREFERENCES, // controle si on a les droit pour voir les
										// rendez preferences globales
	EDIT_APPOINTMENT_GLOBAL_PREFERENCES, // controle si on a les droit pour editer
											// les rendez preferences globales
	EFORM_MANAGE, // controle si un utilisateur peut editer les eforms, de type
					// consentement patient, MIPS, etc...
	ACCESS_CONFIDENTIAL_EFORM,
	DSQ, // controle si on a les droit pour voir les utilisateurs pour commuqiés
	// avec d'autres utilisateur
	DSQ_PREFERENCES, // controle si on a les droit pour les préferences pour
	// commuqiés avec d'autres utilisateur
	DSQ_PREFERENCES_GLOBAL, // controle si on a les droit pour les préferences
	// globales pour commuqiés avec d'autres utilisateur
	LABO, // Controle si on a les droits pour voir et traiter les laboratoire d'un
			// patient
	EDIT_PROF, // Controle si on a les droits pour editer les professionnels externe
				// dans le base de données de OFYS
	DELETE_PROF, // Controle si on a les droits pour md un professionnel externe
	// soit marquer deleted
	DELETE_EMPLOYEE, // Controle si on a les droits pour md un professionnel
	// interne soit marquer deleted
	EDIT_EMPLOYEE, // Controle si on a les droits pour editer un employee dans la
					// base donnée.
	EDIT_IDENTIFIER_TYPE, // Controle si on a les droits pour editer les
							// identificateur qui peut associé à un patient
	EDIT_USER, // Controle si on a les droits pour editer un utilisateur dans la
				// base de données (par example, on est un administrateur
	// de la base donné)
	PATIENT, // Controle si on a les droit pour acceder a la dossier d'un patient
	DELETE_PATIENT, // Controle si on a les droit pour supprimer un patient
	FUSION_PATIENT, // Controle si on a les droit pour fusionnées deux patients
	SENSIBLE_PATIENT, // Controle si on a les droit pour editer le indicateur
						// sensible d'un patient
	MAKE_ADVANCED_PATIENT_SEARCH, // Controle si on a les droit pour faire des
									// recherche simple/complexe/multi_criteres d'un
									// patient
	SEE_INACTIVE_PATIENT, // Controle si on a les droit pour voir/traiter les
							// patients inactifs/decedés
	SEE_NO_CONSENT_PATIENT, // Controle si on a les droit pour voir/traiter les
							// patients inactif en raison d'un consentement retirée
	PATIENT_IMAGE, // Controle si on a les droit pour voir /scanner les document
					// pour un patient
	SEND_INFODATA_CHAT_MESSAGE, // Controle si on a les droit pour envoyer un
								// message au service à la clientele
	EDIT_LABEL_DEF, // Controle si on a les droits pour editer les label type de
					// prescription dans l'onglet préférence
	EDIT_COMPLETION_COMBO_TYPE, // Controle si on a les droits pour editer les
	// completionCombo type dans l'onglet préférence
	EDIT_PATIENT_LABEL_REPORT, // Controle si on a les droits pour editer les
								// codification, type de labo, sécurité labo, dans
								// l'onglet préférence
	SQL_DIR, // Controle si on a les droits pour editer le requêtes sql
	LOG, // Controle si on a les droits pour acceder au audit ou a tout les
			// logging des actions du system
	TASK, // Controle si on a les droits pour voir les taches de un utilisateur
	EDIT_SITE, // return true si le user à les droit à modifier un lieux ou
				// creation
	PREFERENCES_GLOBAL, // return true si le user à les droit d'editer les
						// préferences global section general
	PREFERENCES_GLOBAL_SECURITY, // return true si le user à les droit d'editer
									// les préferences de section de sécurité
	EXPORT_PATIENT, // return true si le user à les droit d'exporter les dossiers
					// des patients de son système
	IMPORT_PATIENT, // return true si le user à les droit d'importer les dossiers
					// des patients de son système
	IMPORT_PRESCRIPTION_MODELS, // return true si on peut importer les modeles de
								// prescriptions
	SEE_ALL_TEMPLATE, // return true si on peut tout voir, mieu voir le settemplate
	EDIT_RESOURCE,
	LIST_ACTIVES_SESSIONS,
	EDIT_PERSON_GROUP,
	APSS;

	/**
	 * Checks for right.
	 *
	 * @param right the right
	 * @param role  the role
	 * @return true, if one of the roles grants the right
	 */
	public static boolean hasRight(final XRight right, final EnumSet<XUserRole> role) {

		// The role sets are rebuilt on every call. Changing a role's permissions means editing its
		// set here.
		final EnumSet<XRight> billing = EnumSet.of(BILLING_NB, BILLING_PRIVATE, BILLING_QC);

		final EnumSet<XRight> clinician = EnumSet.of(EDIT_ENCOUNTER, SEE_ENCOUNTER,
				ENCOUNTER_EDIT_PROFESSIONNAL_PREFERENCE, PRESCRIPTION_PREFERENCES_USER, PRESCRIPTION_PREFERENCES,
				CAN_REVISE_ENCOUNTER, APPOINTMENT, SEE_APPOINTMENT_GLOBAL_PREFERENCES, ACCESS_CONFIDENTIAL_EFORM, DSQ,
				DSQ_PREFERENCES, LABO, PATIENT, PATIENT_IMAGE, TASK, MAKE_ADVANCED_PATIENT_SEARCH, EDIT_PROF);

		// CREATED_ENCOUNTER_SHOULD_BE_REVISED appears only in this set, so apart from IMPORT only
		// STAGIAIRE ever gets it.
		final EnumSet<XRight> stagiaire = EnumSet.of(CREATED_ENCOUNTER_SHOULD_BE_REVISED);

		final EnumSet<XRight> secretary = EnumSet.of(APPOINTMENT, SEE_APPOINTMENT_GLOBAL_PREFERENCES, DSQ,
				DSQ_PREFERENCES, PATIENT, TASK, EDIT_PROF);

		final EnumSet<XRight> medicalSecretary = EnumSet.of(APPOINTMENT, SEE_APPOINTMENT_GLOBAL_PREFERENCES, DSQ,
				DSQ_PREFERENCES, PATIENT, TASK, EDIT_PROF, MAKE_ADVANCED_PATIENT_SEARCH, SEE_ENCOUNTER,
				ACCESS_CONFIDENTIAL_EFORM, PATIENT_IMAGE, LABO);

		final EnumSet<XRight> admin = EnumSet.of(APPOINTMENT, SEE_APPOINTMENT_GLOBAL_PREFERENCES, DSQ,
				DSQ_PREFERENCES, PATIENT, TASK, ENCOUNTER_EDIT_PROFESSIONNAL_PREFERENCE, PRESCRIPTION_PREFERENCES_GLOBAL,
				PRESCRIPTION_PREFERENCES_USER, PRESCRIPTION_PREFERENCES, EDIT_APPOINTMENT_GLOBAL_PREFERENCES,
				EFORM_MANAGE, SQL_DIR, EDIT_IDENTIFIER_TYPE, DELETE_PATIENT, FUSION_PATIENT, SENSIBLE_PATIENT,
				MAKE_ADVANCED_PATIENT_SEARCH, SEE_INACTIVE_PATIENT, SEE_NO_CONSENT_PATIENT, EDIT_LABEL_DEF,
				EDIT_COMPLETION_COMBO_TYPE, EDIT_PATIENT_LABEL_REPORT, EDIT_SITE, EDIT_PROF, EDIT_RESOURCE,
				EDIT_PERSON_GROUP);

		final EnumSet<XRight> userManagement = EnumSet.of(EDIT_PROF, DELETE_PROF, EDIT_EMPLOYEE, DELETE_EMPLOYEE,
				EDIT_USER, LOG, TASK, PREFERENCES_GLOBAL, LIST_ACTIVES_SESSIONS);

		final EnumSet<XRight> infodata = EnumSet.of(PRESCRIPTION_PREFERENCES_GLOBAL, PRESCRIPTION_PREFERENCES,
				SEE_APPOINTMENT_GLOBAL_PREFERENCES, EDIT_APPOINTMENT_GLOBAL_PREFERENCES, DSQ_PREFERENCES,
				DSQ_PREFERENCES_GLOBAL, EDIT_PROF, DELETE_PROF, DELETE_EMPLOYEE, EDIT_EMPLOYEE, EDIT_USER,
				EDIT_RESOURCE, EDIT_SITE, SEND_INFODATA_CHAT_MESSAGE, EDIT_LABEL_DEF, EDIT_COMPLETION_COMBO_TYPE,
				EDIT_PATIENT_LABEL_REPORT, LOG, PREFERENCES_GLOBAL, PREFERENCES_GLOBAL_SECURITY, EXPORT_PATIENT,
				IMPORT_PATIENT, IMPORT_PRESCRIPTION_MODELS, SEE_ALL_TEMPLATE, EDIT_RESOURCE, EDIT_PERSON_GROUP,
				LIST_ACTIVES_SESSIONS);

		// The sofy, hub and mirth sets hold the same two rights. The difference is that hub and
		// mirth are exclusive below, while sofy is merged with the other roles.
		final EnumSet<XRight> sofy = EnumSet.of(PATIENT, APPOINTMENT);

		final EnumSet<XRight> hub = EnumSet.of(PATIENT, APPOINTMENT);
		final EnumSet<XRight> mirth = EnumSet.of(PATIENT, APPOINTMENT);

		// A null role set grants nothing. An empty role set also ends up granting nothing, and so
		// does a null right.
		if (role == null) {
			return false;
		}

		// INFODATA, USER_MANAGEMENT, HUB and MIRTH are each exclusive and are checked in this
		// order. The first one present decides alone and every other role is ignored. For example,
		// INFODATA plus ADMIN does not grant PATIENT.
		if (role.contains(XUserRole.INFODATA)) {
			return infodata.contains(right);
		}

		if (role.contains(XUserRole.USER_MANAGEMENT)) {
			return userManagement.contains(right);
		}

		if (role.contains(XUserRole.HUB)) {
			return hub.contains(right);
		}

		if (role.contains(XUserRole.MIRTH)) {
			return mirth.contains(right);
		}

		// The remaining roles add up, so a user holding several of them gets the union of their
		// sets.
		final Set<XRight> set = new HashSet<>();

		if (role.contains(XUserRole.MEDICAL_SECRETARY)) {
			set.addAll(medicalSecretary);
		}

		if (role.contains(XUserRole.ADMIN)) {
			set.addAll(admin);
		}

		if (role.contains(XUserRole.SECRETARY)) {
			set.addAll(secretary);
		}

		if (role.contains(XUserRole.HEALTHCARE_PROVIDER)) {
			set.addAll(clinician);
		}

		if (role.contains(XUserRole.STAGIAIRE)) {
			set.addAll(stagiaire);
		}

		if (role.contains(XUserRole.BILLING)) {
			set.addAll(billing);
		}

		if (role.contains(XUserRole.SOFY)) {
			set.addAll(sofy);
		}

		// IMPORT grants every constant, including any new one added to this enum.
		if (role.contains(XUserRole.IMPORT)) {
			set.addAll(MiscUtil.asList(values()));
		}

		return set.contains(right);
	}

}
