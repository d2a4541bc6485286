/*
 * Represents a named, deletable group of person ids with a unique id and an update number, as an
 * editable data object ordered by name. Setters for the name, deletion flag, members, uid and
 * update number mark the object updated, while setId stores the id without marking it. clone
 * carries every field into the copy and passes the member set through MiscUtil.clone.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;

import java.util.Set;
import java.util.UUID;

public final class XPersonGroup extends EditableDataObject implements Comparable<XPersonGroup>
{
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String name;
    private Boolean isDeleted;
    private Set<Integer> persons;
    private UUID uid;
    private Integer updateNumber;
    public Integer getId()
    {
        return this.id;
    }
    /**
     * Does not call setUpdated, unlike the other setters.
     */
    public void setId(final Integer id)
    {
        this.id = id;
    }
    public String getName()
    {
        return this.name;
    }
    public void setName(final String name)
    {
        this.name = name;
        this.setUpdated();
    }
    public Boolean getIsDeleted()
    {
        return this.isDeleted;
    }
    public void setIsDeleted(final Boolean isDeleted)
    {
        this.isDeleted = isDeleted;
        this.setUpdated();
    }
    public Set<Integer> getPersons()
    {
        return this.persons;
    }
    public void setPersons(final Set<Integer> persons)
    {
        this.persons = persons;
        this.setUpdated();
    }
    public UUID getUid()
    {
        return this.uid;
    }
    public void setUid(final UUID uid)
    {
        this.uid = uid;
        this.setUpdated();
    }
    public Integer getUpdateNumber()
    {
        return this.updateNumber;
    }
    public void setUpdateNumber(final Integer updateNumber)
    {
        this.updateNumber = updateNumber;
        this.setUpdated();
    }
    @Override
    public EditableDataObject clone()
    {
        // super.clone handles the base fields; id, name, flag, uid and update number are then
        // copied by reference, which is enough for these immutable types.
        final XPersonGroup c = (XPersonGroup) super.clone();
        c.id = this.id;
        c.name = this.name;
        c.isDeleted = this.isDeleted;
        c.persons = MiscUtil.clone(this.persons);
        c.uid = this.uid;
        c.updateNumber = this.updateNumber;
        return c;
    }
    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("XPersonGroup [id=");
        builder.append(this.id);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", isDeleted=");
        builder.append(this.isDeleted);
        builder.append(", persons=");
        builder.append(this.persons);
        // Includes the base class's modification status, tag and version so the printed text shows
        // the edit state as well.
        builder.append(", getModificationStatus()=");
        builder.append(this.getModificationStatus());
        builder.append(", getTag()=");
        builder.append(this.getTag());
        builder.append(", getVersion()=");
        builder.append(this.getVersion());
        builder.append("]");
        return builder.toString();
    }
    public int compareTo(final XPersonGroup o)
    {
        // Orders groups by name only; two groups with the same name compare as equal even when
        // their ids differ.
        return StringUtils.compareAscii(this.getName(), o.getName());
    }

    
}
