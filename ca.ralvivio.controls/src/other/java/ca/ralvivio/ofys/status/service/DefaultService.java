/*
 * Builds ready-made IStatus values for common outcomes. Each static factory pairs one of the
 * public code constants with a severity and a message looked up through Messages, and returns a
 * newly built Status on every call.
 */
package ca.ralvivio.ofys.status.service;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;

public final class DefaultService {

	/**
	 * These code strings are the values callers compare against an IStatus code, and each factory
	 * method below sets exactly one of them.
	 */
	public static final String RECORD_HAS_NEWER_VERSION = "RECORD_HAS_NEWER_VERSION"; //$NON-NLS-1$
	public static final String RECORD_HAS_NEWER_VERSION_RELOAD = "RECORD_HAS_NEWER_VERSION_RELOAD"; //$NON-NLS-1$
	public static final String ARE_YOU_SURE = "ARE_YOU_SURE"; //$NON-NLS-1$
	public static final String UNEXCEPTED_ERROR = "UNEXCEPTED_ERROR"; //$NON-NLS-1$
	public static final String RIGHT_REQUIRED = "RIGHT_REQUIRED"; //$NON-NLS-1$

	public static final IStatus newRIGHT_REQUIRED() {
		return (new Status.Builder())
				.setCode(RIGHT_REQUIRED)
				.setSeverity(IStatus.Severity.ERROR)
				.setMessage(Messages.getString("LUTILISATEUR_ACTUEL_NA_PAS_LES_DROITS_NECESSAIRES")).build(); //$NON-NLS-1$
	}

	public static final IStatus newRECORD_HAS_NEWER_VERSION() {
		return (new Status.Builder())
				.setCode(RECORD_HAS_NEWER_VERSION)
				.setSeverity(IStatus.Severity.ERROR)
				.setMessage(Messages.getString("IL_EXISTE_UNE_VERSION_PLUS_RECENTE_DE_CET_ENREGISTREMENT")).build(); //$NON-NLS-1$
	}

	/**
	 * The severity and message key are the same as in newRECORD_HAS_NEWER_VERSION, so callers can
	 * tell this reload variant apart only by its code.
	 */
	public static final IStatus newRECORD_HAS_NEWER_VERSION_RELOAD() {
		return (new Status.Builder())
				.setCode(RECORD_HAS_NEWER_VERSION_RELOAD)
				.setSeverity(IStatus.Severity.ERROR)
				.setMessage(Messages.getString("IL_EXISTE_UNE_VERSION_PLUS_RECENTE_DE_CET_ENREGISTREMENT")).build(); //$NON-NLS-1$
	}

	/**
	 * NEED_MORE_INFO rather than ERROR marks this status as a request for confirmation, not a
	 * failure.
	 */
	public static final IStatus newARE_YOU_SURE() {
		return (new Status.Builder())
				.setCode(ARE_YOU_SURE)
				.setSeverity(IStatus.Severity.NEED_MORE_INFO)
				.setMessage(Messages.getString("ETES_VOUS_CERTAINS")).build(); //$NON-NLS-1$
	}

	/**
	 * Severity BUG sets this status apart from the ERROR statuses above.
	 */
	public static final IStatus newUNEXCEPTED_ERROR() {
		return (new Status.Builder())
				.setCode(UNEXCEPTED_ERROR)
				.setSeverity(IStatus.Severity.BUG)
				.setMessage(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE")).build(); //$NON-NLS-1$
	}
}
