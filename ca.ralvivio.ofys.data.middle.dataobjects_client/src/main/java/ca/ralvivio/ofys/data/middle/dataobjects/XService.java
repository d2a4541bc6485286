/*
 * Describes a service by id, code and description, editable through the base data-object type and
 * searchable by its code. Identity rests on the id once one is set; before that, equals and
 * hashCode fall back to the base class.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ISearchTextObject;

public class XService extends EditableDataObject implements ISearchTextObject
{

	private static final long serialVersionUID = -1974067715177444143L;

	public Integer id;

	public String code;

	public String description;

	@Override
	public void initialize() {
	}

	@Override
	public Integer getId() {

		return id;
	}

	@Override
	public void setId(final Integer id) {
		this.id = id;
	}

	public String getCode() {

		return code;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public String getDescription() {

		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean equals = false;
		if (obj instanceof XService) {
			if (getId() == null) {
				equals = super.equals(obj);
			} else {
				// Two services with the same id are equal whatever their code or description,
				// since both hash the same string, for example "XService12" for id 12.
				equals = hashCode() == obj.hashCode();
			}
		}

		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getId() == null) {
			hashCode = super.hashCode();
		} else {
			hashCode = (("XService" + getId().hashCode()).hashCode());
		}
		return hashCode;
	}

	@Override
	public String toString() {

		return getCode() + " - " + getDescription();
	}

	@Override
	public XService clone() {

		final XService c = (XService) super.clone();
		c.code = code;
		c.description = description;
		c.id = id;
		return c;
	}

	@Override
	public String getSearchText() {

		return getCode();
	}

}
