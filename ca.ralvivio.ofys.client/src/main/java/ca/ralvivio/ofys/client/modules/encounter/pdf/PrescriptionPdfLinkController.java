/*
 * Downloads the PDF at the prescription link, chooses a field mapping from the form code in its
 * file name, and fills each matching text field from the patient, prescriber and site.
 * fillAcroFields drives the work: getMapping picks the mapping once, then valueOf is asked for
 * every text field and gives a value or null, helped by matches, fax, fullName, format, areaCode
 * and phone. The controller keeps no state beyond the link, the data and the mapping table, and
 * every failure ends in null.
 */
package ca.ralvivio.ofys.client.modules.encounter.pdf;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.date.LocalDate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

/**
 * Fills the form fields of an exception-drug request form (a PDF found at a link of the
 * prescription) with the patient, the prescriber and the work site. The form code is the first
 * four-digit group of the link's file name that PdfExceptionFields knows (e.g. ".../3996.pdf");
 * any other form is filled through the generic regular expressions of entry "0000". Each text
 * field is matched by its full name against the mapping; dates are written yyyy-MM-dd; where the
 * form has a separate area-code field the phone number is split in area code and number.
 */
public class PrescriptionPdfLinkController {

	private static final Logger logger = Logger.getLogger(PrescriptionPdfLinkController.class.getName());

	private static final String GENERIC_CODE = "0000";
	/**
	 * Matches any run of four digits without word boundaries, so repeated find calls scan
	 * successive non-overlapping groups; "123456" yields only "1234".
	 */
	private static final Pattern FORM_CODE = Pattern.compile("(\\d{4})");

	private final String url;
	private final PrescriptionLinkUrlPdf data;
	/**
	 * mapPdfs is keyed by the four-digit form code, with "0000" holding the generic patterns.
	 */
	private final PdfExceptionFields exceptionFields = new PdfExceptionFields();

	public PrescriptionPdfLinkController(String url, PrescriptionLinkUrlPdf data) {
		this.url = url;
		this.data = data;
	}

	/**
	 * @return the filled PDF, or null when the link gives no PDF with form fields (the caller then
	 *         opens the link as it is)
	 */
	public byte[] fillAcroFields() {
		// Without a link or data there is nothing to fill, so the caller falls back on the plain
		// link.
		if (url == null || data == null) {
			return null;
		}
		// try-with-resources closes the download stream and the document on every path, the early
		// returns of null included.
		try (InputStream in = new URL(url).openStream(); PDDocument document = PDDocument.load(in)) {
			final PDAcroForm form = document.getDocumentCatalog().getAcroForm();
			// A PDF with no AcroForm, or one with no fields, is not a fillable form.
			if (form == null || form.getFields().isEmpty()) {
				return null;
			}
			final IPdfExceptionFieldMapping mapping = getMapping();
			int filled = 0;
			// getFieldTree also walks the children of non-terminal fields, so nested fields are
			// reached and named by their full dotted name.
			for (final PDField field : form.getFieldTree()) {
				// Only text fields get values; check boxes, radio buttons and other field kinds
				// are left as they are.
				if (field instanceof PDTextField) {
					final String value = valueOf(mapping, field.getFullyQualifiedName());
					if (value != null) {
						try {
							field.setValue(value);
							filled++;
						} catch (final Exception e) {
							logger.log(Level.WARNING, "Failed to fill field " + field.getFullyQualifiedName() + " of " + url, e);
						}
					}
				}
			}
			// When no field matched, null lets the caller use the untouched link and not a
			// re-saved copy.
			if (filled == 0) {
				return null;
			}
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The document is saved into memory before the try block closes it.
			document.save(out);
			return out.toByteArray();
		} catch (final Exception e) {
			// Any failure, whether a bad link, the download, the parsing or the save, is logged
			// and turned into null.
			logger.log(Level.WARNING, "Failed to fill the prescription form " + url, e);
			return null;
		}
	}

	private IPdfExceptionFieldMapping getMapping() {
		// The text after the last '/', or the whole link when it has none (lastIndexOf gives -1,
		// so substring starts at 0).
		final String fileName = url.substring(url.lastIndexOf('/') + 1);
		final Matcher matcher = FORM_CODE.matcher(fileName);
		// Groups are tried left to right and the first one with a specific mapping wins: in
		// "a1234_3996.pdf", if 1234 is unknown, 3996 is used.
		while (matcher.find()) {
			final IPdfExceptionFieldMapping mapping = exceptionFields.mapPdfs.get(matcher.group(1));
			// A "0000" group in the name is passed over here, so it cannot win over a later
			// specific code; it only serves as the fallback below.
			if (mapping != null && !GENERIC_CODE.equals(matcher.group(1))) {
				return mapping;
			}
		}
		return exceptionFields.mapPdfs.get(GENERIC_CODE);
	}

	/**
	 * The value for the field, or null when the field is none of the mapped ones. Area-code
	 * fields are tested before the phone fields, whose generic patterns could also match them.
	 */
	private String valueOf(final IPdfExceptionFieldMapping m, final String field) {
		final XPatient pt = data.pt;
		final XBaseProfessionnal prof = data.prof;
		final XSite site = data.site;
		// A mapping with its own area-code field means the matching phone field gets only the
		// local part of the number.
		final boolean ptSplitPhone = m.getPtIndTel() != null;
		final boolean mdSplitPhone = m.getMdIndTel() != null;
		final boolean mdSplitFax = m.getMdIndFax() != null;

		if (pt != null) {
			// Each block returns at its first matching pattern, so when several patterns match one
			// field, the one listed first decides, and patient fields are tried before prescriber
			// and site fields.
			if (matches(m::matchPtIndTel, field)) return areaCode(pt.getFirstPhoneNumberContact());
			if (matches(m::matchPtName, field)) return fullName(pt.getLastName(), pt.getFirstName());
			if (matches(m::matchPtDDN, field)) return format(pt.getBirthDate());
			if (matches(m::matchPtNAM, field)) return pt.getHealthInsuranceNumber();
			if (matches(m::matchPtAdresse, field)) return pt.getStreet();
			// A patient without a city gives null, and the field is left empty.
			if (matches(m::matchPtVille, field)) return pt.getCity() == null ? null : pt.getCity().getName();
			if (matches(m::matchPtCP, field)) return pt.getPostalCode();
			if (matches(m::matchPtTel, field)) return phone(pt.getFirstPhoneNumberContact(), ptSplitPhone);
		}
		if (prof != null) {
			if (matches(m::matchMdIndTel, field)) return areaCode(prof.tel);
			// The area code of the prescriber's fax, or of the site fax when the prescriber has
			// none.
			if (matches(m::matchMdIndFax, field)) return areaCode(fax(prof, site));
			if (matches(m::matchMdName, field)) return fullName(prof.lastName, prof.firstName);
			if (matches(m::matchNoProf, field)) return prof.code;
			if (matches(m::matchMdTel, field)) return phone(prof.tel, mdSplitPhone);
			if (matches(m::matchMdFax, field)) return phone(fax(prof, site), mdSplitFax);
		}
		if (site != null) {
			if (matches(m::matchMdAdresse, field)) return site.getStreet();
			if (matches(m::matchMdVille, field)) return site.getCity() == null ? null : site.getCity().getName();
			if (matches(m::matchMdCP, field)) return site.getPostalCode();
		}
		// The signature date is today's date in ISO yyyy-MM-dd form, in the system default zone,
		// and is filled even when patient, prescriber and site are all missing.
		if (matches(m::matchDateSignature, field)) return java.time.LocalDate.now().toString();
		return null;
	}

	/**
	 * A mapping without a pattern for the field (null) does not match.
	 */
	private static boolean matches(final java.util.function.Predicate<String> matcher, final String field) {
		try {
			return matcher.test(field);
		} catch (final NullPointerException e) {
			return false;
		}
	}

	private static String fax(final XBaseProfessionnal prof, final XSite site) {
		// The prescriber's own fax wins unless it is null or blank, such as "   "; otherwise the
		// site fax is used, or null when there is no site.
		if (prof.fax != null && !prof.fax.isBlank()) {
			return prof.fax;
		}
		return site == null ? null : site.getFaxNumber();
	}

	private static String fullName(final String lastName, final String firstName) {
		// "A" and "B" give "A, B"; when one part is missing the other is returned alone, and both
		// missing give null.
		if (lastName == null) return firstName;
		if (firstName == null) return lastName;
		return lastName + ", " + firstName;
	}

	private static String format(final LocalDate date) {
		// The day count since the epoch is turned into ISO yyyy-MM-dd text.
		return date == null ? null : java.time.LocalDate.ofEpochDay(date.dayFrom1970).toString();
	}

	private static String digits(final String phone) {
		// Every non-digit is dropped, so "(514) 555-1234" gives "5145551234"; null gives "", which
		// no length test in areaCode accepts.
		return phone == null ? "" : phone.replaceAll("\\D", "");
	}

	/**
	 * The area code of a 10-digit (or 1 + 10-digit) number, else null.
	 */
	private static String areaCode(final String phone) {
		final String d = digits(phone);
		// A leading country digit is skipped: "1-514-555-1234" gives digits "15145551234" and area
		// code "514".
		if (d.length() == 11 && d.startsWith("1")) return d.substring(1, 4);
		// Any other length, such as a seven-digit number or one with an extension, has no area
		// code.
		return d.length() == 10 ? d.substring(0, 3) : null;
	}

	/**
	 * The number as given, or without its area code when the form has an area-code field.
	 */
	private static String phone(final String phone, final boolean withoutAreaCode) {
		// The number is kept as typed, formatting included, when the form has no area-code field
		// or the number is not a 10 or 11-digit one.
		if (phone == null || !withoutAreaCode || areaCode(phone) == null) {
			return phone;
		}
		final String d = digits(phone);
		// The last seven digits, shown as "555-1234" for "(514) 555-1234".
		final String local = d.substring(d.length() - 7);
		return local.substring(0, 3) + "-" + local.substring(3);
	}
}
