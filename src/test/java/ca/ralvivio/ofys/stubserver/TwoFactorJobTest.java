/*
 * Drives two-factor set-up by e-mail against the stub server, then checks the login that follows.
 * One path set-up is session-based, through IUserAccessor; the other works from the credentials,
 * through ILoginAccessor, when the client preferences enforce two-factor. The mailed helpers send
 * System.out to a temporary file while a call runs, then take the six-digit code from the line the
 * server printed, so every code used is the one that call produced. The tests share the inherited
 * application and current fields. The enforcing test restores the preference in finally, so later
 * tests are not forced into two-factor.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.ILoginAccessor;
import ca.ralvivio.ofys.data.dataaccess.IUserAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.status.service.LoginService;
import ca.ralvivio.util1.encryption.DesEncrypter;

/**
 * The web login's two-factor set-up by e-mail (LoginController -> IUserAccessor) and the next
 * login, which then asks for the code "sent by e-mail" (written to the server's log) and refuses a
 * wrong one.
 */
public class TwoFactorJobTest extends StubServerTest
{
	/**
	 * True when the reply's status carries the given code. Two-factor outcomes are told apart this
	 * way because isOkToProceed alone does not separate VALID, INVALID and UNCONFIGURED.
	 */
	private static boolean has(final ReturnObject ro, final String code)
	{
		return ro.getStatus().hasCode(code);
	}

	/**
	 * Logs in the fixed user, with the password passed as DesEncrypter.encryptMe returns it, as
	 * the credential-based calls below also pass it. A null code offers none, so the server either
	 * lets the login through or mails a code and answers TWO_FACTOR_INVALID.
	 */
	private static ReturnObject logInWith(final Integer code) throws Exception
	{
		return application.getDataAccessors().getLoginAccessor().logIn("gestion", DesEncrypter.encryptMe("Gestion-2026!"), code, null, false, null, "test", "127.0.0.1", "fr_CA", "DEMO", 6);
	}

	/** Runs the call with System.out caught, and returns the code the server "sent". */
	private static int mailed(final ThrowingRunnable call) throws Exception
	{
		return mailed("gestion@clinique.example", call);
	}

	/**
	 * The pattern needs exactly six digits followed by the quoted address, so a code mailed to
	 * another address is not picked up. Only the first match is used, and assertTrue fails the
	 * test when nothing was printed.
	 */
	private static int mailed(final String email, final ThrowingRunnable call) throws Exception
	{
		final Path log = Files.createTempFile("stubserver", ".log");
		final java.io.PrintStream out = System.out;
		// Autoflush is on and try-with-resources closes the stream, so every printed line is in
		// the file before readString reads it.
		try (java.io.PrintStream catching = new java.io.PrintStream(Files.newOutputStream(log), true, "UTF-8"))
		{
			System.setOut(catching);
			call.run();
		}
		finally
		{
			// Restored in finally even when the call throws, so later output goes back to the real
			// console.
			System.setOut(out);
		}
		final Matcher m = Pattern.compile("code (\\d{6}) sent by e-mail to " + Pattern.quote(email)).matcher(Files.readString(log));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	/**
	 * Like Runnable but may throw checked exceptions, so the lambdas can call accessors that
	 * declare throws Exception.
	 */
	private interface ThrowingRunnable
	{
		void run() throws Exception;
	}

	@Test
	public void setUpAsksForTheCodeAtNextLogin() throws Exception
	{
		// Two-factor is not active yet, so a login with no code gives a session, stored in the
		// inherited current field before the user accessor calls.
		current = (XSession) logInWith(null).getObj();
		final IUserAccessor users = application.getDataAccessors().getUserAccessor();
		final int id = current.getUser().getId();
		final int setUpCode = mailed(() -> assertTrue(users.sendTwoFactorCodeToEmail(id, "gestion@clinique.example", "fr").getStatus().isOkToProceed()));
		// Sends a wrong code first: code + 1, which wraps to 100000 past 999999, so it stays six
		// digits and always differs (123456 gives 123457, 999999 gives 100000). The right code is
		// still accepted on the next line.
		assertFalse(users.saveTwoFactorConfigEmail(id, setUpCode + 1 > 999999 ? 100000 : setUpCode + 1, "gestion@clinique.example").getStatus().isOkToProceed());
		assertTrue(has(users.saveTwoFactorConfigEmail(id, setUpCode, "gestion@clinique.example"), LoginService.TWO_FACTOR_VALID));

		// Next login: no code -> a code is mailed and TWO_FACTOR_INVALID asks for it; a wrong one is refused.
		final int loginCode = mailed(() -> assertTrue(has(logInWith(null), LoginService.TWO_FACTOR_INVALID)));
		// The same wrap-around as for the set-up code, written as an equality test: 999999 gives
		// 100000, anything else gives code + 1.
		final ReturnObject wrong = logInWith(loginCode == 999999 ? 100000 : loginCode + 1);
		assertFalse(wrong.getStatus().isOkToProceed());
		assertTrue(has(wrong, LoginService.TWO_FACTOR_INVALID));
		final ReturnObject right = logInWith(loginCode);
		assertTrue(right.getStatus().isOkToProceed());
		// The session's user now reports two-factor as active, so the set-up is stored on the user
		// and not only accepted for this login.
		assertEquals(Boolean.TRUE, ((XSession) right.getObj()).getUser().getTwoFactorActive());

		// Suspended, login no longer asks.
		current = (XSession) right.getObj();
		users.suspendTwoFactor(id);
		// Once suspended, a login with no code proceeds again and no code is mailed.
		assertTrue(logInWith(null).getStatus().isOkToProceed());
	}

	@Test
	public void setUpAtLoginWhereTheClientEnforcesIt() throws Exception
	{
		// The preferences are read and saved under an admin login.
		logInAsAdmin();
		final XPreferencesContainer preferences = (XPreferencesContainer) application.getDataAccessors().getPreferencesAccessor().getPreferencesContainer().getObj();
		preferences.clientPreferences.setTwoFactorEnforced(true);
		// Enforcement has to be saved before the try, because the refused login below depends on
		// it.
		application.getDataAccessors().getPreferencesAccessor().save(preferences, true);
		try
		{
			// No set-up yet: no session, the login page asks for one, by the credentials (LoginController without a session).
			final ILoginAccessor login = application.getDataAccessors().getLoginAccessor();
			// Uses the inherited logIn helper with the clear-text password. With enforcement on
			// and no set-up, the reply carries TWO_FACTOR_UNCONFIGURED and no session object.
			final ReturnObject refused = logIn("secretaire", "Secr-2026!", "DEMO");
			assertTrue(has(refused, LoginService.TWO_FACTOR_UNCONFIGURED));
			assertEquals(null, refused.getObj());
			final String password = DesEncrypter.encryptMe("Secr-2026!");
			// Without a session, set-up goes through ILoginAccessor with user name, encrypted
			// password, client, language and address, in that order.
			final int setUpCode = mailed("secr@clinique.example", () -> assertTrue(login.sendTwoFactorCodeToEmail("secretaire", password, "DEMO", "fr", "secr@clinique.example").getStatus().isOkToProceed()));
			assertTrue(has(login.saveTwoFactorConfigEmail("secretaire", password, "DEMO", setUpCode, "secr@clinique.example"), LoginService.TWO_FACTOR_VALID));

			final int loginCode = mailed("secr@clinique.example", () -> assertTrue(has(logIn("secretaire", "Secr-2026!", "DEMO"), LoginService.TWO_FACTOR_INVALID)));
			// Direct accessor call with the mailed code. Its object is an XSession only when the
			// code was accepted.
			final ReturnObject in = application.getDataAccessors().getLoginAccessor().logIn("secretaire", password, loginCode, null, false, null, "test", "127.0.0.1", "fr_CA", "DEMO", 6);
			assertTrue(in.getObj() instanceof XSession);
		}
		finally
		{
			// The restore runs under a fresh admin login, as the set-up did, whatever session the
			// logins in the try left behind.
			logInAsAdmin();
			preferences.clientPreferences.setTwoFactorEnforced(false);
			application.getDataAccessors().getPreferencesAccessor().save(preferences, true);
		}
	}
}
