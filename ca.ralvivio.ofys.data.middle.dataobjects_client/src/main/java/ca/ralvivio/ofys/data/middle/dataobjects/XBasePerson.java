/*
 * A person data object carrying name parts, gender, birth date, age, race, title, display text,
 * decorators, a deleted flag and a list of site links, and building display names from them. It is
 * filled by the copy constructor from any IPerson or reset by initialize. Once the id is set, both
 * equals and hashCode turn on it. There are two copy paths: clone starts from Object.clone and
 * then clones decorators and sites, while copyTo overwrites chosen fields of an existing target.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.site.SiteAddedAs;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.util.List;

public class XBasePerson implements IPerson {

    private static final long serialVersionUID = 1L;

    public Integer id;

    public Integer idPerson;

    public String str;

    /**
     * Kryo's FieldSerializer treats this field and firstName as never null, so both must hold a
     * value, such as the empty string initialize sets, before an instance is serialized.
     */
    @FieldSerializer.NotNull
    public String lastName;

    public String midInitial;

    @FieldSerializer.NotNull
    public String firstName;

    public String gender;

    public LocalDate birthDate;

    public Short age;

    public Short race;

    public String title;

    public XImageDecorator decorators;

    /**
     * Primitive, so the copy constructor maps a null source value to false and getIsDeleted never
     * returns null. setIsDeleted unboxes its argument, so passing null throws
     * NullPointerException.
     */
    public boolean isDeleted;

    /**
     * getSites and getLstSites both return this same list, not a copy.
     */
    public EditableDataObjectList<XPersonSite> sites;

    public XBasePerson() {
        super();
    }

    /**
     * Copies person fields but not id or sites, so the new object hashes by identity until its id
     * is set; str takes the source's formatted name.
     */
    public XBasePerson(IPerson person) {
        idPerson = person.getIdPerson();
        age = person.getAge();
        title = person.getTitle();
        birthDate = person.getBirthDate();
        gender = person.getGender();
        firstName = person.getFirstName();
        lastName = person.getLastName();
        midInitial = person.getMidInitial();
        str = person.getName();
        decorators = person.getDecorators();
        race = person.getRace();
        isDeleted = Boolean.TRUE.equals(person.getIsDeleted());
    }

    /**
     * Resets the name and text fields to empty strings rather than null, which keeps the two
     * non-null name fields serializable. The gender value "I" is the one getNameBirthdateSex
     * leaves out.
     */
    public void initialize() {
        birthDate = null;
        age = null;
        firstName = "";
        lastName = "";
        gender = "I";
        midInitial = "";
        title = "";
        str = "";
        decorators = XImageDecorator.NULL_DECORATORS;
    }

    @Override
    public String getFirstAndLastName() {

        final String first = getFirstName();
        final String last = getLastName();

        // Order here is first then last, separated by a space; getName uses the reverse order with
        // ", " between the parts.
        final JoinList list = new JoinList(" ", 2);
        list.setAllowBlank(false);
        list.setTrim(true);
        list.add(first);
        list.add(last);

        return list.toString();
    }

    @Override
    public Integer getIdPerson() {
        return idPerson;
    }

    public void setIdPerson(Integer idPerson) {
        this.idPerson = idPerson;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String getMidInitial() {
        return midInitial;
    }

    public void setMidInitial(String midInitial) {
        this.midInitial = midInitial;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public LocalDate getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(LocalDate birthDate) {
        this.birthDate = birthDate;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return str;
    }

    public void setText(String text) {
        str = text;
    }

    /**
     * Get the formatted name of the person for display purpose, as "last name, first name".
     */
    @Override
    public String getName() {

        final String last = getLastName();
        final String first = getFirstName();

        // Join the different parts
        final JoinList list = new JoinList(", ", 2);
        list.setAllowBlank(false);
        list.setTrim(true);
        list.add(last);
        list.add(first);

        return list.toString();

    }

    @Override
    public String getNameBirthdateSex() {
        // Appends, after the name, a space and the birth date in FormatDateProvider's format when
        // there is one. It then adds the gender in parentheses unless it is blank or "I": gender
        // "F" ends the text with " (F)".
        final StringBuilder b = new StringBuilder(30);
        b.append(getName());
        final LocalDate dob = getBirthDate();
        if (dob != null) {
            b.append(' ');
            b.append(LocalDateFormat.format(dob, FormatDateProvider.getFormatDate().toString()));
        }
        final String sex = getGender();
        if (!StringUtils.isBlank(sex) && !"I".equals(sex)) {
            b.append(' ').append('(').append(sex).append(')');
        }
        return b.toString();
    }

    @Override
    public XImageDecorator getDecorators() {
        return decorators;
    }

    public void setDecorators(XImageDecorator decorators) {
        this.decorators = decorators;
    }

    @Override
    public Short getAge() {
        return age;
    }

    public void setAge(Short age) {
        this.age = age;
    }

    @Override
    public XBasePerson clone() {
        try {
            // Object.clone gives a shallow copy, id included. Decorators and sites are then cloned
            // so the copy does not share them with this object.
            XBasePerson c = (XBasePerson) super.clone();
            c.decorators = this.decorators == null ? null : this.decorators.clone();
            c.sites = this.sites == null ? null : this.sites.deepClone();
            return c;
        } catch (CloneNotSupportedException e) {
            // The checked CloneNotSupportedException is rethrown as an unchecked InternalError, so
            // callers of clone need no handler.
            throw new InternalError(e.getMessage());
        }
    }

    @Deprecated
    public void copyTo(XBasePerson c) {
        // Copies onto an existing target but leaves its id and race alone. Decorators are shared
        // by reference, while sites are deep-cloned so the two objects hold separate lists.
        c.idPerson = idPerson;
        c.str = str;
        c.lastName = lastName;
        c.midInitial = midInitial;
        c.firstName = firstName;
        c.gender = gender;
        c.birthDate = birthDate;
        c.title = title;
        c.decorators = decorators;
        c.age = age;
        c.sites = this.sites == null ? null : this.sites.deepClone();
        c.isDeleted = isDeleted;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof XBasePerson) {
            // Only XBasePerson instances, subclasses included, can be equal. With a null id this
            // falls back to Object identity; otherwise the id-based hash codes are compared.
            if (getId() == null) {
                equals = super.equals(obj);
            } else {
                equals = hashCode() == obj.hashCode();
            }
        }
        return equals;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        if (getId() == null) {
            hashCode = super.hashCode();
        } else {
            // Id 7 hashes the string "XPerson7". The hash depends only on the id, so changing the
            // id of an object already in a hash set or map moves it to another bucket.
            hashCode = ("XPerson" + getId().hashCode()).hashCode();
        }
        return hashCode;
    }

    @Override
    public Short getRace() {
        return race;
    }

    public void setRace(Short race) {
        this.race = race;
    }

    public List<XPersonSite> getSites() {
        return sites;
    }

    public boolean isAssociatedWithSite(XSite site) {
        // A null or id-less site, or a missing or empty site list, gives false without scanning.
        if (site == null || site.getId() == null || sites == null || sites.isEmpty()) {
            return false;
        }
        for (XPersonSite ps : sites) {
            if (ps == null) {
                continue;
            }
            // Only links added as a work site count, and a link to the same site added any other
            // way is ignored. Null links and links with a null site id are skipped.
            if (ps.getAddedAs() == SiteAddedAs.WORK_SITE) {
                if (ps.getIdSite() != null && ps.getIdSite().equals(site.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSites(EditableDataObjectList<XPersonSite> sites) {
        this.sites = sites;
    }

    @Override
    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public IEditableDataObjectList<XPersonSite> getLstSites() {
        return sites;
    }

}
