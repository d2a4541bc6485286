/*
 * Shared setup for the job tests. Once per subclass, it starts StubServer with the seed, points
 * the server URL property at its port, and installs an Application whose accessors take their
 * session from the static current field. JUnit runs this superclass BeforeClass before a
 * subclass's own, so the server is up before any login there.
 */
package ca.ralvivio.ofys.stubserver;

import java.nio.file.Paths;
import java.time.ZoneId;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.impl.DataAccessorsImpl;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstances;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.encryption.DesEncrypter;

/**
 * The stand-in server on a free port with the seed, and the program's accessors joined to it as
 * OfysClientPlugin.start and ClientDataaccessPlugin.start join them. The session they send is
 * {@link #current}: setSession itself needs the running platform (its lock file).
 */
public abstract class StubServerTest
{
	protected static StubServer server;
	protected static Application application;
	protected static XSession current;

	@BeforeClass
	public static void startStubServer() throws Exception
	{
		// Port 0 is passed, and the port actually used is read back from getPort to build the URL.
		server = StubServer.start(0, Records.load(Paths.get("stubs/server/seed.json")));
		System.setProperty("ca.ralvivio.ofys.server.url", "http://127.0.0.1:" + server.getPort() + "/");
		application = new Application();
		Application.set(application);
		application.setAccessors(new DataAccessorsImpl());
		// getSession reads current on every call, so assigning current later, as logInAsAdmin
		// does, changes the session sent without rebuilding the accessors.
		application.setGlobalInstances(new GlobalInstances()
		{
			@Override
			public XSession getSession()
			{
				return current;
			}
		});
	}

	@AfterClass
	public static void stopStubServer()
	{
		// Runs after each test class, so each class starts a fresh server from the same seed file.
		server.stop();
	}

	/** A login through ILoginAccessor, as the web login's LoginController makes it. */
	protected static ReturnObject logIn(final String user, final String password, final String client) throws Exception
	{
		// The password is encrypted with DesEncrypter before being passed; the other arguments are
		// fixed values for this client.
		return application.getDataAccessors().getLoginAccessor().logIn(user, DesEncrypter.encryptMe(password), null, null, false, null, "test", "127.0.0.1", "fr_CA", client, 6);
	}

	/** Logs in as the seed's admin, whose session the accessors then send. */
	protected static void logInAsAdmin() throws Exception
	{
		// Every accessor call after this one sends the session taken from the login's result.
		current = (XSession) logIn("admin", "Admin-2026!", "DEMO").getObj();
	}

	/** Today in the clinic's zone (the seed's day 0), as the program's own LocalDate. */
	protected static LocalDate clinicToday()
	{
		// toEpochDay counts days since the epoch, which is the count fromDayFrom1970 takes.
		return LocalDate.fromDayFrom1970((int) java.time.LocalDate.now(ZoneId.of("America/Montreal")).toEpochDay());
	}
}
