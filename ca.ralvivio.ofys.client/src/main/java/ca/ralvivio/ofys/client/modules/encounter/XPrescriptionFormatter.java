/*
 * Builds one-line display strings for prescriptions and drug names. The two drug-name formatters
 * choose between the commercial and generic names according to the current user's preference,
 * which getDrugNameFormat reads from the session. It defaults to COMMERCIAL_AND_GENERIC when any
 * link in that chain is missing. The prescription formatters each gather fields and join them in a
 * StringBuilder, including a field only when detail.showMoreThan passes for its level (MOYEN,
 * SUPERIEUR or MAXIMUM). At the highest level they append the encounter's added-by text
 * (represcribed-by in formatReprescribed). Apart from that session lookup, the methods share only
 * the constant fields.
 */
package ca.ralvivio.ofys.client.modules.encounter;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CPrescriptionFormatter.ShowMedFileDetail;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugStrength;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyOrderableDrugForm;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionDrugNameFormat;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

/**
 * Every member is static, so the formatters keep no state between calls and can be used without an
 * instance.
 */
public final class XPrescriptionFormatter extends BaseEncounterFormatter {

	/**
	 * Placeholder for a missing value: a null prescription or drug, or a name left blank by the
	 * brackets variant.
	 */
	private static final String nodata = "?";
	private static final String space = " ";

	/**
	 * A null prescription gives "?" without reading the user preference; otherwise the result
	 * comes from the XDrugStrength overload, which also gives "?" for a null strength.
	 */
	public static String formatDrugNameWithComma(final XPrescription prescription) {
		if (prescription != null) {
			return formatDrugNameWithComma(prescription.getStrength());
		}
		return nodata;
	}

	/**
	 * Same null handling as formatDrugNameWithComma, but delegates to the bracket style.
	 */
	public static String formatDrugNameWithBrackets(final XPrescription prescription) {
		if (prescription != null) {
			return formatDrugNameWithBrackets(prescription.getStrength());
		}
		return nodata;
	}

	/**
	 * Formate en fonction des parametres utilisateurs
	 */
	public static String formatDrugNameWithBrackets(final XDrugStrength drug) {
		// Starts empty rather than "?" so the combined cases can append to it; the blank check
		// after the switch turns an empty result into "?".
		String name = "";
		if (drug != null) {
			final String commercialName = drug.getCommercialName();
			final String genericName = drug.getGenericName();
			final XPrescriptionDrugNameFormat format = getDrugNameFormat();
			// The format is never null here, because getDrugNameFormat falls back to a default.
			switch (format) {
			case COMMERCIAL:
				name = drug.getCommercialName();
				break;
			case GENERIC:
				name = drug.getGenericName();
				break;
			case COMMERCIAL_AND_GENERIC:
				// Example: commercial "ABC" and generic "xyz" give "ABC ( xyz ) ", with a trailing
				// space. If the generic name equals the commercial one ignoring case, the result
				// is just "ABC". If the commercial name is blank, only " ( xyz ) " is produced.
				if (!StringUtils.isBlank(commercialName)) {
					name += commercialName;
				}
				if (!StringUtils.isBlank(genericName) && !genericName.equalsIgnoreCase(commercialName)) {
					name += " ( " + genericName + " ) ";
				}
				break;
			case GENERIC_AND_COMMERCIAL:
				// Mirror of the case above with the generic name leading: generic "xyz" and
				// commercial "ABC" give "xyz ( ABC ) ".
				if (!StringUtils.isBlank(genericName)) {
					name += genericName;
				}
				if (!StringUtils.isBlank(commercialName) && !commercialName.equalsIgnoreCase(genericName)) {
					name += " ( " + commercialName + " ) ";
				}
				break;
			}
		}
		// Covers a blank or missing name from any case, so callers get "?" instead of an empty
		// label.
		if (StringUtils.isBlank(name)) {
			name = nodata;
		}
		return (name);
	}

	/**
	 * Formate en fonction des parametres utilisateurs
	 */
	public static String formatDrugNameWithComma(final XDrugStrength drug) {
		// Starts as "?" but is only replaced inside the switch; there is no blank check
		// afterwards, so COMMERCIAL and GENERIC return the getter's value as it is.
		String name = nodata;
		if (drug != null) {
			final XPrescriptionDrugNameFormat format = getDrugNameFormat();
			switch (format) {
			case COMMERCIAL:
				name = drug.getCommercialName();
				break;
			case GENERIC:
				name = drug.getGenericName();
				break;
			case COMMERCIAL_AND_GENERIC:
				// Commercial name first, then generic, joined with ", " in a JoinList configured
				// with setNoDuplicate(true) and filled through addUpperCase.
				name = new JoinList(", ", 2).setNoDuplicate(true).addUpperCase(drug.getCommercialName()).addUpperCase(drug.getGenericName()).toString();
				break;
			case GENERIC_AND_COMMERCIAL:
				// Same join as the case above with the order reversed, so the generic name comes
				// first.
				name = new JoinList(", ", 2).setNoDuplicate(true).addUpperCase(drug.getGenericName()).addUpperCase(drug.getCommercialName()).toString();
				break;
			}
		}
		return (name);
	}

	/**
	 * Walks session, then user, then user preferences. A null at any step, or a null preference
	 * value, leaves format null, and it is replaced below. Callers' switches therefore always
	 * receive a value.
	 */
	public static XPrescriptionDrugNameFormat getDrugNameFormat() {
		XPrescriptionDrugNameFormat format = null;
		final XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			final XUser user = session.getUser();
			if (user != null) {
				final XUserPreferences userPreferences = user.getUserPreferences();
				if (userPreferences != null) {
					format = userPreferences.getDrugNameFormatSummary();
				}
			}
		}
		if (format == null) {
			format = XPrescriptionDrugNameFormat.COMMERCIAL_AND_GENERIC;
		}
		return format;
	}
	/**
	 * Format the prescription with the requested detailLevel.
	 * 
	 * @return a non-null formatted string
	 */
	public static String format(final XPrescription prescription, //
			final ShowMedFileDetail detail) {
		// A null prescription fails fast with a NullPointerException naming the argument; detail
		// is dereferenced unchecked, so it must be non-null too.
		if (prescription == null) {
			throw new NullPointerException("prescription");
		} // if

		// A prescription counts as a drug when it has a strength whose drug type is not
		// FOURNITURE. The constant is on the left, so a null drug type still counts as a drug.
		final boolean isDrug = prescription.getStrength() != null && !XDrugType.FOURNITURE.equals(prescription.getStrength().getDrugType());

		String strength = "";
		if (isDrug) {
			// The strength text is dropped when the commercial name already contains it. For
			// example, commercial "ABC 10 mg" with text "10 mg" gives an empty strength, so the
			// dose is not printed twice.
			strength = prescription.getStrength().getText();
			if ((prescription.getStrength() != null) && (!StringUtils.isBlank(prescription.getStrength().getCommercialName()))) {
				final String drugName = prescription.getStrength().getCommercialName();
				if (drugName.indexOf(strength) != -1) {
					strength = "";
				} // end if
			} // end if
		}

		String posology = "";
		String format = "";
		String frequency = "";
		String quantity = "";
		// Posology and frequency need the level above MOYEN; format and quantity additionally need
		// the level above SUPERIEUR.
		if (detail.showMoreThan(ShowMedFileDetail.MOYEN)) {
			posology = prescription.getPosology() == null ? "" : prescription.getPosology();
			frequency = prescription.getFrequency() == null ? "" : prescription.getFrequency();
			if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
				// The form description is shown only when there is no device and the form is
				// present and not SO_NA.
				format = ((prescription.getDevice() == null) && (prescription.getFormat() != null) && (prescription.getFormat() != XMyOrderableDrugForm.SO_NA)) ? prescription.getFormat().description() : "";
				// A non-zero quantity wins over treatment duration. Quantity 30 gives "30u", with
				// the form description appended directly without a space. A null or zero quantity
				// falls back to the duration followed by the JRS. text. With neither, the field
				// stays empty.
				if ((prescription.getQuantity() != null) && (prescription.getQuantity() != 0)) {
					quantity = prescription.getQuantity().toString() + "u";
					if (isDrug && (prescription.getFormat() != null && (prescription.getFormat() != XMyOrderableDrugForm.SO_NA))) {
						quantity += prescription.getFormat().description();
					}
				} else if (prescription.getTreatmentDuration() != null) {
					quantity = prescription.getTreatmentDuration().toString() + " " //
							+ Messages.getString("JRS.");
				}
			}
		}

		String rx = "";
		String startdate = "";
		String note = "";

		// The Rx count and start date need the level above SUPERIEUR; the start date uses the
		// user's date format from FormatDateProvider.
		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			rx = prescription.getRx() == null ? "" : prescription.getRx().toString();
			startdate = prescription.getStartDate() == null ? "" : //
					LocalDateFormat.format(prescription.getStartDate(), FormatDateProvider.getFormatDate().toString());

			if (detail.showMoreThan(ShowMedFileDetail.MAXIMUM)) {
				// Example: a 60-character note keeps only its first 50 characters.
				note = prescription.getNote() == null ? "" : prescription.getNote();
				// Limite la dimensions des notes a 50 caracteres
				note = note.length() > 50 ? note.substring(0, 50) : note;
			}
		}

		String otherProf = "";

		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			// Only Boolean.TRUE shows the external-professional text; null or false leave it
			// empty.
			otherProf = Boolean.TRUE.equals(prescription.getFromProfExterne()) ? Messages.getString("PrescriptionSubControl.FROM_PROF_EXTERNE") : "";
		}

		// Assembly order is strength, posology, form, frequency, quantity, Rx clause, note,
		// external-prof text, then added-by. For example, strength "10 mg", posology "1 co",
		// frequency "bid", quantity 30 with no form and Rx 2 give "10 mg 1 co, bid 30u, Rx 2 <LE>
		// <date>".
		final StringBuilder b = new StringBuilder(100);

		// A "-" value is treated like an empty one and skipped; the same rule applies to posology
		// and frequency below.
		if (isDrug && (strength.length() > 0) && !"-".equals(strength)) {
			b.append(strength).append(" ");
		}

		if ((posology.length() > 0) && !"-".equals(posology)) {
			b.append(posology);

			// The comma after posology is added only at the level where form, quantity and Rx can
			// follow it.
			if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
				b.append(", ");
			}
		}

		if (format != null && format.length() > 0) {
			b.append(format).append(" ");
		}

		// Frequency values of "-" or "." are placeholders and are skipped.
		if (frequency != null && frequency.length() > 0 && !"-".equals(frequency) //
				&& !".".equals(frequency)) {
			b.append(frequency).append(" ");
		}

		if (quantity != null && quantity.length() > 0) {
			b.append(quantity);
		}

		// If the start date is empty, the clause still ends with the LE text and a trailing space.
		if ((rx != null) && (rx.length() > 0)) {
			b.append(", Rx ").append(rx).append(" ").append(Messages.getString("LE")) //
					.append(" ").append(startdate);
		}

		if (note.length() > 0) {
			b.append(" ").append(note);
		}

		if (otherProf.length() > 0) {
			b.append(", ").append(otherProf);
		}

		// The result of getAddedByOn is dereferenced, so it must be non-null; an empty string adds
		// nothing.
		if (detail.showMoreThan(ShowMedFileDetail.MAXIMUM)) {
			final String rxAddedBy = getAddedByOn(prescription.getEncounter());
			if (rxAddedBy.length() > 0) {
				b.append(", ").append(rxAddedBy);
			}
		}

		return (b.toString());
	}

	/**
	 * Format the prescription with the requested detailLevel.
	 * 
	 * @return a non-null formatted string
	 */
	public static String formatLastPrescription(final XPrescription prescription, //
			final ShowMedFileDetail detail) {
		// Like format, but strength is printed for every drug without the duplicate-name check or
		// the "-" filter, and frequency is followed by a comma.
		if (prescription == null) {
			throw new NullPointerException("prescription");
		} // if

		final boolean isDrug = prescription.getStrength() != null && !XDrugType.FOURNITURE.equals(prescription.getStrength().getDrugType());

		final String strength = prescription.getStrength() == null ? "?" : //
				prescription.getStrength().getText();

		String posology = "";
		String frequency = "";
		String quantity = "";
		String rx = "";
		// Posology and frequency need the level above MOYEN; quantity and Rx need the level above
		// SUPERIEUR.
		if (detail.showMoreThan(ShowMedFileDetail.MOYEN)) {
			posology = prescription.getPosology() == null ? "" : prescription.getPosology();
			frequency = prescription.getFrequency() == null ? "" : prescription.getFrequency();

			if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
				// Quantity 30 gives "30 " plus the form description; unlike format, a SO_NA form
				// is not excluded. Without quantity or duration, the field becomes "0" instead of
				// empty.
				if ((prescription.getQuantity() != null) && (prescription.getQuantity() != 0)) {
					quantity = prescription.getQuantity().toString();
					quantity += " ";
					if (isDrug && (prescription.getFormat() != null)) {
						quantity += prescription.getFormat().description();
					}

				} else {
					if (prescription.getTreatmentDuration() == null) {
						quantity = "0";
					} else {
						quantity = prescription.getTreatmentDuration().toString() + //
								" " + Messages.getString("JRS.");
					} // end if..else
				} // end if..else
				rx = prescription.getRx() == null ? "" : prescription.getRx().toString();
			}
		}

		// Example: strength "10 mg", posology "1 co", frequency "bid", quantity 30 with no form
		// and Rx 2 give "10 mg 1 co bid, 30 , R x 2".
		final StringBuilder b = new StringBuilder(100);
		if (isDrug) {
			b.append(strength).append(" ");
		}

		if (StringUtils.isNotBlank(posology)) {
			b.append(posology).append(" ");
		}

		// Frequency is shown only for drugs, so supply lines skip it even when it is set.
		if (isDrug && StringUtils.isNotBlank(frequency)) {
			b.append(frequency).append(", ");
		}

		if (StringUtils.isNotBlank(quantity)) {
			b.append(quantity);
		}

		if (StringUtils.isNotBlank(rx)) {
			b.append(", R x ").append(rx);
		}

		// Same added-by rule as in format: a non-null result is required, and an empty one appends
		// nothing.
		if (detail.showMoreThan(ShowMedFileDetail.MAXIMUM)) {
			final String rxAddedBy = getAddedByOn(prescription.getEncounter());
			if (rxAddedBy.length() > 0) {
				b.append(", ").append(rxAddedBy);
			}
		}

		return (b.toString());
	}

	public static String formatActive(final XPrescription prescription, //
			final ShowMedFileDetail detail) {
		// Builds the active-list line: start date, quantity, strength value, renewals and end
		// date, in that order.
		if (prescription == null) {
			throw new NullPointerException("prescription");
		} // if

		final boolean isDrug = prescription.getStrength() != null && !XDrugType.FOURNITURE.equals(prescription.getStrength().getDrugType());

		// Uses the strength's getStrength value, not getText as the other formatters do.
		final String strength = prescription.getStrength() == null ? "" : //
				prescription.getStrength().getStrength();

		String quantity = "";
		String rx = "";
		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			// A non-zero quantity wins; otherwise the duration with the JRS. text is used; with
			// neither, the field stays empty.
			if ((prescription.getQuantity() != null) && (prescription.getQuantity() != 0)) {
				quantity = prescription.getQuantity().toString();
				quantity += " ";
				if (isDrug && (prescription.getFormat() != null)) {
					quantity += prescription.getFormat().description();
				}
			} else {
				if (prescription.getTreatmentDuration() != null) {
					quantity = prescription.getTreatmentDuration().toString() + //
							" " + Messages.getString("JRS.");
				} // end if
			} // end if..else

			// A null Rx becomes "?" rather than empty, so at this level the renewals text is
			// always appended.
			rx = prescription.getRx() == null ? "?" : prescription.getRx().toString();
		}

		String startdate = "";
		String enddate = "";

		// Both dates use the user's date format; the end date is wrapped in parentheses after the
		// FIN text.
		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			startdate = prescription.getStartDate() == null ? "" : //
					LocalDateFormat.format(prescription.getStartDate(), FormatDateProvider.getFormatDate().toString());
		}

		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			if (prescription.getEndDate() != null) {
				enddate = " (" + Messages.getString("FIN") + " " + //
						LocalDateFormat.format(prescription.getEndDate(), FormatDateProvider.getFormatDate().toString()) + ")";
			}
		}

		// Example: start "D", quantity 30 with no form, strength "S" and Rx 2 give "D: 30  S 2
		// <renouvellements>", with a double space because quantity already ends in a space.
		final StringBuilder b = new StringBuilder(100);
		if (startdate.length() > 0) {
			b.append(startdate).append(": ");
		}

		if (quantity.length() > 0) {
			b.append(quantity).append(" ");
		}

		if (isDrug && (strength.length() > 0)) {
			b.append(strength).append(" ");
		}

		if (rx.length() > 0) {
			b.append(rx).append(" ") //
					.append(Messages.getString("RENOUVELLEMENTS").toLowerCase());
		}

		if (enddate.length() > 0) {
			b.append(enddate);
		}

		// Same added-by rule: a non-null result is required, and an empty one appends nothing.
		if (detail.showMoreThan(ShowMedFileDetail.MAXIMUM)) {
			final String rxAddedBy = getAddedByOn(prescription.getEncounter());
			if (rxAddedBy.length() > 0) {
				b.append(", ").append(rxAddedBy);
			}
		}

		return (b.toString());
	}

	public static String formatReprescribed(final XPrescription prescription, //
			final ShowMedFileDetail detail) {
		// Builds the represcribed line: start date, quantity, the DE text with strength, and
		// renewals.
		if (prescription == null) {
			throw new NullPointerException("prescription");
		} // if

		final boolean isDrug = prescription.getStrength() != null && !XDrugType.FOURNITURE.equals(prescription.getStrength().getDrugType());

		final String strength = prescription.getStrength() == null ? "?" : //
				prescription.getStrength().getText();

		String quantity = "";
		String rx = "";
		// Quantity and Rx follow the same precedence as formatActive, but a null Rx gives empty,
		// so the renewals text is skipped.
		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			if ((prescription.getQuantity() != null) && (prescription.getQuantity() != 0)) {
				quantity = prescription.getQuantity().toString();
				quantity += " ";
				if (isDrug && (prescription.getFormat() != null)) {
					quantity += prescription.getFormat().description();
				}
			} else {
				if (prescription.getTreatmentDuration() != null) {
					quantity = prescription.getTreatmentDuration().toString() + //
							" " + Messages.getString("JRS.");
				} // end if
			} // end if..else

			rx = prescription.getRx() == null ? "" : prescription.getRx().toString();
		}

		String startdate = "";

		String stopdate = "";

		String drugname = null;
		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			// The start date uses formatSlash rather than the user's date format.
			startdate = prescription.getStartDate() == null ? "" : prescription.getStartDate().formatSlash();

		}
		if (((prescription.getStrength() != null) && !StringUtils.isBlank(prescription.getStrength().getCommercialName()))) {
			drugname = prescription.getStrength().getCommercialName();
		} // end if

		final StringBuilder b = new StringBuilder(100);
		if (startdate.length() > 0) {
			b.append(startdate).append(": ");
		}

		if (quantity.length() > 0) {
			b.append(quantity).append(" ");
		}

		// Strength is preceded by the lowercased DE text, e.g. "<de> 10 mg ".
		if (isDrug && (strength.length() > 0)) {
			b.append(Messages.getString("DE").toLowerCase()).append(" ").append(strength).append(" ");
		}

		if (rx.length() > 0) {
			b.append(rx).append(" ") //
					.append(Messages.getString("RENOUVELLEMENTS").toLowerCase());
		}

		if (stopdate.length() > 0) {
			b.append(stopdate);
		}

		// The only formatter here that uses getReprescribedByOn in place of getAddedByOn; its
		// result must also be non-null.
		if (detail.showMoreThan(ShowMedFileDetail.MAXIMUM)) {
			final String rxAddedBy = getReprescribedByOn(prescription.getEncounter());
			if (rxAddedBy.length() > 0) {
				b.append(", ").append(rxAddedBy);
			}
		}

		return (b.toString());
	}

	public static String formatInactive(final XPrescription prescription, //
			final ShowMedFileDetail detail) {
		// Builds the inactive-list line, ending with the stop or end information when it is
		// present.
		if (prescription == null) {
			throw new NullPointerException("prescription");
		} // if

		final boolean isDrug = prescription.getStrength() != null && !XDrugType.FOURNITURE.equals(prescription.getStrength().getDrugType());

		// Both labels are looked up once and reused below when the stop text is built.
		final String _ARRETER_LE_ = Messages.getString("BasePrescriptionSwitchTable._ARRETEE_LE_");
		final String _FIN_ = Messages.getString("BasePrescriptionSwitchTable._FIN_");

		// Combines text and strength value with a space, e.g. text "T" and strength "S" give "T
		// S".
		final String strength = prescription.getStrength() == null ? "" : //
				prescription.getStrength().getText() + " " //
				+ prescription.getStrength().getStrength();

		String quantity = "";
		String rx = "";
		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			if ((prescription.getQuantity() != null) && (prescription.getQuantity() != 0)) {
				quantity = prescription.getQuantity().toString();
				quantity += " ";
				if (isDrug && (prescription.getFormat() != null)) {
					quantity += prescription.getFormat().description();
				}
			} else {
				if (prescription.getTreatmentDuration() != null) {
					quantity = prescription.getTreatmentDuration().toString() + //
							" " + Messages.getString("JRS.");
				} // end if
			} // end if..else

			rx = prescription.getRx() == null ? "" : prescription.getRx().toString();
		}

		String startdate = "";
		String stopdate = "";
		String drugname = null;
		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			startdate = prescription.getStartDate() == null ? "" : prescription.getStartDate().formatSlash();

		}
		if (prescription.getStrength() != null && StringUtils.isNotEmpty(prescription.getStrength().getCommercialName())) {
			drugname = prescription.getStrength().getCommercialName();
		} // end if
		if (prescription.getDevice() != null && StringUtils.isNotEmpty(prescription.getDevice().getName())) {
			drugname = prescription.getDevice().getName();
		} // end if

		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			// The stop text is the stop label, the slash date, an optional " : reason" and a
			// closing ")".
			if (prescription.getStopDate() != null) {
				stopdate = _ARRETER_LE_ + prescription.getStopDate().formatSlash();
				if (prescription.getStopReason() != null) {
					stopdate += " : " + prescription.getStopReason();
				}
				stopdate += ")";
			} // end if
			// This assignment replaces any stop text, so when both dates exist only the end date
			// is shown.
			if (prescription.getEndDate() != null) {
				stopdate = _FIN_ + prescription.getEndDate().formatSlash() + ")";
			}
		}

		final StringBuilder b = new StringBuilder(100);
		if (startdate.length() > 0) {
			b.append(startdate).append(": ");
		}

		if (quantity.length() > 0) {
			b.append(quantity).append(" ");
		}

		if (isDrug && (strength.length() > 0)) {
			b.append(Messages.getString("DE").toLowerCase()).append(" ").append(strength).append(" ");
		}
		if (rx.length() > 0) {
			b.append(rx).append(" ") //
					.append(Messages.getString("RENOUVELLEMENTS").toLowerCase());
		}

		if (stopdate.length() > 0) {
			b.append(stopdate);
		}

		// Same added-by rule as in format: a non-null result is required, and an empty one appends
		// nothing.
		if (detail.showMoreThan(ShowMedFileDetail.MAXIMUM)) {
			final String rxAddedBy = getAddedByOn(prescription.getEncounter());
			if (rxAddedBy.length() > 0) {
				b.append(", ").append(rxAddedBy);
			}
		}

		return (b.toString());

	}

	/**
	 * There is no null check, so prescription must be non-null. For a non-drug entry (no strength,
	 * or type FOURNITURE), the device must be non-null because its name is read directly.
	 */
	public static String getFormattedText(final XPrescription prescription, //
			final boolean isPrescriptionActive, //
			final ShowMedFileDetail detail) {

		final boolean isDrug = prescription.getStrength() != null && !XDrugType.FOURNITURE.equals(prescription.getStrength().getDrugType());
		String name = "?";
		// Drugs contribute no leading name; non-drug entries start with the device name and a
		// space.
		if (isDrug) {
			name = "";
		} else {
			name = prescription.getDevice().getName() + " ";
		}

		String strength = null;
		if (prescription.getStrength() != null) {
			strength = prescription.getStrength().getText() == null ? "" : prescription.getStrength().getText();
		}

		String posology = "";
		String frequency = "";
		String quantity = "";
		String rx = "";
		if (detail.showMoreThan(ShowMedFileDetail.MOYEN)) {
			posology = prescription.getPosology() == null ? "" : prescription.getPosology();
			frequency = prescription.getFrequency() == null ? "" : prescription.getFrequency();
			if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
				// Unlike the other formatters, a positive treatment duration wins over quantity.
				// Zero or negative values of either are ignored, and quantity 30 gives "30u " plus
				// the form description unless the form is SO_NA.
				if ((prescription.getTreatmentDuration() != null) && (prescription.getTreatmentDuration() > 0)) {
					quantity = prescription.getTreatmentDuration() + " " + Messages.getString("JRS.");
				} else {
					if ((prescription.getQuantity() != null) && (prescription.getQuantity() > 0)) {
						quantity = (prescription.getQuantity() + "u ");
						if (isDrug && (prescription.getFormat() != null) //
								&& (prescription.getFormat() != XMyOrderableDrugForm.SO_NA)) {
							quantity += prescription.getFormat().description();
						} // if
					} else {
						quantity = "";
					} // end if..else
				} // end if..else
			}
		}

		String startdate = "";
		String enddate = "";
		if (detail.showMoreThan(ShowMedFileDetail.SUPERIEUR)) {
			rx = prescription.getRx() == null ? "" : prescription.getRx().toString();
			startdate = prescription.getStartDate() == null ? "" : //
					LocalDateFormat.format(prescription.getStartDate(), FormatDateProvider.getFormatDate().toString());

			// The stop date wins over the end date; both use formatSlash inside parentheses.
			if (prescription.getStopDate() != null) {
				enddate = " (" + Messages.getString("ARRETEE_LE") + " " + prescription.getStopDate().formatSlash() + ")";
			} else if (prescription.getEndDate() != null) {
				enddate = " (" + Messages.getString("FIN") + " " + prescription.getEndDate().formatSlash() + ")";
			}

		}

		final StringBuilder b = new StringBuilder(100);

		b.append(name);

		// Strength is read only for drugs, and a drug always has a strength, so the null initial
		// value is never dereferenced here.
		if (isDrug && (strength.length() > 0) && !"-".equals(strength)) {
			b.append(" ").append(strength).append(" ");
		}

		if ((posology.length() > 0) && !"-".equals(posology)) {
			b.append(posology).append(" ");
		}
		if (isDrug && (frequency != null) //
				&& (frequency.length() > 0) && !"-".equals(frequency) && //
				!".".equals(frequency)) {
			b.append(frequency).append(" ");
		}

		// Quantity is set off by ", ", e.g. "... bid , 30u ".
		if (quantity.length() > 0) {
			b.append(", ").append(quantity);
		}

		// The Rx clause needs a positive Rx, an active prescription, and a non-empty rx string,
		// which is set only at the level above SUPERIEUR.
		if ((prescription.getRx() != null) && (prescription.getRx() > 0) //
				&& isPrescriptionActive && rx.length() > 0) {

			b.append(", Rx ").append(rx).append(" ").append(Messages.getString("LE")) //
					.append(" ").append(startdate);
		}

		if (enddate.length() > 0) {
			b.append(" ").append(enddate);

			// The presumed renewal date is appended only after a stop or end date, formatted with
			// the user's date format after " * FIN: ".
			final LocalDate presumedEndDate = prescription.getPresumedDateToRenvew();
			final String finDate = presumedEndDate == null ? "" : " * FIN: " + LocalDateFormat.format(presumedEndDate, FormatDateProvider.getFormatDate().toString());
			b.append(finDate);
		}

		// Same added-by rule: a non-null result is required, and an empty one appends nothing.
		if (detail.showMoreThan(ShowMedFileDetail.MAXIMUM)) {
			final String rxAddedBy = getAddedByOn(prescription.getEncounter());
			if (rxAddedBy.length() > 0) {
				b.append(", ").append(rxAddedBy);
			}
		}

		return b.toString();
	}
}
