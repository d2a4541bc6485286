/*
 * Builds a consultation request from a form's argument array. It looks up the target professional
 * by the numeric id at index 0. It fills the request only when that lookup returns someone, and
 * otherwise returns an empty request. A note, destination, severity code, speciality code and a
 * semicolon-separated flag string for the items to include follow at indexes 1 to 5.
 */
package ca.ralvivio.ofys.ui.encounter;

import ca.ralvivio.ofys.client.modules.eform.metadata.IMetaDataType;
import ca.ralvivio.ofys.client.modules.eform.metadata.MetaDataFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalSpeciality;
import ca.ralvivio.ofys.data.middle.dataobjects.consultation.XConsultationItem;
import ca.ralvivio.ofys.data.middle.dataobjects.consultation.XConsultationRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.consultation.XConsultationSeverity;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.util.EnumWithValues;

import java.util.EnumSet;

public class ConsultationMetaDataType extends IMetaDataType<XConsultationRequest> {

	public ConsultationMetaDataType() {
		super(3);
	}

	@Override
	protected XConsultationRequest buildEncounterObject(Object[] args)
			throws MetaDataFactory.DataTransformationException {
		try {
			Double idProf = (Double) args[0];
			String note = (String) args[1];
			String destination = null;
			Double severity = null;
			Double profSpeciality = null;
			String itemsS = null;

			if (args.length > 2) {
				destination = (String) args[2];
			}
			if (args.length > 3) {
				severity = (Double) args[3];
			}
			if (args.length > 4) {
				profSpeciality = (Double) args[4];
			}
			if (args.length > 5) {
				itemsS = (String) args[5];
			}

			final XConsultationRequest x = new XConsultationRequest();

			// A null id throws here and is wrapped below, while an id that returns no professional
			// skips every field.
			final XBaseProfessionnal xprof = PersonUiPlugin.getDefault().getBaseProfessionnal(idProf.intValue());

			if (xprof != null) {
				x.setTargetProfessionnal(xprof.getId());
				x.setNote(note);
				x.setDestination(destination);
				// With no severity slot the request defaults to non-urgent.
				x.setSeverity(
					severity == null ? XConsultationSeverity.NON_URGENT
							: XConsultationSeverity.from(severity.intValue()));
				// A missing speciality passes null to the enum lookup.
				final Integer value = profSpeciality == null ? null : profSpeciality.intValue();
				x.setSpeciality(EnumWithValues.from(XProfessionnalSpeciality.class, value));

				if (itemsS != null) {
					// each position in the ';'-separated list flags one consultation item
					final String[] items = itemsS.split(";");

					final EnumSet<XConsultationItem> set = EnumSet.noneOf(XConsultationItem.class);

					for (int i = 0; i < items.length; i++) {
						// Boolean.valueOf gives true only for the text true, in any letter case,
						// so blanks or other words leave the item out.
						final boolean haveIt = Boolean.valueOf(items[i]);
						if (haveIt) {
							// Position maps to item, so true;false;true adds ALLERGY and
							// MEDICATION, and positions past 8 are ignored.
							switch (i) {
								case 0:
									set.add(XConsultationItem.ALLERGY);
									break;
								case 1:
									set.add(XConsultationItem.INTOLERANCES);
									break;
								case 2:
									set.add(XConsultationItem.MEDICATION);
									break;
								case 3:
									set.add(XConsultationItem.PREVIOUS_MEDICAL_HISTORY);
									break;
								case 4:
									set.add(XConsultationItem.PREVIOUS_FAMILY_HISTORY);
									break;
								case 5:
									set.add(XConsultationItem.IMMUNIZATION);
									break;
								case 6:
									set.add(XConsultationItem.HABITUS);
									break;
								case 7:
									set.add(XConsultationItem.DIAGNOSTIC);
									break;
								case 8:
									set.add(XConsultationItem.INTERVENTION);
									break;
							}
						}
					}

					x.setItems(set);
				}

				// These flags are set only when the professional was found.
				x.setIsFromEform(true);
				x.setTag();
			}

			return x;
		} catch (Exception e) {
			throw new MetaDataFactory.DataTransformationException("Type labo avec " + args, e);

		}
	}

	public IMetaDataType<XConsultationRequest> getNewInstance() {
		return new ConsultationMetaDataType();
	}

}
