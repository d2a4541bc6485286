/*
 * Keeps one process-wide client in a static field. setInstance must run first; until then
 * getInstance throws IllegalStateException.
 */
package ca.ralvivio.ofys.ui.controls.template;

public class TemplateAccessorClient extends ca.ralvivio.ofys.data.dataaccess.client.TemplateAccessorClient {
	private static TemplateAccessorClient instance;

	public static TemplateAccessorClient getInstance() {
		if (instance == null) {
			throw new IllegalStateException("no TemplateAccessorClient instance has been configured");
		}
		return instance;
	}

	public static void setInstance(TemplateAccessorClient client) {
		instance = client;
	}
}
