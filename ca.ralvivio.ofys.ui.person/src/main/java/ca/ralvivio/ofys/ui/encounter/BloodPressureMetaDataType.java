/*
 * Builds a new blood pressure reading from a form's argument array: diastolic, systolic, pulse and
 * the measure time at indexes 0 to 3, then an optional note at index 4.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBloodPressure;
import ca.ralvivio.util1.date.LocalDate;

public class BloodPressureMetaDataType extends IMetaDataType<XBloodPressure> {

	public BloodPressureMetaDataType() {
		super(9);
	}

	@Override
	protected XBloodPressure buildEncounterObject(Object[] args) throws MetaDataFactory.DataTransformationException {
		try {
			// The first four slots are required, and an array shorter than four throws and is
			// wrapped below, but a null inside a slot is allowed and stays null.
			Double diastolic = (Double) args[0];
			Double systolic = (Double) args[1];
			Double pulse = (Double) args[2];
			Double timeVitalSign = (Double) args[3];

			String note = null;
			if (args.length > 4) {
				note = (String) args[4];
			}

			XBloodPressure x = new XBloodPressure();
			// Values are truncated to whole numbers, so 80.6 is stored as 80.
			x.setDiastolic(diastolic == null ? null : diastolic.intValue());
			x.setSystolic(systolic == null ? null : systolic.intValue());
			x.setPulse(pulse == null ? null : pulse.intValue());
			x.setTimeVitalSign(timeVitalSign == null ? null : timeVitalSign.longValue());

			x.setNote(note);

			x.setEntryDatetime(LocalDate.today().toTimeInMillisUTC());
			x.setIsFromEform(true);

			x.setTag();

			return x;
		} catch (Exception e) {
			throw new MetaDataFactory.DataTransformationException("Type labo avec " + args, e);

		}
	}

	public IMetaDataType<XBloodPressure> getNewInstance() {
		return new BloodPressureMetaDataType();
	}

}
