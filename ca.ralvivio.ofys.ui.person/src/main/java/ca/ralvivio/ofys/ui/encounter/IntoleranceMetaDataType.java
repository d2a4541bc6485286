/*
 * Builds an XAllergy of type INTOLERANCE from eform arguments. Only the reaction is required;
 * note, solved flag, severity, since date and solved date follow in that order and are each
 * optional, depending on the array length. Missing values become null, except the solved flag,
 * which defaults to false. Numeric values arrive as Doubles and are truncated before conversion.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergy;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergySeverity;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergyType;
import ca.ralvivio.util1.date.LocalDate;

public class IntoleranceMetaDataType extends IMetaDataType<XAllergy> {

	public IntoleranceMetaDataType( ) {
		super( 14 );
	}

	@Override
	protected XAllergy buildEncounterObject( final Object[] args ) throws MetaDataFactory.DataTransformationException {
		try {
			final String reaction = (String) args[0];
			String note = null;
			Boolean isSolved = null;
			Double severity = null;
			Double sinceDateL = null;
			Double solvedDateL = null;
			// Each later argument is read only if the array reaches its position; a two-element
			// array supplies just the reaction and the note.
			if ( args.length > 1 ) {
				note = (String) args[1];
			}
			if ( args.length > 2 ) {
				isSolved = (Boolean) args[2];
			}
			if ( args.length > 3 ) {
				severity = (Double) args[3];
			}
			if ( args.length > 4 ) {
				sinceDateL = (Double) args[4];
			}
			if ( args.length > 5 ) {
				solvedDateL = (Double) args[5];
			}
			XAllergy x = new XAllergy();
			x.setDataType( XAllergyType.INTOLERANCE );
			x.setReaction( reaction );
			x.setNote( note );
			x.setIsSolved( isSolved == null ? false : isSolved.booleanValue() );

			// Severity is truncated to an int before the lookup, so 2.7 is looked up as 2.
			x.setSeverity( severity == null ? null : XAllergySeverity.from( severity.intValue() ) );

			x.setSinceDate( sinceDateL == null ? null : LocalDate.fromTimeInMillisLOCAL( sinceDateL.longValue() ) );

			x.setSolvedDate( solvedDateL == null ? null : LocalDate.fromTimeInMillisLOCAL( solvedDateL.longValue() ) );

			x.setDataType( XAllergyType.INTOLERANCE );
			// Unlike the intervention type, the entry date is kept as a LocalDate.
			x.setEntryDate( LocalDate.today() );
			x.setIsFromEform( true );
			x.setTag();
			return x;
		} catch ( Exception e ) {
			throw new MetaDataFactory.DataTransformationException( "Type labo avec " + args, e );
		}

	}

	public IMetaDataType<XAllergy> getNewInstance( ) {
		return new IntoleranceMetaDataType();
	}
}
