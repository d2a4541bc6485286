package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ILoginAccessor;
import ca.ralvivio.ofys.data.dataaccess.impl.DataAccessorsImpl;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstances;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.encryption.DesEncrypter;

/** Log in (web login path: LoginController -> ILoginAccessor.logIn) against the stand-in server. */
public class LoginJobTest
{
	private static StubServer server;
	private static ILoginAccessor login;

	@BeforeClass
	public static void startServerAndClient() throws Exception
	{
		server = StubServer.start(0, Records.load(Paths.get("stubs/server/seed.json")));
		System.setProperty("ca.ralvivio.ofys.server.url", "http://127.0.0.1:" + server.getPort() + "/");
		// What OfysClientPlugin.start and ClientDataaccessPlugin.start wire for the accessors.
		final Application application = new Application();
		Application.set(application);
		application.setAccessors(new DataAccessorsImpl());
		application.setGlobalInstances(new GlobalInstances());
		login = application.getDataAccessors().getLoginAccessor();
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	private static ReturnObject logIn(final String user, final String password, final String client) throws Exception
	{
		return login.logIn(user, DesEncrypter.encryptMe(password), null, null, false, null, "test", "127.0.0.1", "fr_CA", client, 6);
	}

	@Test
	public void goodPasswordGivesASessionWithClientPreferences() throws Exception
	{
		final ReturnObject answer = logIn("admin", "Admin-2026!", "DEMO");
		assertTrue(answer.getStatus().isOkToProceed());
		final XSession session = (XSession) answer.getObj();
		assertNotNull(session.getId());
		assertEquals("admin", session.getUser().name);
		assertEquals("DEMO", session.getClient().getClientCode());
		assertNotNull(session.getClientPreferences().timeZone);
		assertNotNull(session.getClientPreferences().getAppointmentTypes());
	}

	@Test
	public void badPasswordOrUnknownClientIsRefused() throws Exception
	{
		final ReturnObject bad = logIn("admin", "wrong", "DEMO");
		assertFalse(bad.getStatus().isOkToProceed());
		assertNotNull(bad.getStatus().getStatus("BAD_PASSWORD_BAD_LOGIN"));
		final ReturnObject unknown = logIn("admin", "Admin-2026!", "NOPE");
		assertNotNull(unknown.getStatus().getStatus("CLIENT_DOES_NOT_EXIST"));
	}

	@Test
	public void firstLoginAsksForTheStatementOfResponsibility() throws Exception
	{
		final ReturnObject answer = logIn("secr", "Secr-2026!", "DEMO");
		assertTrue(answer.getStatus().isOkToProceed());
		assertNotNull(answer.getStatus().getStatus("USER_RESPONSABILITIES"));
	}
}
