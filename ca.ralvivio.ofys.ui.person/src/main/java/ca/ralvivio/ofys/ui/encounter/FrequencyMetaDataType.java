/*
 * Builds a respiration frequency reading from a form's argument array: the breathing rate and the
 * measure time at indexes 0 and 1, then an optional note.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XFrequency;
import ca.ralvivio.util1.date.LocalDate;

public class FrequencyMetaDataType extends IMetaDataType<XFrequency> {

	public FrequencyMetaDataType() {
		super(11);
	}

	@Override
	protected XFrequency buildEncounterObject(Object[] args) throws MetaDataFactory.DataTransformationException {
		try {
			Double respiration = (Double) args[0];
			Double timeVitalSign = (Double) args[1];

			String note = null;
			if (args.length > 2) {
				note = (String) args[2];
			}

			XFrequency x = new XFrequency();
			// Neither required value is null-checked, so a null in either slot throws and is
			// reported as the wrapped transformation exception.
			x.setRespiration(respiration.intValue());
			x.setTimeVitalSign(timeVitalSign.longValue());

			x.setNote(note);

			// The entry time is today's date converted to UTC milliseconds.
			x.setEntryDatetime(LocalDate.today().toTimeInMillisUTC());
			x.setIsFromEform(true);

			x.setTag();

			return x;
		} catch (Exception e) {
			throw new MetaDataFactory.DataTransformationException("Type labo avec " + args, e);

		}
	}

	public IMetaDataType<XFrequency> getNewInstance() {
		return new FrequencyMetaDataType();
	}

}
