/*
 * Choice criterion over the XPerson.Gender values, with INCONNU passed as the third argument. Each
 * gender is stored in XML by its id and read back through Gender.from.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.controls.EasyLabelProvider;

public class SexCriteria extends AbstractChoiceCriteria {

	public SexCriteria() {
		super(CID.SEX, new EasyLabelProvider<Object>(XPerson.Gender.values()), XPerson.Gender.INCONNU);
	}

	@Override
	protected String xmlValueOf(final Object e) {
		// Written as the gender's id field, which Gender.from must accept when the criteria are
		// read back.
		return ((XPerson.Gender) e).id;
	}

	@Override
	protected Object objectValueOf(final String xmlValue) {
		return XPerson.Gender.from(xmlValue);
	}

}
