package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.Locale;

public interface ILoginAccessor {

    void lockSession();

    /**
     * useSession and locale are boxed Integers and useSaferMode a Boolean, so all three may be
     * null, unlike the int site id in setUserSessionSite.
     */
    ReturnObject logIn(String i_userName, String i_password, Integer useSession, String ipAddress, Boolean useSaferMode, String devicesPurposeAlphanumeric, String devicesUuid, String clientVersion, String oFysClientType, String clientId, Integer locale);

    void logOut(Integer i_idSession);

    void setUserSessionSite(int i_idSite);

    void setUserSessionLocale(Locale i_locale);

    ReturnObject sendTwoFactorCodeToEmail(String userName, String uuid, String email, String uiLanguage, String username);

    ReturnObject saveTwoFactorConfigEmail(String email, String uuid, String twofactorCode, Integer isTwoFactorConfigured, String username);

    /**
     * Unlike lockSession, which returns nothing, unlocking returns a ReturnObject.
     */
    ReturnObject unlockSession();

    ReturnObject findActiveSessions();

    ReturnObject validateAiResponsabilities();

    ReturnObject newRxVigilanceToken();

    ReturnObject newMetabaseToken(Integer companyId);

    ReturnObject metabaseQuestion();

}
