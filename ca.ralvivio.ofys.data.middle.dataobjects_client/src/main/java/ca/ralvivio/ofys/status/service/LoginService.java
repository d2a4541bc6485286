/*
 * Factory for the statuses returned by login and session checks. Each one is built through
 * Status.Builder with a code equal to one of the class's String constants. ERROR statuses fail
 * isOkToProceed, INFO and WARNING ones pass it, and the two TWO_FACTOR responses use OK, so they
 * also pass isOK. Most texts come from Messages by key, but the login message, the two-factor
 * email and the suspension date are passed in and stored as the message. Each call returns a new
 * Status, so no instance is shared between callers.
 */
package ca.ralvivio.ofys.status.service;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;

import java.util.EnumSet;

public final class LoginService
{
    /**
     * These are the codes the factories set; callers should compare against them through getCode,
     * hasCode or getChildByCode rather than by message text.
     */
    public static final String BAD_PASSWORD_BAD_LOGIN = "BAD_PASSWORD_BAD_LOGIN";
    public static final String SECURITY_VALIDATION_FAILED = "SECURITY_VALIDATION_FAILED";
    public static final String SECURITY_AUTOLOG_FAILED = "SECURITY_AUTOLOG_FAILED";
    public static final String SECURITY_AUTOLOG_DISABLED = "SECURITY_AUTOLOG_DISABLED";
    public static final String OTHER_SESSION_ON_SAME_STATION = "OTHER_SESSION_ON_SAME_STATION";
    public static final String OTHER_SESSION_FOR_SAME_USER_DO_LOGIN = "OTHER_SESSION_FOR_SAME_USER_DO_LOGIN";
    public static final String OTHER_SESSION_FOR_SAME_USER_DO_LOGOUT = "OTHER_SESSION_FOR_SAME_USER_DO_LOGOUT";
    public static final String PASSWORD_EXPIRED = "PASSWORD_EXPIRED";
    public static final String NO_ACTIVE_SESSION_FOUND = "NO_ACTIVE_SESSION_FOUND";
    public static final String CLIENT_DOES_NOT_EXIST = "CLIENT_DOES_NOT_EXIST";
    public static final String MAXIMUM_ACTIVE_SESSION_FOR_ROLE_HAS_BEEN_REACHED = "MAXIMUM_ACTIVE_SESSION_FOR_ROLE_HAS_BEEN_REACHED";
    public static final String USER_BLOCKED = "USER_BLOCKED";
    public static final String CLIENT_IS_NOT_ACTIVE = "CLIENT_IS_NOT_ACTIVE";
    public static final String CLIENT_LICENCE_IS_EXPIRED = "CLIENT_LICENCE_IS_EXPIRED";
    public static final String USER_RESPONSABILITIES = "USER_RESPONSABILITIES";
    public static final String USER_AI_RESPONSABILITIES = "USER_AI_RESPONSABILITIES";
    public static final String USER_INVALID_DATE_RANGE = "USER_INVALID_DATE_RANGE";
    public static final String TWO_FACTOR_UNCONFIGURED = "TWO_FACTOR_UNCONFIGURED";
    public static final String TWO_FACTOR_INVALID = "TWO_FACTOR_INVALID";
    public static final String TWO_FACTOR_VALID = "TWO_FACTOR_VALID";
    public static final String TWO_FACTOR_SUSPENDED = "TWO_FACTOR_SUSPENDED";
    public static final String LOGIN_MESSAGE = "LOGIN_MESSAGE";
    
    public static IStatus newBAD_PASSWORD_BAD_LOGIN()
    {
        return new Status.Builder().setCode("BAD_PASSWORD_BAD_LOGIN").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("NOM_DUSAGER_OU_MOT_DE_PASSE_INCORRECT")).build();
    }
    
    public static IStatus newCLIENT_IS_NOT_ACTIVE()
    {
        return new Status.Builder().setCode("CLIENT_IS_NOT_ACTIVE").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("CLIENT_NON_ACTIF")).build();
    }
    
    public static IStatus newCLIENT_LICENCE_IS_EXPIRED()
    {
        return new Status.Builder().setCode("CLIENT_LICENCE_IS_EXPIRED").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("LICENCE_EXPIREE")).build();
    }
    
    public static final IStatus newSECURITY_VALIDATION_FAILED()
    {
        return new Status.Builder().setCode("SECURITY_VALIDATION_FAILED").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("LES_VALIDATIONS_DE_SECURITE_SUR_VOTRE_ORDINATEUR_ONT_ECHOUEES_VEUILLEZ_CONTACTER_LOGICIELS_INFODATA_INC")).build();
    }
    
    /**
     * The code returned is SECURITY_AUTOLOG_FAILED, while the message key is
     * SECURITY_AUTOLOG_FORCED_OUT_OF_DOMAIN, so lookups must use the SECURITY_AUTOLOG_FAILED
     * constant.
     */
    public static final IStatus newSECURITY_AUTOLOG_FORCED_OUT_OF_DOMAIN()
    {
        return new Status.Builder().setCode("SECURITY_AUTOLOG_FAILED").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("SECURITY_AUTOLOG_FORCED_OUT_OF_DOMAIN")).build();
    }
    
    public static final IStatus newSECURITY_AUTOLOG_DISABLED()
    {
        return new Status.Builder().setCode("SECURITY_AUTOLOG_DISABLED").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("SECURITY_AUTOLOG_DISABLED")).build();
    }
    
    public static final IStatus newOTHER_SESSION_ON_SAME_STATION()
    {
        return new Status.Builder().setCode("OTHER_SESSION_ON_SAME_STATION").setSeverity(IStatus.Severity.INFO).setMessage(Messages.getString("AUTRE_SESSION_EN_COURS_STATION")).build();
    }
    
    /**
     * Returns the code OTHER_SESSION_FOR_SAME_USER_DO_LOGIN, and the logout variant returns
     * OTHER_SESSION_FOR_SAME_USER_DO_LOGOUT; both are INFO, so neither blocks isOkToProceed.
     */
    public static final IStatus newOTHER_SESSION_FOR_SAME_USER()
    {
        return new Status.Builder().setCode("OTHER_SESSION_FOR_SAME_USER_DO_LOGIN").setSeverity(IStatus.Severity.INFO).setMessage(Messages.getString("AUTRE_SESSION_EN_COURS_USER_DO_LOGIN")).build();
    }
    
    public static final IStatus newOTHER_SESSION_FOR_SAME_USER_LOGOUT()
    {
        return new Status.Builder().setCode("OTHER_SESSION_FOR_SAME_USER_DO_LOGOUT").setSeverity(IStatus.Severity.INFO).setMessage(Messages.getString("AUTRE_SESSION_EN_COURS_USER_DO_LOGOUT")).build();
    }
    
    /**
     * WARNING keeps isOkToProceed true, so this status alone does not stop throwNonOkToProceed.
     */
    public static final IStatus newPASSWORD_IS_EXPIRED()
    {
        return new Status.Builder().setCode("PASSWORD_EXPIRED").setSeverity(IStatus.Severity.WARNING).setMessage(Messages.getString("VOTRE_MOT_DE_PASSE_EST_EXPIRE_VOUS_DEVEZ_EN_CREER_UN_NOUVEAU")).build();
    }
    
    public static final IStatus newTWO_FACTOR_NOT_CONFIGURED()
    {
        return new Status.Builder().setCode("TWO_FACTOR_UNCONFIGURED").setSeverity(IStatus.Severity.WARNING).setMessage(Messages.getString("AUTH_2_FACTEUR_ACTIVE_NONCONFIGURE")).build();
    }
    
    /**
     * A null loginMessage reaches the Status constructor, which stores it as an empty string.
     */
    public static final IStatus newLOGIN_MESSAGE(String loginMessage)
    {
        return new Status.Builder().setCode("LOGIN_MESSAGE").setSeverity(IStatus.Severity.WARNING).setMessage(loginMessage).build();
    }
    
    /**
     * ERROR, unlike the other two-factor statuses, which use WARNING or OK, so an invalid code
     * makes isOkToProceed false.
     */
    public static final IStatus newTWO_FACTOR_CODE_INVALID()
    {
        return new Status.Builder().setCode("TWO_FACTOR_INVALID").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("AUTH_2_FACTEUR_INVALIDE")).build();
    }
    
    /**
     * OK severity with the email stored as the message; MultiStatus.getMessage collects only
     * non-OK children, so this text is left out there.
     */
    public static final IStatus newTWO_FACTOR_CODE_VALID_RESPONSE(String email)
    {
        return new Status.Builder().setCode("TWO_FACTOR_VALID").setSeverity(IStatus.Severity.OK).setMessage(email).build();
    }
    
    /**
     * The suspension date string is stored as the message. With OK severity,
     * MultiStatus.getMessage and MultiStatus.toString skip it.
     */
    public static final IStatus newTWO_FACTOR_SUSPENDED_RESPONSE(String suspensionDate)
    {
        return new Status.Builder().setCode("TWO_FACTOR_SUSPENDED").setSeverity(IStatus.Severity.OK).setMessage(suspensionDate).build();
    }
    
    public static final IStatus newNO_ACTIVE_SESSION_FOUND()
    {
        return new Status.Builder().setCode("NO_ACTIVE_SESSION_FOUND").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("NO_ACTIVE_SESSION_FOUND")).build();
    }
    
    public static final IStatus newUSER_BLOCKED()
    {
        return new Status.Builder().setCode("USER_BLOCKED").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("UTILISATEUR_BLOQUE")).build();
    }
    
    public static final IStatus newCLIENT_DOES_NOT_EXIST()
    {
        return new Status.Builder().setCode("CLIENT_DOES_NOT_EXIST").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("CODE_CLIENT_INVALIDE_CONTACTEZ_INFODATA")).build();
    }
    
    /**
     * Reduces the role set to a single role with XUserRole.getMaxXUserRoleValueFromEnumSet before
     * delegating; if that returns null, the single-role overload throws NullPointerException.
     */
    public static final IStatus newMAXIMUM_ACTIVE_SESSION_FOR_ROLE_HAS_BEEN_REACHED(int maxActiveSession, EnumSet<XUserRole> roles)
    {
        return newMAXIMUM_ACTIVE_SESSION_FOR_ROLE_HAS_BEEN_REACHED(maxActiveSession, XUserRole.getMaxXUserRoleValueFromEnumSet(roles));
    }
    
    public static final IStatus newMAXIMUM_ACTIVE_SESSION_FOR_ROLE_HAS_BEEN_REACHED(int maxActiveSession, XUserRole role)
    {
        // The explicit check makes a missing role fail with the message role instead of later,
        // inside role.toString().
        if (role == null)
        {
            throw new NullPointerException("role");
        }
        String text = Messages.getString("OUVERTURE_DE_SESSION_REFUSEE._LE_NOMBRE_MAXIMUM_DE_?_SESSION(S)_ACTIVE(S)_POUR_LE_ROLE_?_A_ETE_ATTEINT.");
        // replaceFirst fills the first two ? in the looked-up text in order, first the count and
        // then the role. The pattern is escaped because ? is a regex metacharacter. For a count of
        // 3 and a role whose toString is X, the first ? becomes 3 and the next becomes X.
        text = text.replaceFirst("\\?", String.valueOf(maxActiveSession));
        text = text.replaceFirst("\\?", role.toString());
        return new Status.Builder().setCode("MAXIMUM_ACTIVE_SESSION_FOR_ROLE_HAS_BEEN_REACHED").setSeverity(IStatus.Severity.ERROR).setMessage(text).build();
    }
    
    /**
     * INFO keeps isOkToProceed true while isOK is false, so MultiStatus.getMessage includes this
     * text.
     */
    public static IStatus newUSER_RESPONSABILITIES()
    {
        return new Status.Builder().setCode("USER_RESPONSABILITIES").setSeverity(IStatus.Severity.INFO).setMessage(Messages.getString("MESSAGE_RESPONSABILITES")).build();
    }
    
    public static IStatus newUSER_AI_RESPONSABILITIES()
    {
        return new Status.Builder().setCode("USER_AI_RESPONSABILITIES").setSeverity(IStatus.Severity.INFO).setMessage(Messages.getString("MESSAGE_AI_RESPONSABILITES")).build();
    }
    
    /**
     * The code is USER_INVALID_DATE_RANGE while the message key is UTILISATEUR_INACTIF, so callers
     * match this case on the code.
     */
    public static IStatus newUSER_INVALID_DATE_RANGE()
    {
        return new Status.Builder().setCode("USER_INVALID_DATE_RANGE").setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("UTILISATEUR_INACTIF")).build();
    }
}
