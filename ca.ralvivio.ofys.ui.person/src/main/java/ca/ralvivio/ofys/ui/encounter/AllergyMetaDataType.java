/*
 * Builds a new allergy record from the positional argument array an electronic form supplies.
 * Index 0 holds the reaction. A note, a solved flag, a severity code and two dates in milliseconds
 * may follow. The record is stamped with today's entry date, marked as coming from a form and
 * tagged before it is returned.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergy;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergySeverity;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergyType;
import ca.ralvivio.util1.date.LocalDate;

public class AllergyMetaDataType extends IMetaDataType<XAllergy> {

	public AllergyMetaDataType() {
		super(2);
	}

	@Override
	protected XAllergy buildEncounterObject(Object[] args) throws MetaDataFactory.DataTransformationException {
		try {
			String reaction = (String) args[0];

			String note = null;
			Boolean isSolved = null;
			Double severity = null;
			Double sinceDateL = null;
			Double solvedDateL = null;

			// Each optional slot is read only when the array reaches it, so a shorter array leaves
			// the later fields null instead of failing.
			if (args.length > 1) {
				note = (String) args[1];
			}
			if (args.length > 2) {
				isSolved = (Boolean) args[2];
			}
			if (args.length > 3) {
				severity = (Double) args[3];
			}
			if (args.length > 4) {
				sinceDateL = (Double) args[4];
			}
			if (args.length > 5) {
				solvedDateL = (Double) args[5];
			}

			final XAllergy x = new XAllergy();
			x.setDataType(XAllergyType.ALLERGY);

			x.setReaction(reaction);

			x.setNote(note);
			x.setIsSolved(isSolved == null ? false : isSolved.booleanValue());
			// Numbers arrive as Double and are truncated, so 2.9 becomes severity code 2.
			x.setSeverity(severity == null ? null : XAllergySeverity.from(severity.intValue()));

			x.setSinceDate(sinceDateL == null ? null : LocalDate.fromTimeInMillisLOCAL(sinceDateL.longValue()));
			x.setSolvedDate(solvedDateL == null ? null : LocalDate.fromTimeInMillisLOCAL(solvedDateL.longValue()));

			x.setDataType(XAllergyType.ALLERGY);

			x.setEntryDate(LocalDate.today());

			x.setIsFromEform(true);

			x.setTag();

			return x;
		} catch (Exception e) {
			throw new MetaDataFactory.DataTransformationException("Type labo avec " + args, e);

		}
	}

	public IMetaDataType<XAllergy> getNewInstance() {
		return new AllergyMetaDataType();
	}

}
