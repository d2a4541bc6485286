package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.Locale;

public interface ILoginAccessor {

    void lockSession();

    /**
     * twoFactorCode and st are boxed Integers and autolog a Boolean, so all three may be
     * null, unlike the int site id in setUserSessionSite.
     */
    ReturnObject logIn(String i_userName, String i_password, Integer twoFactorCode, String sid, Boolean autolog, String macAddress, String systemUser, String ip, String nl, String clientCode, Integer st);

    void logOut(Integer i_idSession);

    void setUserSessionSite(int i_idSite);

    void setUserSessionLocale(Locale i_locale);

    ReturnObject sendTwoFactorCodeToEmail(String userName, String password, String clientCode, String uiLanguage, String email);

    ReturnObject saveTwoFactorConfigEmail(String userName, String password, String clientCode, Integer code, String email);

    /**
     * Unlike lockSession, which returns nothing, unlocking returns a ReturnObject.
     */
    ReturnObject unlockSession();

    ReturnObject findActiveSessions();

    ReturnObject validateAiResponsabilities();

    ReturnObject newRxVigilanceToken();

    ReturnObject newMetabaseToken(Integer idQuestion);

    ReturnObject metabaseQuestion();

}
