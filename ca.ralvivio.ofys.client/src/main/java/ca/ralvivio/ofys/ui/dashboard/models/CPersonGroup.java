/*
 * Group of persons used by the client. init resolves each member id into a CBaseUser through the
 * person plugin controller and flags useAppt from the member's professional record when one
 * exists. It also builds a display string of member names. x reduces the members back to a set of
 * idPerson values.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CPersonGroup
	extends
		CEditableDataObject
{
	private static final long		serialVersionUID	= 1L;

	public String					className			= CPersonGroup.class.getSimpleName();

	public Integer					id;
	public String					name;
	public Boolean					isDeleted;
	public ArrayList<CBaseUser>		persons;
	/**
	 * Starts empty and init appends each member as "name; ", so members A and B give "A; B; ".
	 */
	public String					personsNames		= "";

	public CPersonGroup()
	{
		super();
	}

	public CPersonGroup(XPersonGroup group)
	{
		init(group);
	}

	private void init(XPersonGroup group)
	{
		super.init(group);

		this.id = group.getId();
		this.name = group.getName();
		this.isDeleted = group.getIsDeleted();
		// When the record has no member list, persons stays null and no names are appended.
		if (group.getPersons() != null)
		{
			this.persons = new ArrayList<>();
			for (final Integer p : group.getPersons())
			{
				final CBaseUser np = new CBaseUser(Application.get().getPersonPluginController().getUserByIdPerson(p));
				// The member is looked up a second time as a professional; useAppt is only set
				// when that lookup returns a record.
				final XBaseProfessionnal prof = Application.get().getPersonPluginController().getBaseProfessionnalByIdPerson(p, false, false);
				if (prof != null)
				{
					np.useAppt = prof.useAppointment;
				}
				this.personsNames += np.personName + "; ";
				this.persons.add(np);
			}
		}
	}

	public static CPersonGroup c(final XPersonGroup x)
	{
		return x == null ? null : new CPersonGroup(x);
	}

	public XPersonGroup x()
	{
		final XPersonGroup x = new XPersonGroup();
		super.x(x);

		x.setId(this.id);
		x.setName(this.name);
		x.setIsDeleted(this.isDeleted);
		// A null persons list leaves the record's persons unset.
		if (this.persons != null)
		{
			// A HashSet, so duplicate person ids collapse and member order is not kept.
			final Set<Integer> userPersons = new HashSet<>();
			for (final CBaseUser u : this.persons)
			{
				userPersons.add(u.idPerson);
			}
			x.setPersons(userPersons);
		}

		return x;
	}

	@Override
	public <T> CEditableDataObject convertc(T type)
	{
		// Class.cast throws ClassCastException for anything other than an XPersonGroup.
		final XPersonGroup x = XPersonGroup.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XPersonGroup convertx()
	{
		return x();
	}
}
