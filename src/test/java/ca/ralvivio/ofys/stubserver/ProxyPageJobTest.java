/*
 * Calls the proxy client's get and post for the "apss" service after an admin login and checks
 * what is relayed back. Both calls answer HTTP 503, and the body of the get is HTML that names the
 * requested path.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.service.apss.ProxyAccessorClient;

/**
 * The provincial request forms' pages that the program's Jetty relays as they come
 * (ApssResourceHandler -> ProxyAccessorClient get and post), against the stand-in server: the
 * service is not here, so the page is an HTTP 503 text/html page saying so.
 */
public class ProxyPageJobTest extends StubServerTest
{
	@BeforeClass
	public static void logInAndJoinAccessors() throws Exception
	{
		logInAsAdmin();
	}

	@Test
	public void relayedPageSaysTheServiceIsNotAvailable() throws Exception
	{
		// try-with-resources closes each response, releasing its connection even when an assertion
		// fails.
		try (CloseableHttpResponse page = new ProxyAccessorClient().get("apss", "/Requetes/formulaire.html"))
		{
			assertEquals(503, page.getStatusLine().getStatusCode());
			assertTrue(page.getEntity().getContentType().getValue().startsWith("text/html"));
			final String html = EntityUtils.toString(page.getEntity(), StandardCharsets.UTF_8);
			// The HTML is passed as the assertion message, so a failure shows the page that was
			// received.
			assertTrue(html, html.contains("n'est pas disponible : /Requetes/formulaire.html"));
		}
		// The post sends an empty header list and a small form body; only its status code is
		// checked.
		try (CloseableHttpResponse sent = new ProxyAccessorClient().post("apss", "/Requetes/envoi", List.of(), "a=1".getBytes(StandardCharsets.UTF_8)))
		{
			assertEquals(503, sent.getStatusLine().getStatusCode());
		}
	}
}
