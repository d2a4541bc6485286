/*
 * Stand-in for the clinic's records server (not part of this program): the HTTP side. Answers the
 * reachability probe, the log shipping (POST .../jaxrs/log/putLog), the keyset service and help pages (Help) and POST /{contextRoot}/jaxrs/{Accessor}/{method} with a ReturnObject written
 * by the program's own LZMAClientSerialiser, as the client reads it.
 */
package ca.ralvivio.ofys.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.util1.restful.Response;

public final class StubServer
{
	/** A 1x1 transparent GIF, the body of the reachability probe. */
	private static final byte[] OK_GIF = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
	private static final Pattern CALL = Pattern.compile("^/[^/]+/jaxrs/([^/]+)/([^/]+)$");

	private final HttpServer http;
	private final Records records;

	private StubServer(final HttpServer http, final Records records)
	{
		this.http = http;
		this.records = records;
	}

	public static StubServer start(final int port, final Records records) throws IOException
	{
		final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		final StubServer server = new StubServer(http, records);
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newFixedThreadPool(8));
		http.start();
		return server;
	}

	public int getPort()
	{
		return http.getAddress().getPort();
	}

	public Records getRecords()
	{
		return records;
	}

	public void stop()
	{
		http.stop(0);
	}

	private void handle(final HttpExchange ex) throws IOException
	{
		try
		{
			final String path = ex.getRequestURI().getPath();
			if (path.equals("/ofys/test/ok.gif") || path.equals("/"))
			{
				reply(ex, 200, "image/gif", OK_GIF);
				return;
			}
			if (path.endsWith("/jaxrs/log/putLog"))
			{
				reply(ex, 200, "application/json", records.putLog(readBody(ex)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("/ca.ralvivio.services.war/jaxrs/keyset/"))
			{
				final Object value = records.help().keyset(path.substring(path.lastIndexOf('/') + 1), readBody(ex), ex.getRequestHeaders().getFirst("Host"), cookieSession(ex));
				reply(ex, 200, value instanceof String ? "text/plain; charset=UTF-8" : "application/json", (value instanceof String ? (String) value : new Gson().toJson(value)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals("/help"))
			{
				final String page = records.help().page(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Accept-Language"));
				reply(ex, page == null ? 404 : 200, "text/html; charset=UTF-8", (page == null ? "no help for this section" : page).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.endsWith("/drugref2/DrugrefService"))
			{
				reply(ex, 200, "text/xml", records.drugRef().answer(ex.getRequestBody()));
				return;
			}
			final Matcher m = CALL.matcher(path);
			if (!m.matches() || !"POST".equals(ex.getRequestMethod()))
			{
				reply(ex, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			final JsonObject body = readBody(ex);
			final ReturnObject answer = records.call(m.group(1), m.group(2), body, ex.getRequestHeaders().getFirst("clientCode"), ex.getRequestHeaders().getFirst("userName"), cookieSession(ex));
			if (answer == null)
			{
				reply(ex, 404, "text/plain", ("no such endpoint: " + m.group(1) + "/" + m.group(2)).getBytes(StandardCharsets.UTF_8));
				return;
			}
			System.out.println(m.group(1) + "/" + m.group(2) + ": " + answer.getStatus().getSeverity() + " " + answer.getStatus().getChildrens().stream().map(IStatus::getCode).toList());
			if (answer.getObj() instanceof XSession)
			{
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + ((XSession) answer.getObj()).getId() + "; Path=/");
			}
			if (answer.getObj() instanceof Response)
			{
				// The calls whose client reads a plain JSON Response (TemplateAccessor/delete).
				reply(ex, 200, "application/json", new Gson().toJson(answer.getObj()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (answer.getObj() instanceof Outside.Page)
			{
				// The relayed pages of an outside service (ProxyAccessor): an HTTP page, as the service would answer.
				reply(ex, ((Outside.Page) answer.getObj()).code, "text/html; charset=UTF-8", ((Outside.Page) answer.getObj()).html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			reply(ex, 200, "application/octet-stream", LZMAClientSerialiser.serialize(answer));
		}
		catch (final RuntimeException e)
		{
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			ex.close();
		}
	}

	private static Integer cookieSession(final HttpExchange ex)
	{
		final String cookies = ex.getRequestHeaders().getFirst("Cookie");
		final Matcher m = cookies == null ? null : Pattern.compile("JSESSIONID=(\\d+)").matcher(cookies);
		return m != null && m.find() ? Integer.valueOf(m.group(1)) : null;
	}

	/** The request's JSON object; gzip bodies (Jersey's GZIPContentEncodingFilter) are unpacked. */
	private static JsonObject readBody(final HttpExchange ex) throws IOException
	{
		final InputStream in = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody();
		final String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
	}

	private static void reply(final HttpExchange ex, final int code, final String type, final byte[] body) throws IOException
	{
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + code);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}
}
