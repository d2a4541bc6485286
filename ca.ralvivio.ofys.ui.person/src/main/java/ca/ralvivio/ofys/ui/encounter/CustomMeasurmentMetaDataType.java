/*
 * Builds a custom measurement from a form's argument array. The type code, type name and value are
 * required at indexes 0 to 2, and the unit, interval, note and flags are optional after them.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCustomMeasure;
import ca.ralvivio.util1.date.DateUtil;

public class CustomMeasurmentMetaDataType extends IMetaDataType<XCustomMeasure> {

	public CustomMeasurmentMetaDataType() {
		super(1);
	}

	@Override
	protected XCustomMeasure buildEncounterObject(Object[] args) throws MetaDataFactory.DataTransformationException {
		try {
			String code = (String) args[0];
			String name = (String) args[1];
			// The value is taken through toString, so either a number or a string works, but a
			// null here throws and is wrapped.
			String value = args[2].toString();
			String unit = null;
			String interval = null;
			String note = null;
			String flags = null;

			if (args.length > 3) {
				unit = (String) args[3];
			}
			if (args.length > 4) {
				interval = (String) args[4];
			}
			if (args.length > 5) {
				note = (String) args[5];
			}
			if (args.length > 6) {
				flags = (String) args[6];
			}

			final XCustomMeasure xcm = new XCustomMeasure();
			xcm.setTypeCode(code);
			xcm.setTypeName(name);
			xcm.setValue(value);
			xcm.setFlags(flags);
			xcm.setNote(note);
			xcm.setTypeInterval(interval);
			xcm.setTypeUnit(unit);
			// The entry time comes from the current UTC time at the moment of building.
			xcm.setEntryDatetime(DateUtil.nowUTC());
			xcm.setListenerEnabled(true);

			xcm.setIsFromEform(true);
			xcm.setTag();

			return xcm;
		} catch (Exception e) {
			throw new MetaDataFactory.DataTransformationException("Type labo avec " + args, e);

		}
	}

	public IMetaDataType<XCustomMeasure> getNewInstance() {
		return new CustomMeasurmentMetaDataType();
	}

}
