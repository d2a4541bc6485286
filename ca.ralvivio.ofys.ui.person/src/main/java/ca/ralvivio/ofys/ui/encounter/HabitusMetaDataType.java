/*
 * Builds a life habit entry from a form's argument array: a habit type code, then an optional
 * frequency code and note, stamped with today's entry date.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XLifeHabit;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XLifeHabitFrequency;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XLifeHabitType;
import ca.ralvivio.util1.date.LocalDate;

public class HabitusMetaDataType extends IMetaDataType<XLifeHabit> {

	public HabitusMetaDataType() {
		super(7);
	}

	@Override
	protected XLifeHabit buildEncounterObject(Object[] args) throws MetaDataFactory.DataTransformationException {
		try {
			Double type = (Double) args[0];
			// Frequency is optional here, so an array holding only the type still yields an entry.
			Double frequency = args.length > 1 ? (Double) args[1] : null;

			String note = null;
			if (args.length > 2) {
				note = (String) args[2];
			}

			XLifeHabit x = new XLifeHabit();
			// Codes arrive as Double and are truncated before the enum lookup, and a null code
			// leaves the field null.
			x.setType(type == null ? null : XLifeHabitType.from(type.intValue()));
			x.setFrequency(frequency == null ? null : XLifeHabitFrequency.from(frequency.intValue()));

			x.setNote(note);

			x.setEntryDate(LocalDate.today());
			x.setIsFromEform(true);

			x.setTag();

			return x;
		} catch (Exception e) {
			throw new MetaDataFactory.DataTransformationException("Type labo avec " + args, e);

		}
	}

	public IMetaDataType<XLifeHabit> getNewInstance() {
		return new HabitusMetaDataType();
	}

}
