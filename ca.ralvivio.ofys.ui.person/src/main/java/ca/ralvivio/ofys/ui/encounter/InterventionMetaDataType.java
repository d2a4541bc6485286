/*
 * Turns the positional arguments of an eform entry into an XIntervention made of a code string, a
 * note and an optional date in milliseconds. A non-blank code is resolved synchronously against
 * the CCI classification using the application's session. The record is then stamped with today's
 * entry date and flagged as coming from an eform. Any failure while reading the arguments or
 * resolving the code surfaces as a DataTransformationException.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.dataaccess.EncounterAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XIntervention;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.List;

public class InterventionMetaDataType extends IMetaDataType<XIntervention> {

	public InterventionMetaDataType( ) {
		super( 6 );
	}

	@Override
	protected XIntervention buildEncounterObject( final Object[] args ) throws MetaDataFactory.DataTransformationException {
		try {
			final String diagCode = (String) args[0];
			final String note = (String) args[1];
			// Only a third element supplies the date, so a two-element array is enough; numbers
			// arrive as Doubles holding milliseconds.
			final Double vaccDateL = args.length > 2 ? (Double) args[2] : null;

			XIntervention x = new XIntervention();
			// Look up the CCI code; stays null unless exactly one match is found
			XCode interCode = null;
			if ( StringUtils.isNotBlank( diagCode ) ) {
				ReturnObject ro = EncounterAccessorClient.getInstance().findCodeSync( Application.get().getGlobalInstances().getSession(), diagCode, XCodeClassification.CCI.id );
				if ( ro.getStatus().isOkToProceed() ) {
					if ( ro.getObj() instanceof List<?> ) {
						List<?> li = (List<?>) ro.getObj();
						// Zero or several matches leave the code null instead of picking one; a
						// partial code that matches three entries yields no code.
						if ( li.size() == 1 ) {
							if ( li.get( 0 ) instanceof XCode ) {
								interCode = (XCode) li.get( 0 );
							}
						}
					}
				}
			}
			// longValue drops any fractional milliseconds before the value is read as a local-time
			// date.
			x.setDate( vaccDateL == null ? null : LocalDate.fromTimeInMillisLOCAL( vaccDateL.longValue() ) );
			x.setInterventionCode( interCode );
			x.setNote( note );
			// The entry date is stored here as today's date in UTC milliseconds, not as a
			// LocalDate.
			x.setEntryDate( LocalDate.today().toTimeInMillisUTC() );
			x.setIsFromEform( true );
			x.setTag();
			return x;
		} catch ( Exception e ) {
			throw new MetaDataFactory.DataTransformationException( "Type labo avec " + args, e );
		}

	}

	/**
	 * Each call returns a new object rather than this one.
	 */
	public IMetaDataType<XIntervention> getNewInstance( ) {
		return new InterventionMetaDataType();
	}

}
