/*
 * Checks login answers and the session lifecycle through the login and user accessors. logIn and
 * logInAsAdmin come from StubServerTest, and open puts a login's session into the inherited
 * current field so that later accessor calls run under it. The tests cover a good login's session
 * contents and refused logins with their status codes. They also cover a responsibility statement
 * asked until its acceptance is logged, an expired password changed and then used, and a session
 * that unlockSession no longer finds after logout.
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
import ca.ralvivio.ofys.data.dataaccess.ILoginAccessor;
import ca.ralvivio.ofys.data.dataaccess.IUserAccessor;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstances;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserForSelection;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLogType1;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XNewLog;
import ca.ralvivio.util1.encryption.DesEncrypter;

/**
 * Log in, accept the statement of responsibility, change an expired password and log out, through
 * the accessors the web login uses (LoginController -> ILoginAccessor), against the stand-in server.
 */
public class LoginJobTest extends StubServerTest
{
	@Test
	public void goodPasswordGivesASessionWithClientPreferences() throws Exception
	{
		// A successful answer carries the XSession as its object.
		final ReturnObject answer = logIn("admin", "Admin-2026!", "DEMO");
		assertTrue(answer.getStatus().isOkToProceed());
		final XSession session = (XSession) answer.getObj();
		assertNotNull(session.getId());
		assertEquals("admin", session.getUser().name);
		assertEquals("DEMO", session.getClient().getClientCode());
		// The session brings the client's preferences, here its time zone and appointment types.
		assertNotNull(session.getClientPreferences().timeZone);
		assertNotNull(session.getClientPreferences().getAppointmentTypes());
	}

	@Test
	public void badPasswordOrUnknownClientIsRefused() throws Exception
	{
		final ReturnObject bad = logIn("admin", "wrong", "DEMO");
		assertFalse(bad.getStatus().isOkToProceed());
		// Refusals are told apart by the named status in the answer: BAD_PASSWORD_BAD_LOGIN here,
		// CLIENT_DOES_NOT_EXIST for an unknown client code.
		assertNotNull(bad.getStatus().getStatus("BAD_PASSWORD_BAD_LOGIN"));
		final ReturnObject unknown = logIn("admin", "Admin-2026!", "NOPE");
		assertNotNull(unknown.getStatus().getStatus("CLIENT_DOES_NOT_EXIST"));
	}

	/** The session the accessors then send, as after LoginController's GlobalInstances.setSession. */
	private static void open(final ReturnObject answer)
	{
		// Replaces the shared current session; later accessor calls in the test use it until it is
		// replaced again.
		current = (XSession) answer.getObj();
	}

	@Test
	public void acceptedStatementOfResponsibilityIsNotAskedAgain() throws Exception
	{
		final ReturnObject first = logIn("secretaire", "Secr-2026!", "DEMO");
		assertTrue(first.getStatus().isOkToProceed());
		// The login succeeds yet still flags USER_RESPONSABILITIES until the statement is
		// accepted.
		assertNotNull(first.getStatus().getStatus("USER_RESPONSABILITIES"));
		open(first);
		final XNewLog accepted = new XNewLog();
		accepted.setType1(XLogType1.RESPONSIBILITY_STATEMENT_ACCEPTED);
		// The acceptance is logged under the session just opened, and the next login no longer
		// carries the flag.
		assertTrue(Application.get().getDataAccessors().getLogAccessor().log(accepted).getStatus().isOkToProceed());
		assertNull(logIn("secretaire", "Secr-2026!", "DEMO").getStatus().getStatus("USER_RESPONSABILITIES"));
	}

	@Test
	public void expiredPasswordIsChangedThenTheNewOneLogsIn() throws Exception
	{
		final ReturnObject expired = logIn("expired", "Old-2025!", "DEMO");
		assertNotNull(expired.getStatus().getStatus("PASSWORD_EXPIRED"));
		open(expired);
		final IUserAccessor users = Application.get().getDataAccessors().getUserAccessor();
		// Both passwords are sent encrypted with DesEncrypter; a wrong old password is refused and
		// leaves the new one unset.
		assertFalse(users.changePasswordUser(DesEncrypter.encryptMe("not-the-old"), DesEncrypter.encryptMe("New-2026!")).getStatus().isOkToProceed());
		assertTrue(users.changePasswordUser(DesEncrypter.encryptMe("Old-2025!"), DesEncrypter.encryptMe("New-2026!")).getStatus().isOkToProceed());
		// The session goes on with the password it was opened with, then logs out.
		assertTrue(application.getDataAccessors().getPatientAccessor().findPatient(false, "a", null, null, new String[0], "", new String[0], "", false, -1, -1, false, null, false, false).getStatus().isOkToProceed());
		// After logOut, admin logs in again to list the users' session states.
		application.getDataAccessors().getLoginAccessor().logOut(null);
		logInAsAdmin();
		for (final XUserForSelection u : (List<XUserForSelection>) users.listUsersForSelection().getObj())
		{
			// No user named expired may still show an active session after its logout.
			assertFalse(u.userName.equals("expired") && u.sessionIsActive);
		}
		final ReturnObject again = logIn("expired", "New-2026!", "DEMO");
		assertTrue(again.getStatus().isOkToProceed());
		assertNull(again.getStatus().getStatus("PASSWORD_EXPIRED"));
		// The old password now fails as a bad password.
		assertNotNull(logIn("expired", "Old-2025!", "DEMO").getStatus().getStatus("BAD_PASSWORD_BAD_LOGIN"));
	}

	@Test
	public void afterLogOutTheSessionIsNoLongerActive() throws Exception
	{
		open(logIn("admin", "Admin-2026!", "DEMO"));
		// unlockSession succeeds while the session is active, so the later failure comes from
		// logOut alone.
		assertTrue(application.getDataAccessors().getLoginAccessor().unlockSession().getStatus().isOkToProceed());
		application.getDataAccessors().getLoginAccessor().logOut(null);
		// What DefaultStatusHandler turns into a forced logout.
		assertNotNull(application.getDataAccessors().getLoginAccessor().unlockSession().getStatus().getStatus("NO_ACTIVE_SESSION_FOUND"));
	}
}
