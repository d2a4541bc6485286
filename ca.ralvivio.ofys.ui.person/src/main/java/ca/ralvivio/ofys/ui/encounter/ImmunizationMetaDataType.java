/*
 * Builds an immunization record from a form's argument array: the vaccine name and code at indexes
 * 0 and 1, then an optional note and a vaccination date in milliseconds. The code is always looked
 * up in the immunization classification. The record keeps it only when the lookup returns exactly
 * one code.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.dataaccess.EncounterAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XImmunization;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.List;

public class ImmunizationMetaDataType extends IMetaDataType<XImmunization> {

	public ImmunizationMetaDataType() {
		super(5);
	}

	@Override
	protected XImmunization buildEncounterObject(Object[] args) throws MetaDataFactory.DataTransformationException {
		try {
			String name = (String) args[0];
			String diagCode = (String) args[1];

			String note = null;
			Double vaccDateL = null;

			if (args.length > 2) {
				note = (String) args[2];
			}
			if (args.length > 3) {
				vaccDateL = (Double) args[3];
			}

			final XImmunization x = new XImmunization();

			XCode vaccCode = null;

			// A blank or null code skips the lookup, leaving the record without a code but still
			// keeping the name.
			if (StringUtils.isNotBlank(diagCode)) {

				final ReturnObject ro = EncounterAccessorClient.getInstance().findCodeSync(
					Application.get().getGlobalInstances().getSession(),
					diagCode,
					XCodeClassification.IMMUNIZATION.id);

				// A failed status, a non-list result, or zero or several matches all leave the
				// code null rather than choosing between entries.
				if (ro.getStatus().isOkToProceed()) {
					if (ro.getObj() instanceof List) {
						final List<?> li = (List<?>) ro.getObj();
						if (li.size() == 1) {
							if (li.get(0) instanceof XCode) {
								vaccCode = (XCode) li.get(0);
							}
						}
					}
				}
			}

			x.setVaccineName(name);
			x.setCode(vaccCode);
			// The millisecond value is read as a local date, and a missing slot leaves the date
			// null.
			x.setVaccinationDate(vaccDateL == null ? null : LocalDate.fromTimeInMillisLOCAL(vaccDateL.longValue()));
			x.setNote(note);

			x.setEntryDate(LocalDate.today());
			x.setIsFromEform(true);

			x.setTag();

			return x;
		} catch (Exception e) {
			throw new MetaDataFactory.DataTransformationException("Type labo avec " + args, e);

		}
	}

	public IMetaDataType<XImmunization> getNewInstance() {
		return new ImmunizationMetaDataType();
	}

}
