/*
 * Builds an XPrevent from eform arguments: type code, note, prevention date and action type are
 * required, followed by an optional suggestion level in fifth position. Numeric codes arrive as
 * Doubles and are truncated to ints before being mapped to their enums. The entry date is today's
 * LocalDate.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPrevent;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPreventActionType;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPreventSuggestionLevel;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPreventType;
import ca.ralvivio.util1.date.LocalDate;

public class PreventMetaDataType extends IMetaDataType<XPrevent> {

	public PreventMetaDataType( ) {
		super( 6 );
	}

	@Override
	protected XPrevent buildEncounterObject( final Object[] args ) throws MetaDataFactory.DataTransformationException {
		try {
			final Double type = (Double) args[0];
			final String note = (String) args[1];
			// The prevention date is required; a null value fails at longValue and is wrapped
			// below.
			final Double preventDateL = (Double) args[2];
			final Double actionType = (Double) args[3];
			Double sugLevel = null;
			if ( args.length > 4 ) {
				sugLevel = (Double) args[4];
			}

			XPrevent x = new XPrevent();
			// A null type fails at intValue, so the first argument must be a number.
			x.setType( XPreventType.from( type.intValue() ) );
			x.setNote( note );
			x.setDatePrevent( LocalDate.fromTimeInMillisLOCAL( preventDateL.longValue() ) );
			// A missing level, or one whose code maps to nothing, falls back to INFO; for a valid
			// code, from is called twice with the same value.
			x.setSuggestionLevel( sugLevel == null ? XPreventSuggestionLevel.INFO : XPreventSuggestionLevel.from( sugLevel.intValue() ) == null ? XPreventSuggestionLevel.INFO : XPreventSuggestionLevel.from( sugLevel.intValue() ) );
			x.setActionType( XPreventActionType.from( actionType.intValue() ) );

			x.setEntryDate( LocalDate.today() );
			x.setIsFromEform( true );
			x.setTag();
			return x;
		} catch ( Exception e ) {
			throw new MetaDataFactory.DataTransformationException( "Type labo avec " + args, e );
		}

	}

	public IMetaDataType<XPrevent> getNewInstance( ) {
		return new PreventMetaDataType();
	}

}
