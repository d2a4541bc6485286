/*
 * Stand-in for the clinic's records server (not part of this program): the text templates of the
 * completion assistant and the search templates (TemplateAccessor). Held in memory, seeded from the
 * seed file's "templates". A user sees the templates of their own, of their clinic and the ones
 * other clinics share (not client-private); inactive ones are left out. Each use is counted per
 * user and clinic, which feeds the last used, most used (mine, the clinic's, everyone's) lists
 * and the grouped list of the note fields' assistant.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.plain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.util1.restful.Response;

final class Templates implements Part
{
	/** The seed file's "templates". */
	static final class Seed
	{
		List<SeedTemplate> templates = new ArrayList<>();
		/** Earlier uses, oldest first: [template, user, client id]. */
		List<int[]> uses = new ArrayList<>();
	}

	/** A template of a user (none: the clinic's) of a client; type is an XCompletionProposalType id. */
	static final class SeedTemplate
	{
		int id;
		int clientId;
		Integer user;
		int type;
		String name;
		String text;
		boolean clientPrivate;
	}

	/** One use of a template by a user of a clinic. */
	private static final class Use
	{
		final int template;
		final int user;
		final int client;

		Use(final int template, final int user, final int client)
		{
			this.template = template;
			this.user = user;
			this.client = client;
		}
	}

	/** The assistant's groups, in the order of its legend (the template's flag). */
	private static final int LAST_USED = 1;
	private static final int MOST_USED = 2;
	private static final int MOST_USED_CLIENT = 3;
	private static final int MOST_USED_GLOBAL = 4;

	private final Map<Integer, XTemplate> templates = new ConcurrentHashMap<>();
	/** Every use, oldest first. */
	private final List<Use> uses = new CopyOnWriteArrayList<>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	Templates(final JsonObject seed)
	{
		final Seed s = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		for (final SeedTemplate t : s.templates)
		{
			final XTemplate x = new XTemplate();
			x.setId(t.id);
			x.setClientId(t.clientId);
			x.setUserId(t.user);
			x.setType(t.type);
			x.setType2();
			x.setName(t.name);
			x.setText(t.text);
			x.setIsHtml(false);
			x.setIsActif(true);
			x.setIsClientPrivate(t.clientPrivate);
			templates.put(t.id, x);
			nextId.set(Math.max(nextId.get(), t.id + 1));
		}
		s.uses.forEach(u -> uses.add(new Use(u[0], u[1], u[2])));
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		if (!endpoint.startsWith("TemplateAccessor/"))
		{
			return null;
		}
		final Integer type = Records.integer(body, "type");
		final String text = Records.string(body, "text");
		final Integer limit = Records.integer(body, "limit");
		final Integer offset = Records.integer(body, "offset");
		switch (endpoint)
		{
			case "TemplateAccessor/get":
				// With a type: the templates of the type for the user (id); without: the template of that id.
				if (type == null)
				{
					final XTemplate t = templates.get(Records.integer(body, "id"));
					return ok(t == null || !visible(session, t) ? new ArrayList<>() : new ArrayList<>(List.of(t.clone())));
				}
				return ok(byName(session, type, text));
			case "TemplateAccessor/getAll":
				return ok(byName(session, type, null));
			case "TemplateAccessor/save":
				return ok(save(session, (XTemplate) Records.object(body, "dataObject")));
			case "TemplateAccessor/use":
				final XTemplate used = templates.get(Records.integer(body, "id"));
				if (used != null)
				{
					uses.add(new Use(used.getId(), session.getUser().getId(), session.getClient().getId()));
				}
				return ok(null);
			case "TemplateAccessor/delete":
				templates.remove(Records.integer(body, "id"));
				// The client reads a JSON Response here (StubServer writes it so).
				return ok(new Response<Object>());
			case "TemplateAccessor/getLastUsed":
				return ok(page(session, type, text, lastUsed(session), limit, null));
			case "TemplateAccessor/getMostUsed":
				return ok(page(session, type, text, mostUsed(u -> u.user == session.getUser().getId()), limit, offset));
			case "TemplateAccessor/getMostUsedClient":
				return ok(page(session, type, text, mostUsed(u -> u.client == session.getClient().getId()), limit, offset));
			case "TemplateAccessor/getMostUsedGlobal":
				return ok(page(session, type, text, mostUsed(u -> true), limit, offset));
			case "TemplateAccessor/getEformList":
				return ok(grouped(session, type, text, limit));
			default:
				return null;
		}
	}

	/** A new template gets an id and belongs to the user and the clinic; the stored copy is answered. */
	private XTemplate save(final XSession session, final XTemplate t)
	{
		if (t.getId() == null)
		{
			t.setId(nextId.getAndIncrement());
			t.setUserId(session.getUser().getId());
			t.setClientId(session.getClient().getId());
		}
		if (t.getIsActif() == null)
		{
			t.setIsActif(true);
		}
		if (t.getIsHtml() == null)
		{
			t.setIsHtml(false);
		}
		t.setFlag(null);
		t.setType2();
		templates.put(t.getId(), t);
		return t.clone();
	}

	private boolean visible(final XSession session, final XTemplate t)
	{
		return !Boolean.FALSE.equals(t.getIsActif()) && (session.getUser().getId().equals(t.getUserId()) || session.getClient().getId().equals(t.getClientId())
				|| !Boolean.TRUE.equals(t.getIsClientPrivate()));
	}

	/** Visible, of the type (any when none), its name or text holding the text (accents and case aside). */
	private boolean wanted(final XSession session, final XTemplate t, final Integer type, final String text)
	{
		return visible(session, t) && (type == null || type.equals(t.getType()))
				&& (Records.isBlank(text) || plain(t.getName()).contains(plain(text)) || plain(t.getText()).contains(plain(text)));
	}

	private ArrayList<XTemplate> byName(final XSession session, final Integer type, final String text)
	{
		final ArrayList<XTemplate> list = new ArrayList<>();
		for (final XTemplate t : templates.values())
		{
			if (wanted(session, t, type, text))
			{
				list.add(t.clone());
			}
		}
		list.sort(Comparator.comparing((XTemplate t) -> plain(t.getName())).thenComparing(XTemplate::getId));
		return list;
	}

	/** The ids the user used, the most recent first. */
	private List<Integer> lastUsed(final XSession session)
	{
		final Set<Integer> ids = new LinkedHashSet<>();
		for (int i = uses.size() - 1; i >= 0; i--)
		{
			if (uses.get(i).user == session.getUser().getId())
			{
				ids.add(uses.get(i).template);
			}
		}
		return new ArrayList<>(ids);
	}

	/** The ids used in the uses kept, the most used first. */
	private List<Integer> mostUsed(final Predicate<Use> which)
	{
		final Map<Integer, Integer> counts = new HashMap<>();
		uses.stream().filter(which).forEach(u -> counts.merge(u.template, 1, Integer::sum));
		final List<Integer> ids = new ArrayList<>(counts.keySet());
		ids.sort(Comparator.comparing((Integer id) -> -counts.get(id)).thenComparing(id -> id));
		return ids;
	}

	/** The wanted templates of these ids, in their order, from offset, at most limit. */
	private ArrayList<XTemplate> page(final XSession session, final Integer type, final String text, final List<Integer> ids, final Integer limit, final Integer offset)
	{
		final ArrayList<XTemplate> list = new ArrayList<>();
		int skip = offset == null ? 0 : offset;
		for (final Integer id : ids)
		{
			final XTemplate t = templates.get(id);
			if (t == null || !wanted(session, t, type, text) || skip-- > 0)
			{
				continue;
			}
			if (limit != null && list.size() >= limit)
			{
				break;
			}
			list.add(t.clone());
		}
		return list;
	}

	/**
	 * The assistant's one list: the user's last used, the user's most used, the clinic's, then
	 * everyone's, each flagged with its group, then the other wanted templates by name; each
	 * template once, at most limit.
	 */
	private ArrayList<XTemplate> grouped(final XSession session, final Integer type, final String text, final Integer limit)
	{
		final Map<Integer, XTemplate> list = new java.util.LinkedHashMap<>();
		final List<List<XTemplate>> groups = List.of(page(session, type, text, lastUsed(session), null, null),
				page(session, type, text, mostUsed(u -> u.user == session.getUser().getId()), null, null),
				page(session, type, text, mostUsed(u -> u.client == session.getClient().getId()), null, null), page(session, type, text, mostUsed(u -> true), null, null));
		final int[] flags = { LAST_USED, MOST_USED, MOST_USED_CLIENT, MOST_USED_GLOBAL };
		for (int g = 0; g < groups.size(); g++)
		{
			for (final XTemplate t : groups.get(g))
			{
				t.setFlag(flags[g]);
				list.putIfAbsent(t.getId(), t);
			}
		}
		byName(session, type, text).forEach(t -> list.putIfAbsent(t.getId(), t));
		final ArrayList<XTemplate> answer = new ArrayList<>(list.values());
		return limit == null || answer.size() <= limit ? answer : new ArrayList<>(answer.subList(0, limit));
	}
}
