/*
 * Streams a patient record and the objects nested in it as JSON through a Gson JsonWriter, with
 * one static write overload for each kind of value. The patient method writes a single object
 * field by field. It hands nested values to overloads that take a field name and write either null
 * or a sub-object, and hands lists to a generic helper that calls a per-item overload passed in as
 * a method reference. Every method writes into the caller's writer at its current position.
 * Overloads that take a name write their own key, while item overloads write only a value, so they
 * must run inside an array or just after a key.
 */
package ca.ralvivio.ofys.util.json;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XCitizenship;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XBaseIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

/**
 * Holds no state; all behaviour is in static methods that share only the writer passed to them.
 */
public class XTypeJsonWriteAptater {

	/**
	 * There is no null check here, so patient must be non-null. Output keys are string literals
	 * chosen separately from the getter names, so renaming a getter leaves the JSON unchanged, but
	 * editing a literal changes what readers receive.
	 */
	public static void write(final JsonWriter out, final XPatient patient) throws IOException {
		out.beginObject();
		out.name("tag");
		out.value(patient.getTag());
		out.name("version");
		out.value(patient.getVersion());
		out.name("versionDateTime");
		out.value(patient.getVersionDateTime());
		
		// Named overloads write their own key, so no out.name call comes before them. Which
		// overload runs is fixed at compile time by the getter's declared return type.
		write(out, "personType", patient.getPersonType());
		out.name("lastName");
		out.value(patient.getLastName());
		out.name("searchLastName");
		out.value(patient.getSearchLastName());
		out.name("midInitial");
		out.value(patient.getMidInitial());
		out.name("firstName");
		out.value(patient.getFirstName());
		out.name("searchFirstName");
		out.value(patient.getSearchFirstName());
		out.name("gender");
		out.value(patient.getGender());
		out.name("race");
		out.value(patient.getRace());
		out.name("languageCode");
		out.value(patient.getLanguageCode());
		out.name("maritalStatus");
		out.value(patient.getMaritalStatus());

		// The date overloads write JSON null for an absent date instead of leaving the key out, so
		// the key is always present.
		write(out, "birthDate", patient.getBirthDate());

		out.name("note");
		out.value(patient.getNote());
		out.name("title");
		out.value(patient.getTitle());
		out.name("isDeleted");
		out.value(patient.getIsDeleted());
		out.name("idPerson");
		out.value(patient.getIdPerson());
		out.name("age");
		out.value(patient.getAge());
		
		write(out, "citizenship", patient.getCitizenship());
		
		// Each method reference resolves to the one-argument overload for the list's element type.
		// The contact, address and site overloads do not check for null, so these lists must not
		// hold null elements.
		write(out, "contacts", patient.getLstContactInformation(), XTypeJsonWriteAptater::write);
		write(out, "addresses", patient.getLstAddress(), XTypeJsonWriteAptater::write);
		write(out, "sites", patient.getLstSites(), XTypeJsonWriteAptater::write);

		out.name("externalId");
		out.value(patient.getExternalId());
		out.name("id");
		out.value(patient.getId());
		out.name("niu");
		out.value(patient.getNiu());
		// A null list and an empty list of ids both come out as "allIds":null.
		write(out, "allIds", patient.getAllIds());
		out.name("healthInsuranceNumber");
		out.value(patient.getHealthInsuranceNumber());
		out.name("patientRecordNumber");
		out.value(patient.getPatientRecordNumber());
		out.name("bloodType");
		out.value(patient.getBloodType());
		out.name("messageAppointment");
		out.value(patient.getMessageAppointment());
		
		
		write(out, "lastVerificationDate", patient.getLastVerificationDate());
		write(out, "lastActivityDate", patient.getLastActivityDate());

		out.name("expirationCAM");
		out.value(patient.getExpirationCAM());
		out.name("fatherName");
		out.value(patient.getFatherName());
		out.name("fatherHin");
		out.value(patient.getFatherHin());
		out.name("spouseName");
		out.value(patient.getSpouseName());
		out.name("motherName");
		out.value(patient.getMotherName());
		out.name("motherHin");
		out.value(patient.getMotherHin());
		out.name("tutorName");
		out.value(patient.getTutorName());
		out.name("lastProfileVersion");
		out.value(patient.getLastProfileVersion());
		out.name("treatingProfessionnal");
		out.value(patient.getTreatingProfessionnal());
		out.name("isSensible");
		out.value(patient.getIsSensible());
		out.name("isScanned");
		out.value(patient.getIsScanned());
		out.name("custodyTerms");
		out.value(patient.getCustodyTerms());
		out.name("motherId");
		out.value(patient.getMotherId());
		out.name("fatherId");
		out.value(patient.getFatherId());
		out.name("tutorId");
		out.value(patient.getTutorId());
		out.name("sofyAuthorized");
		out.value(patient.getSofyAuthorized());
		out.name("sofySelfCheckin");
		out.value(patient.getSofySelfCheckin());
		out.name("sofyGuardianAccess");
		out.value(patient.getSofyGuardianAccess());
		// The key isSofyLink is filled from getIdSofyLink; only the key appears in the output.
		out.name("isSofyLink");
		out.value(patient.getIdSofyLink());
		
		// The key is inactivateDate even though the getter is getInactiveDate; readers see only
		// the key.
		write(out, "inactivateDate", patient.getInactiveDate());
		write(out, "inactiveRaison", patient.getInactiveRaison());

		write(out, "consents", patient.getConsentement(), XTypeJsonWriteAptater::write);
		write(out, "identifiers", patient.getLstPatientIdentifier(), XTypeJsonWriteAptater::write);
		write(out, "professionals", patient.getLstPatientProfessionnal(), XTypeJsonWriteAptater::write);
		write(out, "alerts", patient.getLstPatientAlerts(), XTypeJsonWriteAptater::write);
		// Closes the object opened at the start of the method; each beginObject or beginArray must
		// be matched, or the writer rejects later output.
		out.endObject();
	}

	/**
	 * Writes the key first, then either null or an array built by calling itemConsumer once per
	 * element in list order. For example, two addresses give "addresses":[{...},{...}], while an
	 * empty list gives "addresses":null, the same as an absent list.
	 */
	public static <E> void write(final JsonWriter out, final String name, final List<E> list, final JsonBiConsumerE<JsonWriter, E> itemConsumer) throws IOException {
		out.name(name);
		if (list == null || list.isEmpty()) {
			out.nullValue();
		} else {
			out.beginArray();
			for (final E e : list) {
				itemConsumer.accept(out, e);
			}
			out.endArray();
		}
	}
	/**
	 * A null value writes nothing at all. Called from the list helper, this drops the element, so
	 * a list [a, null, b] becomes a two-element array. Called directly after a key, it would leave
	 * that key without a value.
	 */
	public static void write(final JsonWriter out, final XPatientValue patientValue) throws IOException {
		if (patientValue != null) {
			out.beginObject();
			out.name("tag");
			out.value(patientValue.getTag());
			out.name("version");
			out.value(patientValue.getVersion());
			out.name("versionDateTime");
			out.value(patientValue.getVersionDateTime());
			out.name("id");
			out.value(patientValue.getId());
			out.name("key");
			out.value(patientValue.getKey());
			out.name("value");
			out.value(patientValue.getValue());
			out.name("idPatientAnchor");
			out.value(patientValue.getIdPatientAnchor());
			out.endObject();
		}
	}

	/**
	 * Skips null the same way as the other item overloads. The nested type is written under the
	 * key type through the named overload, which writes null when there is no type.
	 */
	public static void write(final JsonWriter out, final XPatientIdentifier patientIdentifier) throws IOException {
		if (patientIdentifier != null) {
			out.beginObject();
			out.name("tag");
			out.value(patientIdentifier.getTag());
			out.name("version");
			out.value(patientIdentifier.getVersion());
			out.name("versionDateTime");
			out.value(patientIdentifier.getVersionDateTime());
			out.name("id");
			out.value(patientIdentifier.getId());
			
			write(out, "type", patientIdentifier.getType());
			
			out.name("isDeleted");
			out.value(patientIdentifier.getIsDeleted());
			out.name("identifier");
			out.value(patientIdentifier.getIdentifier());
			out.endObject();
		}
	}

	/**
	 * Unlike the item overloads, a null value here still produces its key, followed by an explicit
	 * null.
	 */
	public static void write(final JsonWriter out,  final String name, final XBaseIdentifierType baseIdentifierType) throws IOException {
		out.name(name);
		if (baseIdentifierType == null) {
			out.nullValue();
		} else {
		
			out.beginObject();
			out.name("tag");
			out.value(baseIdentifierType.getTag());
			out.name("version");
			out.value(baseIdentifierType.getVersion());
			out.name("versionDateTime");
			out.value(baseIdentifierType.getVersionDateTime());
			out.name("id");
			out.value(baseIdentifierType.getId());
			out.name("name");
			out.value(baseIdentifierType.getName());
			out.name("isDeleted");
			out.value(baseIdentifierType.getIsDeleted());
			out.name("printWithRecordNumber");
			out.value(baseIdentifierType.getPrintWithRecordNumber());
			out.endObject();
		}
	}
	
	/**
	 * Writes the link by id only (idPatient, idProfessionnal) rather than nesting the related
	 * records; a null value writes nothing.
	 */
	public static void write(final JsonWriter out, final XPatientProfessionnal patientProfessionnal) throws IOException {
		if (patientProfessionnal != null) {
			out.beginObject();
			out.name("tag");
			out.value(patientProfessionnal.getTag());
			out.name("version");
			out.value(patientProfessionnal.getVersion());
			out.name("versionDateTime");
			out.value(patientProfessionnal.getVersionDateTime());
			out.name("id");
			out.value(patientProfessionnal.getId());
			out.name("idPatient");
			out.value(patientProfessionnal.getIdPatient());
			out.name("idProfessionnal");
			out.value(patientProfessionnal.getIdProfessionnal());
			out.name("note");
			out.value(patientProfessionnal.getNote());
			out.endObject();
		}
	}
	
	/**
	 * Start and end datetimes are handed straight to the writer, with no date conversion of the
	 * kind the named date overloads do.
	 */
	public static void write(final JsonWriter out, final XConsentement consentement) throws IOException {
		if (consentement != null) {
			out.beginObject();
			out.name("tag");
			out.value(consentement.getTag());
			out.name("version");
			out.value(consentement.getVersion());
			out.name("versionDateTime");
			out.value(consentement.getVersionDateTime());
			out.name("id");
			out.value(consentement.getId());
			out.name("idPatientAnchor");
			out.value(consentement.getIdPatientAnchor());
			out.name("idUserAnchor");
			out.value(consentement.getIdUserAnchor());
			out.name("datetimeStart");
			out.value(consentement.getDatetimeStart());
			out.name("datetimeEnd");
			out.value(consentement.getDatetimeEnd());
			out.name("droits");
			out.value(consentement.getDroits());
			out.endObject();
		}
	}

	/**
	 * Writes a partial date as an object with short keys; day 5, month 3, year 2001 becomes
	 * {"d":5,"m":3,"y":2001}.
	 */
	public static void write(final JsonWriter out, final String name, final IPartialDate value) throws IOException {
		out.name(name);
		if (value == null) {
			out.nullValue();
		} else {
			out.beginObject();
			out.name("d");
			out.value(value.getDay());
			out.name("m");
			out.value(value.getMonth());
			out.name("y");
			out.value(value.getYear());
			out.endObject();
		}
	}
	
	/**
	 * Unlike the partial date overload, this writes a bare number rather than an object, so the
	 * two date kinds have different JSON shapes.
	 */
	public static void write(final JsonWriter out, final String name, final LocalDate value) throws IOException {
		out.name(name);
		if (value == null) {
			out.nullValue();
		} else {
			// Written as a day count since 1970
			out.value(value.dayFrom1970);
		}
	}

	/**
	 * A null contactInformation throws at the first getter, because this overload has no null
	 * check.
	 */
	public static void write(final JsonWriter out, final XContactInformation contactInformation) throws IOException {
		out.beginObject();
		out.name("tag");
		out.value(contactInformation.getTag());
		out.name("version");
		out.value(contactInformation.getVersion());
		out.name("versionDateTime");
		out.value(contactInformation.getVersionDateTime());
		out.name("id");
		out.value(contactInformation.getId());
		out.name("typeContact");
		out.value(contactInformation.getTypeContact());
		out.name("contact");
		out.value(contactInformation.getContact());
		out.name("note");
		out.value(contactInformation.getNote());
		out.name("importance");
		out.value(contactInformation.getImportance());

		write(out, "origin", contactInformation.getOrigin());
		out.endObject();
	}
	
	/**
	 * Country, city and province each come out as null or as a small {id,name,isDeleted} object,
	 * independently of one another.
	 */
	public static void write(final JsonWriter out, final XAddress address) throws IOException {
		out.beginObject();
		out.name("tag");
		out.value(address.getTag());
		out.name("version");
		out.value(address.getVersion());
		out.name("versionDateTime");
		out.value(address.getVersionDateTime());
		out.name("id");
		out.value(address.getId());
		
		out.name("street");
		out.value(address.getStreet());
		out.name("postalCode");
		out.value(address.getPostalCode());
		out.name("importance");
		out.value(address.getImportance());
		out.name("note");
		out.value(address.getNote());

		write(out, "country", address.getCountry());
		write(out, "city", address.getCity());
		write(out, "province", address.getProvince());
		write(out, "origin", address.getOrigin());
		out.endObject();
	}
	
	/**
	 * The site is written as an id plus the addedAs value, which goes through the matching named
	 * overload.
	 */
	public static void write(final JsonWriter out, final XPersonSite personSite) throws IOException {
		out.beginObject();
		out.name("tag");
		out.value(personSite.getTag());
		out.name("version");
		out.value(personSite.getVersion());
		out.name("versionDateTime");
		out.value(personSite.getVersionDateTime());
		out.name("id");
		out.value(personSite.getId());
		out.name("idSite");
		out.value(personSite.getIdSite());

		write(out, "addedAs", personSite.getAddedAs());
		out.endObject();
	}
	/**
	 * Country, province and city use the same three-key shape, without the tag and version fields
	 * that the other records carry.
	 */
	public static void write(final JsonWriter out, final String name, final XCountry country) throws IOException {
		out.name(name);
		if (country == null) {
			out.nullValue();
		} else {
			out.beginObject();
			out.name("id");
			out.value(country.getId());
			out.name("name");
			out.value(country.getName());
			out.name("isDeleted");
			out.value(country.getIsDeleted());
			out.endObject();
		}
	}
	
	public static void write(final JsonWriter out, final String name, final XProvince province) throws IOException {
		out.name(name);
		if (province == null) {
			out.nullValue();
		} else {
			out.beginObject();
			out.name("id");
			out.value(province.getId());
			out.name("name");
			out.value(province.getName());
			out.name("isDeleted");
			out.value(province.getIsDeleted());
			out.endObject();
		}
	}
	
	public static void write(final JsonWriter out, final String name, final XCity city) throws IOException {
		out.name(name);
		if (city == null) {
			out.nullValue();
		} else {
			out.beginObject();
			out.name("id");
			out.value(city.getId());
			out.name("name");
			out.value(city.getName());
			out.name("isDeleted");
			out.value(city.getIsDeleted());
			out.endObject();
		}
	}
	
	/**
	 * An enum constant is written as an object pairing getValue with the constant name from
	 * name(). For example, a constant FOO whose getValue returns 3 gives {"id":3,"name":"FOO"}.
	 * Because name() is used, renaming a constant changes the output.
	 */
	public static <T extends Enum<?> & EnumWithValue<?>> void write(final JsonWriter out, final String name, final T value) throws IOException {
		out.name(name);
		if (value == null) {
			out.nullValue();
		} else {
			out.beginObject();
			out.name("id");
			out.value(value.getValue());
			out.name("name");
			out.value(value.name());
			out.endObject();
		}
	}
	
	/**
	 * Elements are written in list order; a null or empty list produces null for the whole field
	 * rather than [].
	 */
	public static void write(final JsonWriter out, final String name, final List<Integer> list) throws IOException {
		out.name(name);
		if (list == null || list.isEmpty()) {
			out.nullValue();
		} else {
			out.beginArray();
			for (final Integer value : list) {
				out.value(value);
			}
			out.endArray();
		}
	}
	
	/**
	 * Citizenship carries French and English labels instead of the single name used by country,
	 * province and city.
	 */
	public static void write(final JsonWriter out, final String name, final XCitizenship citizenship) throws IOException {
		out.name(name);
		if (citizenship == null) {
			out.nullValue();
		} else {
			out.beginObject();
			out.name("id");
			out.value(citizenship.getId());
			out.name("french");
			out.value(citizenship.getFrench());
			out.name("english");
			out.value(citizenship.getEnglish());
			out.endObject();
		}
	}

}
