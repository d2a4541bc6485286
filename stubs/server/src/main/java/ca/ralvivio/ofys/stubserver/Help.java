/*
 * Stand-in for the clinic's records server (not part of this program): the keyset service
 * (POST /ca.ralvivio.services.war/jaxrs/keyset/{get,put,delete,list}: text values per client code
 * and key, the program's help URL of a view among them) and the help pages that the context-help
 * dialog shows (GET /help?<section>[&lang=fr|en]), from the seed's "help" topics, in the user's language.
 */
package ca.ralvivio.ofys.stubserver;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;

final class Help
{
	private final JsonObject topics;
	private final Map<Integer, XSession> sessions;
	/** Per client code: key -> value. */
	private final Map<String, Map<String, String>> keysets = new ConcurrentHashMap<>();

	Help(final JsonObject topics, final Map<Integer, XSession> sessions)
	{
		this.topics = topics;
		this.sessions = sessions;
	}

	/**
	 * A keyset call: get answers the stored value, else for a section with a help page its URL on
	 * this server, in the language of the caller's session (its cookie, else the client's latest
	 * session); "" when there is none. put and delete store; list answers the client's map.
	 */
	Object keyset(final String method, final JsonObject body, final String host, final Integer cookieSession)
	{
		final String client = String.valueOf(Records.string(body, "clientCode"));
		final String key = Records.string(body, "key");
		final Map<String, String> values = keysets.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
		switch (method)
		{
			case "get":
				final String value = key == null ? null : values.get(key);
				if (value != null || key == null || !topics.has(key))
				{
					return value == null ? "" : value;
				}
				final XSession session = cookieSession != null && sessions.containsKey(cookieSession) ? sessions.get(cookieSession) : latest(client);
				final String lang = language(session, null);
				return "http://" + host + "/help?" + key + "&lang=" + lang;
			case "put":
				values.put(key, String.valueOf(Records.string(body, "value")));
				return "";
			case "delete":
				values.remove(key);
				return "";
			default:
				return values;
		}
	}

	/** The latest session of the client (any client: null), or null. */
	private XSession latest(final String client)
	{
		return sessions.values().stream().filter(s -> client == null || s.getClient().getClientCode().equals(client)).reduce((a, b) -> b.getId() > a.getId() ? b : a).orElse(null);
	}

	/** en or fr: the session's language, else the browser's, else French. */
	private static String language(final XSession session, final String acceptLanguage)
	{
		final String language = session != null && session.locale != null ? session.locale.getLanguage() : acceptLanguage == null ? "" : acceptLanguage.toLowerCase(Locale.ROOT);
		return language.startsWith("en") ? "en" : "fr";
	}

	/** The help page of a section (in the language of the lang parameter, else of the latest session), or null when there is none. */
	String page(final String query, final String acceptLanguage)
	{
		final String[] parts = query == null ? new String[] { "guide.html" } : query.split("&");
		String lang = language(latest(null), acceptLanguage);
		for (final String p : parts)
		{
			if (p.startsWith("lang="))
			{
				lang = p.substring(5);
			}
		}
		final JsonElement topic = topics.get(parts[0]);
		if (topic == null || !topic.getAsJsonObject().has(lang))
		{
			return null;
		}
		final JsonObject text = topic.getAsJsonObject().getAsJsonObject(lang);
		return "<!DOCTYPE html><html lang=\"" + lang + "\"><head><meta charset=\"UTF-8\"><title>" + text.get("title").getAsString()
				+ "</title></head><body><h2>" + text.get("title").getAsString() + "</h2><p>" + text.get("text").getAsString() + "</p>"
				+ ("guide.html".equals(parts[0]) ? "" : "<p><a href=\"/help?guide.html&lang=" + lang + "\">" + ("en".equals(lang) ? "User guide" : "Guide d'utilisation") + "</a></p>")
				+ "</body></html>";
	}
}
