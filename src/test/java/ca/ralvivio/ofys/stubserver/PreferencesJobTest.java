/*
 * Each test logs in through the inherited logIn helper and keeps the session in the inherited
 * current field before using the accessors. The first test edits a preferences container, saves
 * it, and logs in again to find the new token alias and list length in the fresh session. The
 * password test saves a professional's user with new encrypted passwords, then tries both the new
 * password and the old one. The blocking test needs three failed logins before a fourth is
 * reported as blocked. The admin then unblocks that user by the user's id, not the person's.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IUserAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.sxapi.XAlertItem;
import ca.ralvivio.util1.encryption.DesEncrypter;

/**
 * Edit the preferences (PreferencesMultiEditor: getPreferencesContainer, save) and a user account
 * (the professional editor's user part, the blocked-users list, unblock), through the accessors
 * those editors use, against the stand-in server; what is saved is what the next login gets.
 */
public class PreferencesJobTest extends StubServerTest
{
	@Test
	public void savedDsqAliasAndClientPreferencesComeBackAtTheNextLogin() throws Exception
	{
		// There is no @BeforeClass here, so each test takes its session from its own login call.
		current = (XSession) logIn("admin", "Admin-2026!", "DEMO").getObj();
		assertEquals("alice.admin", current.getUser().getUserPreferences().getDsqPreferences().getDsqTokenAlias());
		// The container is fetched after the login, so it holds the logged-in user's preferences
		// together with the client preferences.
		final XPreferencesContainer container = (XPreferencesContainer) Application.get().getDataAccessors().getPreferencesAccessor().getPreferencesContainer().getObj();
		container.getUserPreferences().getDsqPreferences().setDsqTokenAlias("alice.cle2");
		container.getClientPreferences().setReturnListLength(40);
		final ReturnObject saved = Application.get().getDataAccessors().getPreferencesAccessor().save(container, true);
		assertTrue(saved.getStatus().isOkToProceed());
		// A successful save hands back a container that is no longer dirty, so an editor holding
		// it would show no unsaved change.
		assertFalse(((XPreferencesContainer) saved.getObj()).isDirty());
		// A second login reads the preferences anew; the values checked come from this new
		// session, not from the edited container.
		final XSession next = (XSession) logIn("admin", "Admin-2026!", "DEMO").getObj();
		assertEquals("alice.cle2", next.getUser().getUserPreferences().getDsqPreferences().getDsqTokenAlias());
		assertEquals(Integer.valueOf(40), next.getClientPreferences().getReturnListLength());
	}

	@Test
	public void allergyAlertsNeverTurnedOffAreShownAfterLogin() throws Exception
	{
		current = (XSession) logIn("admin", "Admin-2026!", "DEMO").getObj();
		final XAlertItem allergy = new XAlertItem();
		// Only the type is set on the fresh alert item; the expected 1 is what shouldShowAlert
		// answers for a type the user's preferences never turned off.
		allergy.setType(6);
		assertEquals(1, current.getUser().getUserPreferences().shouldShowAlert(allergy));
	}

	@Test
	public void passwordChangedInTheProfessionalEditorLogsIn() throws Exception
	{
		current = (XSession) logIn("admin", "Admin-2026!", "DEMO").getObj();
		final XProfessionnal chloe = (XProfessionnal) Application.get().getDataAccessors().getProfessionnalAccessor().getProfessionnalByIdPerson(3, false).getObj();
		assertEquals("expired", chloe.getUser().getName());
		// The password and its confirmation are set to the same encrypted text, and the save below
		// passes false as its second argument.
		chloe.getUser().setEncryptedPassword(DesEncrypter.encryptMe("Chloe-2026!"));
		chloe.getUser().setEncryptedPasswordConfirm(DesEncrypter.encryptMe("Chloe-2026!"));
		assertTrue(Application.get().getDataAccessors().getProfessionnalAccessor().save(chloe, false).getStatus().isOkToProceed());
		assertTrue(logIn("expired", "Chloe-2026!", "DEMO").getStatus().isOkToProceed());
		// The old password now fails; the bad-password status is looked up by name on the returned
		// status object.
		assertNotNull(logIn("expired", "Old-2025!", "DEMO").getStatus().getStatus("BAD_PASSWORD_BAD_LOGIN"));
		// The person of a professional without a user has none (the user cache asks at login).
		assertNull(Application.get().getDataAccessors().getUserAccessor().getBaseUserByIdPerson(2003).getObj());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void threeBadPasswordsBlockTheUserUntilUnblocked() throws Exception
	{
		for (int i = 0; i < 3; i++)
		{
			// Each of the first three wrong attempts is answered as a bad password, not yet as
			// blocked.
			assertNotNull(logIn("expired", "wrong", "DEMO").getStatus().getStatus("BAD_PASSWORD_BAD_LOGIN"));
		}
		// The fourth wrong attempt is the one answered with the blocked status.
		assertNotNull(logIn("expired", "wrong", "DEMO").getStatus().getStatus("USER_BLOCKED"));
		current = (XSession) logIn("admin", "Admin-2026!", "DEMO").getObj();
		final IUserAccessor users = Application.get().getDataAccessors().getUserAccessor();
		// The blocked list holds persons, so the match is made on last name rather than on a user
		// id.
		final List<XBasePerson> blocked = (List<XBasePerson>) users.getBlockedUsers().getObj();
		assertTrue(blocked.stream().anyMatch(p -> "Lavoie".equals(p.getLastName())));
		final XBaseUser chloe = (XBaseUser) users.getBaseUserByIdPerson(3).getObj();
		// unblockUser takes the user's id, read from the user fetched by person id 3, not the
		// person id itself.
		assertTrue(users.unblockUser(chloe.getId()).getStatus().isOkToProceed());
		// After unblocking, a wrong password is no longer answered with the blocked status.
		assertNull(logIn("expired", "wrong", "DEMO").getStatus().getStatus("USER_BLOCKED"));
	}
}
