/*
 * Installs a throwaway Application whose session belongs to a secretary and whose site controller
 * answers one site holding fax credentials. It then checks that the site attached to a user built
 * for selection carries no fax password. The Application current when the test instance was made
 * is put back after the test.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.EnumSet;

import org.junit.After;
import org.junit.Test;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.site.ISitePluginController;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstances;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserForSelection;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

/**
 * The users listed for selection (/dashboard/user/ws/listUsersForSelection), each with its session
 * site, as a secretary's dashboard receives them.
 */
public class UsersForSelectionJobTest
{
	/**
	 * Read when the test instance is built, before the test calls Application.set, so it holds
	 * whatever was current before this test ran.
	 */
	private final Application previous = Application.get();

	@After
	public void restoreApplication()
	{
		Application.set(previous);
	}

	@Test
	public void sessionSiteReachesASecretaryWithoutTheFaxPassword()
	{
		final XSite site = new XSite();
		site.setFaxUser("clinique");
		site.setFaxPasswd("Fax-2026!");
		final XUser secretary = new XUser();
		secretary.setRole(EnumSet.of(XUserRole.SECRETARY));
		final XSession session = new XSession();
		session.setUser(secretary);

		final Application application = new Application();
		application.setGlobalInstances(new GlobalInstances()
		{
			@Override
			public XSession getSession()
			{
				return session;
			}
		});
		// Every getSite call answers the same site whatever its arguments, so the user's
		// sessionSiteId need not match any id on that site; every other method answers null.
		application.setSitePluginController((ISitePluginController) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISitePluginController.class },
				(proxy, method, args) -> "getSite".equals(method.getName()) ? site : null));
		Application.set(application);

		final XUserForSelection user = new XUserForSelection();
		user.userName = "admin";
		user.sessionSiteId = 1;
		// Fails when the fax password set on the site above reaches the copy built for the
		// secretary's selection list.
		assertNull(new CUserForSelection(user).sessionSite.faxPasswd);
	}
}
