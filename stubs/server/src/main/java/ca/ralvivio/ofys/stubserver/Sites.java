/*
 * Stand-in for the clinic's records server (not part of this program): the sites. Held in memory
 * per client, seeded from the seed file's "sites"; save stores (a new site gets an id, an existing
 * one is replaced and its version goes up), get reads one, and the site list of the completion
 * combos (Records.comboItems) is what is stored here, deleted sites included; the pharmacies'
 * search reads the drug store sites. The sites' RAMQ
 * logs are Ramq's.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.isBlank;
import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.error;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.service.DefaultService;

final class Sites implements Part
{
	/** Per client code: the stored sites by id. */
	private final Map<String, Map<Integer, XSite>> byClient = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	Sites(final List<Records.SeedSite> seed)
	{
		for (final Records.SeedSite s : seed)
		{
			final XSite site = fromSeed(s);
			settle(site);
			stored(s.client).put(site.id, site);
			nextId.set(Math.max(nextId.get(), s.id + 1));
		}
	}

	/** One call of FacilityAccessor; null when the endpoint is unknown or the object saved is not a site. */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "FacilityAccessor/get":
				final Integer id = Records.integer(body, "id");
				return ok(id == null ? null : stored(session).get(id));
			case "FacilityAccessor/save":
				// Identifier types are saved through FacilityAccessor too: they are Settings'.
				final Object saved = Records.object(body, "dataObject");
				return saved instanceof XSite ? save(session, (XSite) saved) : null;
			case "FacilityAccessor/findFixedPharmacies":
				// The pharmacies (drug store sites, not deleted) whose name, city or postal code holds the text, by name.
				final String text = Records.plain(Records.string(body, "searchString")).replace(" ", "");
				final List<XSite> pharmacies = new ArrayList<>();
				for (final XSite site : of(session))
				{
					if (Boolean.TRUE.equals(site.isDrugStore) && !Boolean.TRUE.equals(site.isDeleted) && ((Records.plain(site.nameCommon) + Records.plain(site.nameOfficial)).replace(" ", "").contains(text)
							|| site.city != null && Records.plain(site.city.getName()).replace(" ", "").contains(text) || Records.plain(site.postalCode).replace(" ", "").contains(text)))
					{
						pharmacies.add(site);
					}
				}
				pharmacies.sort(Comparator.comparing((XSite site) -> Records.plain(site.nameCommon)));
				return ok(pharmacies);
			default:
				return null;
		}
	}

	/** The client's sites by id, deleted ones too (the site search can show them). */
	List<XSite> of(final XSession session)
	{
		final List<XSite> sites = new ArrayList<>(stored(session).values());
		sites.sort(Comparator.comparing((XSite s) -> s.id));
		return sites;
	}

	/**
	 * Stores the site for a user with the EDIT_SITE right. Both names are required; a site saved
	 * from an older version than the stored one is refused (RECORD_HAS_NEWER_VERSION).
	 */
	private ReturnObject save(final XSession session, final XSite site)
	{
		if (!XRight.hasRight(XRight.EDIT_SITE, session.getUser().getCrisisManagedRole()))
		{
			return error(DefaultService.newRIGHT_REQUIRED(XRight.EDIT_SITE));
		}
		final List<String> missing = new ArrayList<>();
		if (isBlank(site.nameOfficial))
		{
			missing.add(Messages.getString("NOM_OFFICIEL"));
		}
		if (isBlank(site.nameCommon))
		{
			missing.add(Messages.getString("NOM_DUSAGE"));
		}
		if (!missing.isEmpty())
		{
			return error(new Status(IStatus.Severity.ERROR, Messages.getString("REQUIRED_DATA") + " : " + String.join(", ", missing)));
		}
		final Map<Integer, XSite> sites = stored(session);
		synchronized (sites)
		{
			if (site.id == null)
			{
				site.id = nextId.getAndIncrement();
			}
			else
			{
				final XSite old = sites.get(site.id);
				if (old == null)
				{
					return error(new Status(IStatus.Severity.ERROR, "No site " + site.id));
				}
				if (!old.getVersion().equals(site.getVersion()))
				{
					return error(DefaultService.newRECORD_HAS_NEWER_VERSION());
				}
			}
			site.setVersion(site.getVersion() == null ? 1 : site.getVersion() + 1);
			if (site.isDeleted == null)
			{
				site.isDeleted = false;
			}
			settle(site);
			sites.put(site.id, site);
			return ok(site);
		}
	}

	/** As stored: the site and its parts are unchanged (neutral) again. */
	private static void settle(final XSite site)
	{
		if (site.b2bInformations != null)
		{
			site.b2bInformations.setIdSite(site.id);
		}
		for (final EditableDataObject part : new EditableDataObject[] { site.city, site.province, site.country, site.b2bInformations })
		{
			if (part != null)
			{
				part.setNeutral();
			}
		}
		site.setNeutral();
	}

	private static XSite fromSeed(final Records.SeedSite s)
	{
		final XSite site = new XSite();
		site.initialize();
		site.id = s.id;
		site.code = s.code;
		site.nameOfficial = s.name;
		site.nameCommon = s.name;
		site.isWorkSite = s.workSite;
		site.isDrugStore = s.drugStore;
		site.isDeleted = s.deleted;
		site.color = s.color;
		site.street = s.street;
		site.postalCode = s.postalCode;
		site.phonenumber1 = s.phone;
		if (s.city != null)
		{
			site.city = new XCity(null, s.city);
		}
		if (s.province != null)
		{
			site.province = new XProvince(null, s.province);
		}
		site.setVersion(1);
		return site;
	}

	private Map<Integer, XSite> stored(final XSession session)
	{
		return stored(session.getClient().getClientCode());
	}

	private Map<Integer, XSite> stored(final String client)
	{
		return byClient.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
	}



}
