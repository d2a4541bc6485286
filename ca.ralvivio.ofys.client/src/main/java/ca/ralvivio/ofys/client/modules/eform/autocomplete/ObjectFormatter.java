/*
 * Turns clinical record objects into single-line text for eForm printing, and reformats
 * ten-character phone numbers. format picks a branch by the object's runtime type in a fixed
 * instanceof chain. Each branch reads the record's getters, leaves out null parts together with
 * their separators, and concatenates the rest. Dates come either from formatSlash on date objects
 * or from millisecond timestamps formatted with the date pattern supplied by FormatDateProvider. A
 * null argument yields an empty string and a logged stack trace; an unhandled type is logged and
 * rendered with its toString.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergy;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBloodPressure;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBodyTemperature;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCustomMeasure;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDiagnostic;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocuments;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XFrequency;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XImmunization;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XIntervention;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XLifeHabit;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPhysicalExamination;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPlan;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPrevent;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XRappel;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XRappelResolvedStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.time.FastDateFormat;

public class ObjectFormatter {
	
	/**
	 * Receives a SEVERE entry for null input and for types that no branch handles.
	 */
	private static final Logger logger = Logger.getLogger(ObjectFormatter.class.getName());
	
	/**
	 * Used to format complex objects to strings for eForm printing
	 */
	@SuppressWarnings("deprecation")
	public static String format(Object o) {

		// Each branch of the chain assigns st, and the value is returned after the chain.
		String st = null;
		
		if (o == null) {
			// The exception is never thrown. It exists only so the log entry carries the stack of
			// the code that passed null.
			Exception exception = new Exception();
			exception.fillInStackTrace();
			logger.log(Level.SEVERE, "Tried to format for eform a null object!", exception);
			return "";
		}
		
		if (o instanceof XAllergy) {
			XAllergy a = (XAllergy) o;
			// Each part carries its own trailing separator inside its null check, so a missing
			// field disappears with its separator. For example, with only a severity of "S" and a
			// reaction of "R", the result is "S - R ".
			st = 
				(a.getSinceDate() != null ? a.getSinceDate().formatSlash() + " " : "")
				+ (a.getSeverity() != null ? a.getSeverity() + " - " : "")
				+ (a.getDrugrefDesc() != null ? a.getDrugrefDesc() + " | " : "") 
				+ (a.getNote() != null ? a.getNote() + " | " : "")
				+ (a.getReaction() != null ? a.getReaction() + " " : "");

		} else if (o instanceof XBloodPressure) {
			XBloodPressure a = (XBloodPressure) o;			
			// The vital-sign time is a millisecond timestamp, printed with the configured date
			// pattern plus " HH:mm". A missing systolic or diastolic prints "?", so systolic 120,
			// no diastolic and pulse 72 give "120/? | 72p/m".
			st = (a.getTimeVitalSign() != null ? FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString() + " HH:mm").format(new Date(a.getTimeVitalSign())) + " " : "")
				+ (a.getSystolic() != null ? a.getSystolic() + "/" : "?/")
				+ (a.getDiastolic() != null ? a.getDiastolic() + "" : "?")					
				+ (a.getPulse() != null ?  " | " + a.getPulse() + "p/m" : "")
				+ (a.getNote() != null ? " | " + a.getNote() : "");					

		} else if (o instanceof XPatientIdentifier) {
			XPatientIdentifier a = (XPatientIdentifier) o;			
			// The type-name prefix appears only when both the type and its name are non-null;
			// otherwise only the identifier is printed.
			st = (a.getType() != null ? (a.getType().getName() != null ? a.getType().getName() + ": " : "") : "")
				+ (a.getIdentifier() != null ? a.getIdentifier() : "");
			
		} else if (o instanceof XPrescription) {
			XPrescription prescription = (XPrescription) o;
			String nodata = "?";
			String space = " ";
			// The prescription counts as a drug unless its strength has drug type FOURNITURE. A
			// prescription with no strength therefore counts as a drug, and only drugs print the
			// strength and the format after the quantity.
			boolean isDrug = prescription.getStrength() == null
					|| prescription.getStrength().getDrugType() != XDrugType.FOURNITURE;
			
			// A missing strength becomes "?". Since such a prescription counts as a drug, "?" is
			// what gets printed as its strength.
			String strength = prescription.getStrength() == null ? nodata
					: prescription.getStrength().getText();
			
			// Drop the strength when the commercial name already contains it
			if (prescription.getStrength() != null
					&& prescription.getStrength()
					.getDrugType() != XDrugType.FOURNITURE
					&& !StringUtils.isBlank(prescription.getStrength()
							.getCommercialName())) {
										
				String drugName = prescription.getStrength().getCommercialName();				
				// The test is a plain substring search. A commercial name "N 500 mg" with strength
				// text "500 mg" blanks the strength.
				if (drugName.indexOf(strength) != -1) {
					strength = "";
				}
			}

			String posology = "";
			String format = "";
			String frequency = "";
			String quantity = "";
			
			posology  = prescription.getPosology() == null ? "" : prescription.getPosology();
			frequency = prescription.getFrequency() == null ? "" : prescription.getFrequency() ;
			format    = prescription.getFormat() == null ? "" : prescription.getFormat().description();

			// A quantity that is null or zero falls back to the treatment duration followed by the
			// message text for key "JRS."; with a duration of 10, that gives "10 " plus that text.
			// Otherwise the quantity is followed by a space and, for drugs with a format, the
			// format description, for example "30 " plus the description.
			if (prescription.getQuantity() == null || prescription.getQuantity().intValue() == 0) {
				if (prescription.getTreatmentDuration() != null) {
					quantity = prescription.getTreatmentDuration().toString() + space + Messages.getString("JRS.", new String[0]);
				}
								
			} else {
				quantity = prescription.getQuantity().toString();
				quantity += space;
				if (isDrug && prescription.getFormat() != null) {
					quantity += prescription.getFormat().description();
				}
			}

			String rx = "";
			String startdate = "";
			String note = "";
			
			rx = prescription.getRx() == null ? "" : prescription.getRx().toString();
			startdate = prescription.getStartDate() == null ? "" : LocalDateFormat.format(prescription.getStartDate(),FormatDateProvider.getFormatDate().toString());
			note = prescription.getNote() == null ? "" : prescription.getNote();
			// The note is cut to its first 50 characters to keep the printed line bounded.
			note = note.length() > 50 ? note.substring(0, 50) : note;
			
			// The pieces are appended in a fixed order: strength, posology, format, frequency,
			// quantity, renewal, note. Each of the first four is followed by a space, and empty
			// pieces are skipped.
			StringBuilder b = new StringBuilder(100);
			if (isDrug && strength.length() > 0) {				
				b.append(strength);
				b.append(space);
			}
			if (posology.length() > 0) {
				b.append(posology);
				b.append(space);
			}
			if (format != null && format.length() > 0) {
				b.append(format);
				b.append(space);
			}
			if (frequency != null && frequency.length() > 0) {
				b.append(frequency);
				b.append(space);
			}
			if (quantity != null && quantity.length() > 0) {
				b.append(quantity);
			}
			// The renewal part reads ", R x ", the renewal value, the message text for key "LE"
			// and the start date. The start date is empty when no start date is set.
			if (rx != null && rx.length() > 0) {
				b.append(", R x ");
				b.append(rx);
				b.append(space);
				b.append(Messages.getString("LE", new String[0]));
				b.append(space);
				b.append(startdate);				
			}
			if (note.length() > 0) {
				b.append(space);
				b.append(note);
			}
			st = b.toString();

		} else if (o instanceof XBodyTemperature) {
			XBodyTemperature a = (XBodyTemperature) o;			
			// The temperature is followed by "°C/" and then the temperature type, if present.
			st = (a.getTimeVitalSign() != null ? FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString() + " HH:mm").format(new Date(a.getTimeVitalSign())) + " " : "")
				+ (a.getBodyTemperature() != null ? a.getBodyTemperature() + "°C/" : "")
				+ (a.getBodyTemperatureType() != null ? a.getBodyTemperatureType() + "" : "")
				+ (a.getNote() != null ? " | " + a.getNote() : "");

		} else if (o instanceof XCustomMeasure) {
			XCustomMeasure a = (XCustomMeasure) o;			
			// The entry time is converted to a date in local time. The ", " before the type code
			// is always written, even when the code is null.
			st = (a.getEntryDatetime() != null ? LocalDate.fromTimeInMillisLOCAL(a.getEntryDatetime()).formatSlash() + " " : "")
				+ (a.getValue() != null ? a.getValue() : "")
				+ (a.getTypeUnit() != null ? a.getTypeUnit(): "")
				+ ", " + (a.getTypeCode() != null ? a.getTypeCode() : "")
				+ (a.getTypeInterval() != null ? " (" + a.getTypeInterval() + ")" : "")
				+ (a.getNote() != null ? a.getNote() : "");
			

		} else if (o instanceof XDiagnostic) {
			XDiagnostic a = (XDiagnostic) o;			
			XCode c = a.getDiagnosticCode();
			// The description gets a " - " prefix only when a code precedes it. "(Problème)" is
			// added only when isProblem is true, and the note follows with no separator.
			st = (a.getSinceDate() != null ? a.getSinceDate().formatSlash() + " " : "")
				+ (c != null && c.getCode() != null ? c.getCode() : "")
				+ (c != null && c.getDescription() != null ? (c.getCode() != null ? " - " + c.getDescription() : c.getDescription()) : "")
				+ (a.getIsProblem() != null ? (a.getIsProblem() ? "(Problème)" : "") : "")
				+ (a.getNote() != null ? a.getNote() : "");			

		} else if (o instanceof XDocuments) {
			XDocuments a = (XDocuments) o;
			st = (a.getEntryDate() != null ? a.getEntryDate().formatSlash() + " " : "")
				+ (a.getCacheName() != null ? a.getCacheName() : "")					
				+ (a.getType() != null ? "(" + a.getType() + ") " : "")
				+ (a.getDescription() != null ? a.getDescription() : "");

		} else if (o instanceof XFrequency) {
			XFrequency a = (XFrequency) o;			
			st = (a.getTimeVitalSign() != null ? FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString() + " HH:mm").format(new Date(a.getTimeVitalSign())) + " " : "")
				+ (a.getRespiration() != null ? " | " + a.getRespiration() + " resp./min" : "")
				+ (a.getNote() != null ? a.getNote() : "");

		} else if (o instanceof XImmunization) {
			XImmunization a = (XImmunization) o;
			// The parts are collected in a JoinList with a space separator and trimming turned on.
			// The vaccination date, the code, the vaccine name (passed with ": ") and the note are
			// added in that order.
			JoinList joinList = new JoinList(" ");
			joinList.setTrim(true);

			joinList.add(a.getVaccinationDate() == null ? null : a.getVaccinationDate().formatSlash());
			if (a.getCode() != null) {
				joinList.add(a.getCode().getCode());
			}
			joinList.add(": ", a.getVaccineName());
			joinList.add(a.getNote());
			st = joinList.toString();

		} else if (o instanceof XIntervention) {
			XIntervention a = (XIntervention) o;			
			XCode c = a.getInterventionCode();
			// When there is no intervention code, a single space stands in its place. The
			// description is prefixed with "- ".
			st = (a.getDate() != null ? a.getDate().formatSlash() + " " : "")
				+ (c != null ? c.getCode() : " ")
				+ (c != null && c.getDescription() != null ? "- " + c.getDescription() : "")
				+ (a.getNote() != null ? a.getNote() : "");

		} else if (o instanceof XLifeHabit) {
			XLifeHabit a = (XLifeHabit) o;			
			// The frequency gets a "- " prefix only when a type precedes it.
			st = (a.getEntryDate() != null ? a.getEntryDate().formatSlash() + " " : "")
				+ (a.getType() != null ? a.getType() + " " : "")
				+ (a.getFrequency() != null ? (a.getType() != null ? "- " + a.getFrequency() + " " : a.getFrequency() + " ") : "")
				+ (a.getNote() != null ? a.getNote() : "");

		} else if (o instanceof XMeasurement) {
			XMeasurement a = (XMeasurement) o;
			// The encounter timestamp is printed as a date only, with no time. Each measurement
			// then follows as ", label: value" with cm or kg units.
			st = (a.getEncounter() != null && a.getEncounter().getDatetime() != null ? FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString()).format(new Date(a.getEncounter().getDatetime())) : "") 
				+ (a.getHeadCirc() != null ?  ", tête: " + a.getHeadCirc() + " cm" : "")
				+ (a.getHeight() != null ? ", grandeur: " + a.getHeight() + " cm" : "")
				+ (a.getWaistMeasurement() != null ? ", taille: " + a.getWaistMeasurement() + " cm" : "")
				+ (a.getWeight() != null ? ", poids: " + a.getWeight() + " kg" : "")
				+ (a.getNote() != null ? " " + a.getNote() : "");	
			
		} else if (o instanceof XPhysicalExamination) {
			XPhysicalExamination a = (XPhysicalExamination) o;			
			st = (a.getEncounter() != null && a.getEncounter().getDatetime() != null ? FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString()).format(new Date(a.getEncounter().getDatetime())) : "")
				+ (a.getNote() != null ? " " + a.getNote() : "");

		} else if (o instanceof XPlan) {
			XPlan a = (XPlan) o;			
			// A plan whose done flag is true is marked " Fait:" before its note.
			st = (a.getEntryDate() != null ? FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString()).format(new Date(a.getEntryDate())) : "")
				+ (a.getIsDone() != null && a.getIsDone() ? " Fait:" : "")
				+ (a.getNote() != null ? " " + a.getNote() : "");

		} else if (o instanceof XPrevent) {
			XPrevent a = (XPrevent) o;			
			// The level is printed only together with an action type, as "action - level".
			st = (a.getDatePrevent() != null ? a.getDatePrevent().formatSlash() : "")
				+ (a.getActionType() != null ? " " + a.getActionType() + (a.getLevel() != null ? " - " + a.getLevel() : "") : "")
				+ (a.getType() != null ? ", " + a.getType() : "")
				+ (a.getNote() != null ? " " + a.getNote() : "");

		} else if (o instanceof XRappel) {
			XRappel a = (XRappel) o;			
			// ", Résolu :" is added when the resolved-status collection contains REGLE.
			st = (a.getDateRappel() != null ? a.getDateRappel().formatSlash() : "")
				+ (a.getResolvedStatus().contains(XRappelResolvedStatus.REGLE) ? ", Résolu :" : "")
				+ (a.getNote() != null ? " " + a.getNote() : "");

		} else {
			// Unknown types are logged by class name and still printed, using their toString.
			logger.log(Level.SEVERE,"Couldn't format well for eform " + o.getClass().getName());
			st = o.toString();
		}
		return st;

	}
	
	public static String format10DigitPhoneNumber(String s) {
		// Only non-blank input of exactly ten characters is reformatted, and the characters are
		// not checked to be digits. For example, "5145551234" becomes "(514)555-1234". Input of
		// any other length is returned unchanged.
		if (StringUtils.isNotBlank(s) && s.length() == 10) {
			s = "(" + s.substring(0,3) + ")" + s.substring(3,6) + "-" + s.substring(6,10);
		} 
		return s;
	}
}
