/*
 * Stand-in for the clinic's records server (not part of this program): the search of people's
 * profiles (SearchAccessor). A search keeps its result under a reference, over the stored
 * professionals and employees (name, deleted, treating, with a user); its pages are read by that
 * reference.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.error;
import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.plain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSearchPersonProfileCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.pagination.XSearchResult2;

final class Search implements Part
{
	private final Professionals professionals;
	private final Employees employees;
	/** The results of the searches made, by reference. */
	private final Map<String, List<Serializable>> results = new ConcurrentHashMap<>();

	Search(final Professionals professionals, final Employees employees)
	{
		this.professionals = professionals;
		this.employees = employees;
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "SearchAccessor/search":
				final XSearchPersonProfileCriteria criteria = (XSearchPersonProfileCriteria) Records.object(body, "dataObject");
				if (criteria == null)
				{
					return error("No search criteria");
				}
				final List<Serializable> found = find(session, criteria);
				final String reference = UUID.randomUUID().toString();
				results.put(reference, found);
				return ok(new XSearchResult2(reference, found.size()));
			case "SearchAccessor/getPage":
				final List<Serializable> all = results.get(Records.string(body, "referenceId"));
				if (all == null)
				{
					return error("No search " + Records.string(body, "referenceId"));
				}
				final int size = Records.integer(body, "nbItemsPerPage");
				final int from = Math.min(all.size(), Math.max(0, Records.integer(body, "pageNumber")) * size);
				return ok(new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
			default:
				return null;
		}
	}

	/** The professionals then the employees whose names hold every word of the text and that meet the flags sent. */
	private List<Serializable> find(final XSession session, final XSearchPersonProfileCriteria c)
	{
		final List<Serializable> found = new ArrayList<>();
		if (!Boolean.TRUE.equals(c.isEmployee))
		{
			for (final XProfessionnal p : professionals.stored(session).values())
			{
				if (fits(c, p.lastName, p.firstName, p.idPerson, p.isDeleted) && (c.isTreatingProfessional == null || c.isTreatingProfessional.booleanValue() == p.isProfTx))
				{
					found.add(p);
				}
			}
		}
		if (!Boolean.TRUE.equals(c.isProfessionnal) && !Boolean.TRUE.equals(c.isTreatingProfessional))
		{
			for (final XEmployee e : employees.stored(session).values())
			{
				if (fits(c, e.lastName, e.firstName, e.idPerson, e.isDeleted))
				{
					found.add(e);
				}
			}
		}
		return found;
	}

	private static boolean fits(final XSearchPersonProfileCriteria c, final String last, final String first, final Integer person, final Boolean deleted)
	{
		final String name = plain(last) + " " + plain(first);
		for (final String word : plain(c.text).split("\\s+"))
		{
			if (!name.contains(word))
			{
				return false;
			}
		}
		return (c.idPersons == null || c.idPersons.isEmpty() || c.idPersons.contains(person)) && (c.isDeleted == null || c.isDeleted.booleanValue() == Boolean.TRUE.equals(deleted));
	}
}
