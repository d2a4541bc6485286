/*
 * Holds a named, editable group of prescriptions with an optional id. Identity follows the id once
 * it is set: hashCode derives from the id and equals compares hash codes, while a group without an
 * id falls back to the inherited identity.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.HashSet;
import java.util.Set;

public final class XPrescriptionGroup extends EditableDataObject
{
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	/**
	 * Returned live by getPrescriptions, so callers add and remove members directly.
	 */
	private Set<XPrescription> prescriptions = new HashSet<>(5);

	@Deprecated
	@Override
	public void initialize()
	{
		// We don't need to initialize anything on entry construction.
	}

	@Override
	public Integer getId()
	{
		return this.id;
	}

	@Override
	public void setId(final Integer _id)
	{
		this.id = _id;
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;

		if (obj instanceof XPrescriptionGroup)
		{
			if (getId() == null)
			{
				equals = super.equals(obj);
			}
			else
			{
				// Two groups with the same id always have equal hash codes here, so they compare
				// equal.
				equals = (this.hashCode() == obj.hashCode());
			}
		}
		return equals;
	}

	@Override
	public int hashCode()
	{
		int hashCode = 0;

		if (getId() == null)
		{
			hashCode = super.hashCode();
		}
		else
		{
			// Changing the id changes this value, so set the id before storing the group in a
			// hash-based collection; for example, id 7 hashes the string "XDrugStrength7".
			hashCode = (("XDrugStrength" + getId().hashCode()).hashCode());
		}
		return hashCode;
	}

	@Override
	public XPrescriptionGroup clone()
	{
		XPrescriptionGroup c;

		c = (XPrescriptionGroup) super.clone();

		c.id = id;
		c.name = name;
		// The set is copied so that changes to the clone's membership leave this group's set
		// untouched, but the prescriptions themselves are shared.
		c.prescriptions = new HashSet<>(prescriptions);

		return c;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Set<XPrescription> getPrescriptions()
	{
		return prescriptions;
	}

	@Override
	public String toString()
	{
		return String.format("XPrescriptionGroup [id=%s, name=%s, prescriptions=%s]", id, name, prescriptions);
	}
}
