/*
 * Static access to the web application stored on the main Application, through its setter and
 * getter.
 */
package ca.ralvivio.ofys.client.web.core;

import ca.ralvivio.ofys.client.Application;

public class WebApplication {
	
	public static void set(final IWebApplication a) {
		Application.get().setWebApplication(a);
	}
	
	public static IWebApplication get() {
		return Application.get().getWebApplication();
	}
	
}
