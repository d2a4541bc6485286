/*
 * Builds a new body temperature reading from a form's argument array: the temperature, a numeric
 * type code and the measure time, then an optional note at index 3.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBodyTemperature;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBodyTemperatureType;
import ca.ralvivio.util1.date.LocalDate;

public class BodyTemperatureMetaDataType extends IMetaDataType<XBodyTemperature> {

	public BodyTemperatureMetaDataType() {
		super(10);
	}

	@Override
	protected XBodyTemperature buildEncounterObject(Object[] args) throws MetaDataFactory.DataTransformationException {
		try {
			Double bodyTemperature = (Double) args[0];
			// Unlike the time, the type code has no null check, so a null here throws when it is
			// converted and surfaces as the wrapped transformation exception.
			Double bodyTemperatureType = (Double) args[1];
			Double timeVitalSign = (Double) args[2];

			String note = null;
			if (args.length > 3) {
				note = (String) args[3];
			}

			XBodyTemperature x = new XBodyTemperature();
			// The temperature is stored as given with its decimals kept, while the time is
			// truncated to a long.
			x.setBodyTemperature(bodyTemperature);
			x.setBodyTemperatureType(XBodyTemperatureType.from(bodyTemperatureType.intValue()));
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

	public IMetaDataType<XBodyTemperature> getNewInstance() {
		return new BodyTemperatureMetaDataType();
	}

}
