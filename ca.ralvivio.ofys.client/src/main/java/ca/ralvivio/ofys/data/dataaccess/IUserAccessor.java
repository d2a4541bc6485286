/*
 * Declares user administration on top of save and delete. It covers password change, unblocking
 * and blocked-user lists, user lookups, signatures, dashboard counts, research activities and
 * two-factor setup. The two-factor methods identify the user by id. Saving a two-factor config
 * takes a code plus either a secret or an email.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.XResearchActivityCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.io.Serializable;

public interface IUserAccessor extends ISaveAccessor, IDeleteAccessor {

    /**
     * Only the old and new passwords are passed; the user is not named in the call.
     */
    ReturnObject changePasswordUser(String i_old, String i_new);

    ReturnObject unblockUser(int i_idUser);

    ReturnObject getBaseUser(int i_idUser);

    ReturnObject getBaseUserByIdPerson(int idPerson);

    ReturnObject getUserSignatures(int i_idSignatory);

    ReturnObject getActiveUsers();

    ReturnObject getAllUsers();

    ReturnObject listUsersForSelection();

    /**
     * Both per-professional dashboard counts take a boxed professional id and a boxed
     * excludeMySeen flag, either of which may be null.
     */
    ReturnObject getUserDashboardDocsLabosOnlyCounts(Integer i_idProf, Boolean i_excludeMySeen);

    ReturnObject getUserDashboardCountsTaskMsg();

    ReturnObject getUserDashboardCountsAllButSafir(Integer i_idProf, Boolean i_excludeMySeen);

    ReturnObject getUserDashboardCountsSafir();

    /**
     * Overloads the inherited save(IDataObject, boolean) with the same askQuestion flag; here
     * user is any Serializable.
     */
    ReturnObject save(Serializable user, boolean askQuestion);

    ReturnObject getBlockedUsers();

    ReturnObject getResearchActivities(XResearchActivityCriteria criteria);

    ReturnObject configureTwoFactor();

    ReturnObject saveTwoFactorConfig(int userId, Integer code, String secret);

    /**
     * Unlike ILoginAccessor.saveTwoFactorConfigEmail, the user is given by id rather than by
     * user name, password and client code.
     */
    ReturnObject saveTwoFactorConfigEmail(int userId, Integer code, String email);

    /**
     * deleteTwoFactor, suspendTwoFactor and restoreTwoFactorAuth each take a primitive user id.
     */
    ReturnObject deleteTwoFactor(int idUser);

    ReturnObject suspendTwoFactor(int idUser);

    ReturnObject restoreTwoFactorAuth(int idUser);

    /**
     * The parameter order is userId, email, language, unlike the ILoginAccessor version, which
     * ends with uiLanguage and then email.
     */
    ReturnObject sendTwoFactorCodeToEmail(int userId, String email, String language);
}
