/*
 * Turns eform arguments into an XRappel with a required note, an optional resolved flag and an
 * optional recall date in milliseconds. The resolved flag becomes a status set that holds REGLE
 * when true and is empty otherwise. The record is stamped with today's entry date and flagged as
 * coming from an eform.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XRappel;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XRappelResolvedStatus;
import ca.ralvivio.util1.date.LocalDate;

import java.util.EnumSet;

public class RappelMetaDataType extends IMetaDataType<XRappel> {

	public RappelMetaDataType( ) {
		super( 15 );
	}

	@Override
	protected XRappel buildEncounterObject( final Object[] args ) throws MetaDataFactory.DataTransformationException {
		try {
			final String note = (String) args[0];
			Boolean isResolve = null;
			Double recallDateL = null;
			if ( args.length > 1 ) {
				isResolve = (Boolean) args[1];
			}

			if ( args.length > 2 ) {
				recallDateL = (Double) args[2];
			}

			XRappel x = new XRappel();
			x.setNote( note );
			// Without a third argument the recall date stays null; it does not default to today.
			x.setDateRappel( recallDateL == null ? null : LocalDate.fromTimeInMillisLOCAL( recallDateL.longValue() ) );
			// Boolean.TRUE.equals accepts a null flag, so an absent flag and a false flag both
			// give an empty set.
			x.setResolvedStatus( Boolean.TRUE.equals( isResolve ) ? EnumSet.of( XRappelResolvedStatus.REGLE ) : EnumSet.noneOf( XRappelResolvedStatus.class ) );

			x.setEntryDate( LocalDate.today() );
			x.setIsFromEform( true );
			x.setTag();
			return x;
		} catch ( Exception e ) {
			throw new MetaDataFactory.DataTransformationException( "Type labo avec " + args, e );
		}
	}

	public IMetaDataType<XRappel> getNewInstance( ) {
		return new RappelMetaDataType();
	}
}
