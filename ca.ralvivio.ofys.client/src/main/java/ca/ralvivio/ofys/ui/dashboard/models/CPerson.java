/*
 * Abstract client model holding the fields shared by every kind of person, filled from an XPerson
 * by init and written back by x(res). On the way in, the birth date becomes a hyphen string and a
 * display age is computed from it. The user is wrapped in a CUser, and contacts, addresses and
 * sites are wrapped in CEditableDataObjectList. Contacts and addresses are also sorted by
 * importance, then by id. On the way out, x fills a record supplied by the caller, which lets
 * subclasses pass their own XPerson subtype, and converts each list back through
 * CEditableDataObjectList.x.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XCitizenship;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.Age;
import ca.ralvivio.ofys.util.Comparators;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class CPerson
	extends
		CEditableDataObject
{

	public CPerson()
	{
		super();
	}

	public CPerson(XPerson person)
	{
		init(person);
	}

	protected void init(XPerson person)
	{
		super.init(person);

		// getClass is used instead of a constant, so className reports the concrete subclass name.
		this.className = this.getClass().getSimpleName();
		this.user = null == person.user ? null : new CUser(person.user);
		this.isUser = person.isUser;
		this.lastName = person.lastName;
		this.searchLastName = person.searchLastName;
		this.midInitial = person.midInitial;
		this.firstName = person.firstName;
		this.searchFirstName = person.searchFirstName;
		this.gender = person.gender;
		this.race = person.getRace();
		this.languageCode = person.getLanguageCode();
		this.maritalStatus = person.getMaritalStatus();
		// Stored as a hyphen string, the format that java.sql.Date.valueOf in x parses back.
		this.birthDate = person.birthDate == null ? null : person.birthDate.formatHyphen();
		this.note = person.note;
		this.title = person.title;
		this.isDeleted = person.isDeleted;
		this.idPerson = person.idPerson;
		this.age = person.getAge();
		// oAge and ageStr are only set when a birth date exists; otherwise they keep their
		// previous values.
		if (person.birthDate != null)
		{
			final LocalDate now = LocalDate.today();
			this.oAge = new Age(person.getBirthDate(), now);
			this.ageStr = oAge.toStringNice();
		}

		// Citizenship is cloned in both directions, while decorators is passed by reference.
		this.citizenship = person.citizenship == null ? null : person.citizenship.clone();
		this.decorators = person.decorators;

		// A null or empty source list leaves the model list null, never empty.
		if (person.lstContactInformation == null || person.lstContactInformation.isEmpty())
		{
			this.lstContactInformation = null;
		}
		else
		{
			this.lstContactInformation = new CEditableDataObjectList<>(person.lstContactInformation, CContactInformation.class);
			Collections.sort(this.lstContactInformation, new Comparator<CContactInformation>()
			{

				@Override
				public int compare(CContactInformation o1, CContactInformation o2)
				{
					// Example: importances null, 1 and 0 sort as null, 0, 1; equal importances
					// fall back to ascending id with nulls first.
					int i = Comparators.compareAscNullsFirst(o1.importance, o2.importance);
					if (i == 0)
					{
						i = Comparators.compareAscNullsFirst(o1.id, o2.id);
					}
					return i;
				}
			});
		}

		if (person.lstAddress == null || person.lstAddress.isEmpty())
		{
			this.lstAddress = null;
		}
		else
		{
			this.lstAddress = new CEditableDataObjectList<>(person.lstAddress, CAddress.class);
			Collections.sort(this.lstAddress, new Comparator<CAddress>()
			{

				@Override
				public int compare(CAddress o1, CAddress o2)
				{
					int i = Comparators.compareAscNullsFirst(o1.importance, o2.importance);
					if (i == 0)
					{
						i = Comparators.compareAscNullsFirst(o1.id, o2.id);
					}
					return i;
				}
			});
		}

		// Sites are wrapped but not sorted, so they keep the source order.
		this.lstSites = person.lstSites == null || person.lstSites.isEmpty() ? null : new CEditableDataObjectList<>(person.lstSites, CPersonSite.class);
	}

	/**
	 * Does not create the record; the caller passes an XPerson (or subtype) and gets the same
	 * object back after it is filled.
	 */
	public XPerson x(XPerson res)
	{
		super.x(res);

		res.user = user == null ? null : user.x();
		res.isUser = isUser;
		res.lastName = lastName;
		res.searchLastName = searchLastName;
		res.midInitial = midInitial;
		res.firstName = firstName;
		res.searchFirstName = searchFirstName;
		res.gender = gender;
		res.race = race;
		// A null language code becomes -1 in the record.
		res.languageCode = languageCode == null ? -1 : languageCode;
		res.maritalStatus = maritalStatus;

		// Date.valueOf accepts only yyyy-[m]m-[d]d text and throws IllegalArgumentException
		// otherwise; a null or empty string leaves res.birthDate untouched.
		if (!("".equals(this.birthDate)) && this.birthDate != null)
		{
			res.birthDate = Utils.dateToLocalDate(Date.valueOf(this.birthDate));
		}

		res.note = note;
		res.title = title;
		res.isDeleted = isDeleted;
		res.idPerson = MiscUtil.fromInt(idPerson);
		// oAge and ageStr are not copied back; only the stored age short is.
		res.age = age;

		res.citizenship = this.citizenship != null ? this.citizenship.clone() : null;
		res.decorators = this.decorators;

		// Each list goes back through CEditableDataObjectList.x, so the sort order from init is
		// what the record receives.
		res.lstContactInformation = CEditableDataObjectList.x(this.lstContactInformation);
		res.lstAddress = CEditableDataObjectList.x(this.lstAddress);

		res.lstSites = CEditableDataObjectList.x(this.lstSites);

		return res;
	}

	private static final long	serialVersionUID	= 1L;
	public String				className;
	public CUser				user;
	public Boolean				isUser;
	public String				lastName;
	public String				searchLastName;
	public String				midInitial;
	public String				firstName;
	public String				searchFirstName;
	public String				gender;
	public Short				race;
	public Short				languageCode;
	public Short				maritalStatus;
	public String				birthDate;
	public String				note;
	public String				title;
	public Boolean				isDeleted;
	public Integer				idPerson;
	public Short				age;
	// these two are local for display
	public Age					oAge;
	public String				ageStr;

	public XCitizenship			citizenship;
	public XImageDecorator		decorators;

	public ArrayList<CContactInformation>	lstContactInformation;
	public ArrayList<CAddress>				lstAddress;
	public ArrayList<CPersonSite>			lstSites;

}
