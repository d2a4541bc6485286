/*
 * Wraps a single eform note into an XPhysicalExamination, stamped with today's date in UTC
 * milliseconds and flagged as coming from an eform.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPhysicalExamination;
import ca.ralvivio.util1.date.LocalDate;

public class PhysicalExaminationMetaDataType extends IMetaDataType<XPhysicalExamination> {

	public PhysicalExaminationMetaDataType( ) {
		super( 13 );
	}

	@Override
	protected XPhysicalExamination buildEncounterObject( final Object[] args ) throws MetaDataFactory.DataTransformationException {
		try {
			// Only the first argument is read and any extra ones are ignored; an empty array fails
			// and is wrapped below.
			final String note = (String) args[0];
			XPhysicalExamination x = new XPhysicalExamination();

			x.setNote( note );

			x.setEntryDatetime( LocalDate.today().toTimeInMillisUTC() );
			x.setIsFromEform( true );
			x.setTag();
			return x;
		} catch ( Exception e ) {
			throw new MetaDataFactory.DataTransformationException( "Type labo avec " + args, e );
		}

	}

	public IMetaDataType<XPhysicalExamination> getNewInstance( ) {
		return new PhysicalExaminationMetaDataType();
	}
}
