/*
 * Factory for common statuses. Each method builds a new Status through the Builder with a code
 * equal to one of the class's constants, a severity, and text looked up from Messages by key.
 * Every call returns a new instance, so callers may set data or change fields without affecting
 * other callers. ARE_YOU_SURE uses NEED_MORE_INFO and UNEXCEPTED_ERROR uses BUG, and
 * Status.isOkToProceed returns false for both.
 */
package ca.ralvivio.ofys.status.service;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;

public final class DefaultService
{
    public static final String RECORD_HAS_NEWER_VERSION = "RECORD_HAS_NEWER_VERSION";
    public static final String RECORD_HAS_NEWER_VERSION_RELOAD = "RECORD_HAS_NEWER_VERSION_RELOAD";
    public static final String ARE_YOU_SURE = "ARE_YOU_SURE";
    public static final String UNEXCEPTED_ERROR = "UNEXCEPTED_ERROR";
    public static final String RIGHT_REQUIRED = "RIGHT_REQUIRED";
    
    public static final IStatus newRIGHT_REQUIRED()
    {
        // The code literal equals the RIGHT_REQUIRED constant, so hasCode and getChildByCode
        // lookups with that constant find this status.
        return new Status.Builder().setCode("RIGHT_REQUIRED").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("LUTILISATEUR_ACTUEL_NA_PAS_LES_DROITS_NECESSAIRES")).build();
    }
    
    public static final IStatus newRIGHT_REQUIRED(XRight right)
    {
        // Appends a newline and String.valueOf(right), so a null right is printed as the text
        // null.
        return new Status.Builder().setCode("RIGHT_REQUIRED").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("LUTILISATEUR_ACTUEL_NA_PAS_LES_DROITS_NECESSAIRES") + "\n" + String.valueOf(right))
                .build();
    }
    
    public static final IStatus newRECORD_HAS_NEWER_VERSION()
    {
        return new Status.Builder().setCode("RECORD_HAS_NEWER_VERSION").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("IL_EXISTE_UNE_VERSION_PLUS_RECENTE_DE_CET_ENREGISTREMENT"))
                .build();
    }
    
    public static final IStatus newRECORD_HAS_NEWER_VERSION_RELOAD()
    {
        // Uses the same message as newRECORD_HAS_NEWER_VERSION; only the code differs, so callers
        // must tell the two cases apart by code.
        return new Status.Builder().setCode("RECORD_HAS_NEWER_VERSION_RELOAD").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("IL_EXISTE_UNE_VERSION_PLUS_RECENTE_DE_CET_ENREGISTREMENT"))
                .build();
    }
    
    public static final IStatus newARE_YOU_SURE()
    {
        return new Status.Builder().setCode("ARE_YOU_SURE").setSeverity(IStatus.Severity.NEED_MORE_INFO).setMessage(Messages.getString("ETES_VOUS_CERTAINS")).build();
    }
    
    public static final IStatus newUNEXCEPTED_ERROR()
    {
        return new Status.Builder().setCode("UNEXCEPTED_ERROR").setSeverity(IStatus.Severity.BUG).setMessage(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE")).build();
    }
}
