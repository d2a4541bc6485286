/*
 * Mirrors a person transfer object as an editable client model: init() copies the person fields
 * and wraps the site list, and xbase() writes the fields back into a supplied or new transfer
 * object. Subclass models reuse both methods, so the shared person fields are handled in one
 * place.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;

public class CBasePerson {
	public String className = CBasePerson.class.getSimpleName();

	public Integer id;
	public Integer idPerson;
	public String str;
	public String lastName;
	public String midInitial;
	public String firstName;
	public String gender;
	public String birthDate;
	public Short age;
	public Short race;
	public String title;
	public boolean isDeleted;
	public CEditableDataObjectList<CPersonSite> sites;

	public CBasePerson(XBasePerson person) {
		init(person);
	}

	public void init(XBasePerson person) {
		// A null person leaves all fields at their defaults, so the constructor also accepts null.
		if (person == null) {
			return;
		}
		this.id = person.id;
		this.idPerson = person.idPerson;
		this.str = person.str;
		this.lastName = person.lastName;
		this.midInitial = person.midInitial;
		this.firstName = person.firstName;
		this.gender = person.gender;
		// Birth date is held as a hyphen-formatted string; xbase() parses it back with
		// Utils.strToLocalDate.
		this.birthDate = (null == person.birthDate ? null : person.birthDate.formatHyphen());
		this.age = person.age;
		this.race = person.race;
		this.title = person.title;
		this.isDeleted = person.isDeleted;
		this.sites = new CEditableDataObjectList<>(person.sites, CPersonSite.class);
	}
	public static CBasePerson c(XBasePerson x) {
		return x == null ? null : new CBasePerson(x);
	}

	public XBasePerson xbase(XBasePerson person) {
		if (person == null) {
			person = new XBasePerson();
		}
		person.id = this.id;
		person.idPerson = this.idPerson;
		person.str = this.str;
		person.lastName = this.lastName;
		person.midInitial = this.midInitial;
		person.firstName = this.firstName;
		person.gender = this.gender;
		person.setBirthDate(Utils.strToLocalDate(this.birthDate));
		person.age = this.age;
		person.race = this.race;
		person.title = this.title;
		person.isDeleted = this.isDeleted;
		// Sites are only replaced when the model has them; with null sites the target keeps its
		// existing list.
		if (this.sites != null) {
			EditableDataObjectList<XPersonSite> sites = new EditableDataObjectList<>();
			for(CPersonSite site : this.sites) {
				sites.add(site.x());
			}
			person.setSites(sites);
		}
		return person;
	}

}
