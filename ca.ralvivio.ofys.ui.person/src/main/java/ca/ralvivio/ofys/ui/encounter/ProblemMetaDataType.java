/*
 * Builds a problem-list XDiagnostic from eform arguments: a code and a classification id, then an
 * optional note, solved flag, severity, since date and solved date. The classification id is
 * matched against the XCodeClassification ids. Only when it matches and the code is non-blank is
 * the code looked up synchronously with the application's session. The numeric severity is mapped
 * to a diagnostic status that defaults to NA. Missing optional values become null, the solved flag
 * defaults to false, and any failure is rethrown as a DataTransformationException.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.dataaccess.EncounterAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDiagnostic;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDiagnosticStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.List;

public class ProblemMetaDataType extends IMetaDataType<XDiagnostic> {
	public ProblemMetaDataType( ) {
		super( 16 );
	}

	@Override
	protected XDiagnostic buildEncounterObject( final Object[] args ) throws MetaDataFactory.DataTransformationException {
		try {
			final String diagCode = (String) args[0];
			// Both the code and the classification positions must be present; an array with fewer
			// than two elements fails and is wrapped below.
			final String diagCodeType = (String) args[1];
			String note = null;
			Boolean isSolved = null;
			Double severity = null;
			Double sinceDateL = null;
			Double solvedDateL = null;
			if ( args.length > 2 ) {
				note = (String) args[2];
			}
			if ( args.length > 3 ) {
				isSolved = (Boolean) args[3];
			}
			if ( args.length > 4 ) {
				severity = (Double) args[4];
			}
			if ( args.length > 5 ) {
				sinceDateL = (Double) args[5];
			}
			if ( args.length > 6 ) {
				solvedDateL = (Double) args[6];
			}
			final XDiagnostic x = new XDiagnostic();
			x.setIsProblem( Boolean.TRUE );
			XCodeClassification xcc = null;
			// A linear scan by id; an unknown or null classification leaves xcc null, and that
			// skips the lookup entirely.
			for ( final XCodeClassification cc : XCodeClassification.values() ) {
				if ( cc.id.equals( diagCodeType ) ) {
					xcc = cc;
					break;
				}
			}
			// Look up the code; stays null unless exactly one match is found
			XCode diagnosticCode = null;
			// Both a non-blank code and a known classification are required; otherwise the
			// diagnostic keeps a null code.
			if ( StringUtils.isNotBlank( diagCode ) && xcc != null ) {
				final ReturnObject ro = EncounterAccessorClient.getInstance().findCodeSync( Application.get().getGlobalInstances().getSession(), diagCode, xcc.id );
				if ( ro.getStatus().isOkToProceed() ) {
					if ( ro.getObj() instanceof List<?> ) {
						final List<?> li = (List<?>) ro.getObj();
						if ( li.size() == 1 ) {
							if ( li.get( 0 ) instanceof XCode ) {
								diagnosticCode = (XCode) li.get( 0 );
							}
						}
					}
				}
			}

			// The switch has no default branch, so any value outside 0 to 5, such as 7, keeps NA;
			// 3.9 truncates to 3 and gives PROBABLE.
			XDiagnosticStatus status = XDiagnosticStatus.NA;
			if ( severity != null ) {
				switch ( severity.intValue() ) {
					case 0:
						status = XDiagnosticStatus.NA;
						break;
					case 1:
						status = XDiagnosticStatus.UNLIKELY;
						break;
					case 2:
						status = XDiagnosticStatus.POSSIBLE;
						break;
					case 3:
						status = XDiagnosticStatus.PROBABLE;
						break;
					case 4:
						status = XDiagnosticStatus.TEMPORARY;
						break;
					case 5:
						status = XDiagnosticStatus.CONFIRMED;
						break;
				}
			}
			x.setDiagnosticCode( diagnosticCode );
			x.setNote( note );
			// An absent solved flag counts as unsolved.
			x.setIsSolved( isSolved == null ? false : isSolved.booleanValue() );
			x.setStatus( status );
			x.setSinceDate( sinceDateL == null ? null : LocalDate.fromTimeInMillisLOCAL( sinceDateL.longValue() ) );
			x.setSolvedDate( solvedDateL == null ? null : LocalDate.fromTimeInMillisLOCAL( solvedDateL.longValue() ) );
			x.setIsProblem( true );
			x.setEntryDate( LocalDate.today() );
			x.setIsFromEform( true );
			x.setTag();
			return x;
		} catch ( final Exception e ) {
			throw new MetaDataFactory.DataTransformationException( "Type labo avec " + args, e );
		}
	}

	public IMetaDataType<XDiagnostic> getNewInstance( ) {
		return new ProblemMetaDataType();
	}
}
