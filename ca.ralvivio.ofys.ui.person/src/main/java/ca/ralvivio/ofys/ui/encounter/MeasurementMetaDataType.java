/*
 * Converts eform arguments into an XMeasurement. Head circumference, height, waist and weight sit
 * in the first four positions and may be null, followed by an optional note and an optional
 * timestamp. Measurements are narrowed from Double to Float. When no timestamp is given, the entry
 * time falls back to today's date in UTC milliseconds.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;
import ca.ralvivio.util1.date.LocalDate;

public class MeasurementMetaDataType extends IMetaDataType<XMeasurement> {

	public MeasurementMetaDataType( ) {
		super( 12 );
	}

	@Override
	protected XMeasurement buildEncounterObject( final Object[] args ) throws MetaDataFactory.DataTransformationException {
		try {
			// All four positions must exist even when their values are null; an array shorter than
			// four fails and is wrapped below.
			final Double headCirc = (Double) args[0];
			final Double height = (Double) args[1];
			final Double waistMeasurement = (Double) args[2];
			final Double weight = (Double) args[3];
			String note = null;
			Double date = null;
			if ( args.length > 4 ) {
				note = (String) args[4];
			}
			if ( args.length > 5 ) {
				date = (Double) args[5];
			}
			XMeasurement x = new XMeasurement();
			// Narrowing to float may lose precision, so 72.35 is stored as the nearest float
			// value.
			x.setHeadCirc( headCirc == null ? null : Float.valueOf( headCirc.floatValue() ) );
			x.setHeight( height == null ? null : Float.valueOf( height.floatValue() ) );
			x.setWaistMeasurement( waistMeasurement == null ? null : Float.valueOf( waistMeasurement.floatValue() ) );
			x.setWeight( weight == null ? null : Float.valueOf( weight.floatValue() ) );
			x.setNote( note );
			// A supplied timestamp is only truncated to a long and is used as given, with no
			// local-time conversion.
			x.setEntryDatetime( date == null ? LocalDate.today().toTimeInMillisUTC() : date.longValue() );
			x.setIsFromEform( true );
			x.setTag();
			return x;
		} catch ( Exception e ) {
			throw new MetaDataFactory.DataTransformationException( "Type labo avec " + args, e );
		}

	}

	public IMetaDataType<XMeasurement> getNewInstance( ) {
		return new MeasurementMetaDataType();
	}

}
