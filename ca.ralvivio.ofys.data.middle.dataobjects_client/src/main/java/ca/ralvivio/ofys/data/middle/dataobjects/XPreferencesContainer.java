/*
 * Bundles user, client and local preference objects and a list of deactivated station identifiers
 * into one editable record that Kryo can write and read. write and read handle the fields in the
 * same fixed order: three nullable child objects, a short count, the station strings, then the
 * parent's state. Because of that shared order, the two methods must change together. Dirty state,
 * tags, cloning and validation are passed down to whichever child objects are present. The id is
 * fixed at 0, so any two containers share one hash code and compare equal.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class XPreferencesContainer extends EditableDataObject
		implements KryoSerializable
{
	/**
	 * SerialID
	 */
	private static final long	serialVersionUID	= 1L;

	public XUserPreferences userPreferences;
	public XClientPreferences clientPreferences;
	public XLocalPreferencesContainer localPreferences;
	/**
	 * Starts as an empty array so write can take its length before any setter runs; read replaces
	 * it with an array sized from the stored count.
	 */
	public String[] deactivatedStations = new String[0];
	@Override
	public void write(Kryo kryo, Output out) {
		kryo.writeObjectOrNull(out, this.userPreferences, XUserPreferences.class);
		kryo.writeObjectOrNull(out, this.clientPreferences, XClientPreferences.class);
		kryo.writeObjectOrNull(out, this.localPreferences, XLocalPreferencesContainer.class);
		out.writeShort(this.deactivatedStations.length);
		for (int i = 0; i < this.deactivatedStations.length; i++) {
			out.writeString(MiscUtil.fromString(this.deactivatedStations[i]));
		}
		super.write(kryo, out);
	}
	@Override
	public void read(Kryo kryo, Input in) {
		// initialize runs first so the object is marked new before the stored fields and the
		// parent's state are read over it.
		this.initialize();
		this.userPreferences = kryo.readObjectOrNull(in, XUserPreferences.class);
		this.clientPreferences = kryo.readObjectOrNull(in, XClientPreferences.class);
		this.localPreferences = kryo.readObjectOrNull(in, XLocalPreferencesContainer.class);
		// This count must match the short written by write; for example a stored 2 gives a
		// two-slot array filled by the next two strings.
		short stationCount = in.readShort();
		this.deactivatedStations = new String[stationCount];
		for (short i = 0; i < stationCount; i++) {
			this.deactivatedStations[i] = MiscUtil.toString(in.readString());
		}
		super.read(kryo, in);
	}
	
	@Override
	public void initialize()
	{
		this.setNew();
	}

	@Override
	public boolean isDirty()
	{
	    // The container counts as dirty when its own flag is set or any present child reports
	    // changes; the station array is tracked only through setDeactivatedStations.
	    boolean dirty = super.isDirty()
		                || (this.userPreferences != null && this.userPreferences.isDirty())
		                || (this.clientPreferences != null && this.clientPreferences.isDirty())
		                || (this.localPreferences != null && this.localPreferences.isDirty());
		return dirty;
	}

	@Override
	public Integer getId()
	{
		// The id is always 0, so hashCode takes its id branch and yields the hash of
		// "XPreferencesContainer0".
		return 0;
	}

	@Override
	public void setId(Integer id)
	{
		// The argument is not stored; the call only marks the object as updated.
		this.setUpdated();
	}

	public XUserPreferences getUserPreferences()
	{
		return this.userPreferences;
	}

	public void setUserPreferences(XUserPreferences userPreferences)
	{
		this.userPreferences = userPreferences;
		this.setUpdated();
	}

	public XClientPreferences getClientPreferences()
	{
		return this.clientPreferences;
	}

	public void setClientPreferences(XClientPreferences clientPreferences)
	{
		this.clientPreferences = clientPreferences;
		this.setUpdated();
	}

	public XLocalPreferencesContainer getLocalPreferences()
	{
		return this.localPreferences;
	}

	public void setLocalPreferences(XLocalPreferencesContainer storePreferences)
	{
		this.localPreferences = storePreferences;
		this.setUpdated();
	}

	public String[] getDeactivatedStations()
	{
		return this.deactivatedStations;
	}

	public void setDeactivatedStations(String[] deactivatedStations)
	{
		this.deactivatedStations = deactivatedStations;
		this.setUpdated();
	}

	@Override
	public void setTag(Integer tag)
	{
		// The tag is copied onto each present child so the container and its parts carry the same
		// tag.
		super.setTag(tag);
		if (this.clientPreferences != null)
		{
			this.clientPreferences.setTag(tag);
		}
		if (this.userPreferences != null)
		{
			this.userPreferences.setTag(tag);
		}
		if (this.localPreferences != null)
		{
			this.localPreferences.setTag(tag);
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;
		if (obj instanceof XPreferencesContainer)
		{
			if (this.getId() == null)
			{
				equals = super.equals(obj);
			}
			else
			{
				// Since getId is never null here, this compares hash codes, which are the same for
				// every container.
				equals = this.hashCode() == obj.hashCode();
			}

		}

		return equals;
	}

	@Override
	public int hashCode()
	{
		int hashCode = 0;
		if (this.getId() == null)
		{
			hashCode = super.hashCode();
		}
		else
		{
			hashCode = ("XPreferencesContainer" + this.getId().hashCode()).hashCode();
		}

		return hashCode;
	}

	@Override
	public XPreferencesContainer clone()
	{
		// After the parent's clone, the station array gets a fresh copy so edits to one
		// container's array don't show in the other; the strings are shared, which is harmless
		// since they are immutable. Each present child is cloned separately.
		XPreferencesContainer c = (XPreferencesContainer) super.clone();
        if (this.deactivatedStations != null)
        {
			c.deactivatedStations = new String[this.deactivatedStations.length];
			for (int i = 0; i < this.deactivatedStations.length; i++)
			{
				c.deactivatedStations[i] = this.deactivatedStations[i];
			}

        }

        if(this.userPreferences != null)
        {
        	c.userPreferences = this.userPreferences.clone();
        }
        
        if(this.clientPreferences != null)
        {
        	c.clientPreferences = this.clientPreferences.clone();
        }
        
        if(this.localPreferences != null)
        {
        	c.localPreferences = this.localPreferences.clone();
        }
        
		return c;
	}

	@Override
	public String toString()
	{
		// Returns a localized label that is the same for every instance, not any field values.
		return Messages.getString("PREFERENCES");
	}

	@Override
	public IStatus valid()
	{
		// Collects the parent's result and, when present, the client preferences' result; user and
		// local preferences are not validated here.
		MultiStatus status = new MultiStatus();
		status.add(super.valid());
		if(this.clientPreferences != null)
		{
			status.add(this.clientPreferences.valid());
		}
		return status;
	}
}
