package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.XResearchActivityCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.io.Serializable;

public interface IUserAccessor extends ISaveAccessor, IDeleteAccessor {

    /**
     * Takes the old password first and then the new one; both are Strings, so order matters.
     */
    ReturnObject changePasswordUser(String i_old, String i_new);

    ReturnObject unblockUser(int i_idUser);

    ReturnObject getBaseUser(int i_idUser);

    ReturnObject getBaseUserByIdPerson(int idPerson);

    ReturnObject getUserSignatures(int i_idSignatory);

    ReturnObject getActiveUsers();

    ReturnObject getAllUsers();

    ReturnObject listUsersForSelection();

    ReturnObject getUserDashboardDocsLabosOnlyCounts(Integer i_idUser, Boolean i_isProf);

    ReturnObject getUserDashboardCountsTaskMsg();

    ReturnObject getUserDashboardCountsAllButSafir(Integer i_idUser, Boolean i_isProf);

    ReturnObject getUserDashboardCountsSafir();

    /**
     * Overloads the inherited save(IDataObject, boolean); here the boolean is saveToHisto, not
     * isNew, and user is any Serializable.
     */
    ReturnObject save(Serializable user, boolean saveToHisto);

    ReturnObject getBlockedUsers();

    ReturnObject getResearchActivities(XResearchActivityCriteria criteria);

    ReturnObject configureTwoFactor();

    ReturnObject saveTwoFactorConfig(int type, Integer idUser, String token);

    /**
     * Parameter order differs from ILoginAccessor.saveTwoFactorConfigEmail, where email comes
     * first and the flag is a boxed Integer.
     */
    ReturnObject saveTwoFactorConfigEmail(int isTwoFactorConfigured, Integer idUser, String email);

    ReturnObject deleteTwoFactor(int idUser);

    ReturnObject suspendTwoFactor(int idUser);

    ReturnObject restoreTwoFactorAuth(int idUser);

    ReturnObject sendTwoFactorCodeToEmail(int type, String newSecret, String language);
}
