/*
 * Builds a diagnostic, never a problem, from a form's argument array. Index 0 holds a code and
 * index 1 the id of its classification. When both are usable, the code is resolved through a
 * lookup whose result is read at once and kept only if it matches exactly one entry. A note, a
 * solved flag, a severity number mapped to a diagnostic status and two dates in milliseconds
 * follow at indexes 2 to 6.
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

public class DiagnosticMetaDataType extends IMetaDataType<XDiagnostic> {

	public DiagnosticMetaDataType() {
		super(4);
	}

	@Override
	protected XDiagnostic buildEncounterObject(Object[] args) throws MetaDataFactory.DataTransformationException {
		try {
			String diagCode = (String) args[0];
			String diagCodeType = (String) args[1];

			String note = null;
			Boolean isSolved = null;
			Double severity = null;
			Double sinceDateL = null;
			Double solvedDateL = null;

			if (args.length > 2) {
				note = (String) args[2];
			}
			if (args.length > 3) {
				isSolved = (Boolean) args[3];
			}
			if (args.length > 4) {
				severity = (Double) args[4];
			}
			if (args.length > 5) {
				sinceDateL = (Double) args[5];
			}
			if (args.length > 6) {
				solvedDateL = (Double) args[6];
			}

			final XDiagnostic x = new XDiagnostic();
			x.setIsProblem(Boolean.FALSE);

			// The classification is found by comparing each enum id with the given text, and no
			// match leaves it null and skips the lookup.
			XCodeClassification xcc = null;
			for (final XCodeClassification cc : XCodeClassification.values()) {
				if (cc.id.equals(diagCodeType)) {
					xcc = cc;
					break;
				}
			}

			XCode diagnosticCode = null;

			if (StringUtils.isNotBlank(diagCode) && xcc != null) {

				final ReturnObject ro = EncounterAccessorClient.getInstance().findCodeSync(
					Application.get().getGlobalInstances().getSession(),
					diagCode,
					xcc.id);

				// The result is kept only on an OK status with a one-element list holding an
				// XCode, so zero or several matches leave the diagnostic code null.
				if (ro.getStatus().isOkToProceed()) {
					if (ro.getObj() instanceof List) {
						final List<?> li = (List<?>) ro.getObj();
						if (li.size() == 1) {
							if (li.get(0) instanceof XCode) {
								diagnosticCode = (XCode) li.get(0);
							}
						}
					}
				}
			}

			// Severity numbers 0 to 5 map to statuses, for example 3 gives PROBABLE, and a missing
			// slot or any other value, such as 7, keeps NA.
			XDiagnosticStatus status = XDiagnosticStatus.NA;
			if (severity != null) {
				switch (severity.intValue()) {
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

			x.setDiagnosticCode(diagnosticCode);
			x.setNote(note);
			// A missing solved flag means not solved.
			x.setIsSolved(isSolved == null ? false : isSolved.booleanValue());
			x.setStatus(status);

			// Dates arrive as milliseconds in a Double and are read as local dates.
			x.setSinceDate(sinceDateL == null ? null : LocalDate.fromTimeInMillisLOCAL(sinceDateL.longValue()));
			x.setSolvedDate(solvedDateL == null ? null : LocalDate.fromTimeInMillisLOCAL(solvedDateL.longValue()));

			x.setIsProblem(false);

			x.setEntryDate(LocalDate.today());

			x.setIsFromEform(true);

			x.setTag();
			return x;
		} catch (Exception e) {
			throw new MetaDataFactory.DataTransformationException("Type labo avec " + args, e);

		}
	}

	public IMetaDataType<XDiagnostic> getNewInstance() {
		return new DiagnosticMetaDataType();
	}

}
