/*
 * Builds an XPatient and the objects it holds from a Gson JsonReader stream, one token at a time,
 * without building a tree first. readXPatient walks the patient object and passes each member to a
 * smaller reader. The scalar helpers (rstring, rinteger, rshort, rlong, rboolean, readLocalDate)
 * read single values. The object readers handle addresses, sites, contacts, places and
 * citizenship, readEnum handles id-coded enums, and readEditableDataObjectList and
 * readIntAVLTreeSet handle arrays. Every reader expects the stream to sit on the start of one
 * value and leaves it just past that value, which is what lets them nest inside one another's
 * loops. The only state they share is the static logger.
 */
package ca.ralvivio.ofys.util.json;

import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XCitizenship;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformationOrigin;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonType;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.SiteAddedAs;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.ofys.util.EnumWithValueFactory;
import ca.ralvivio.util1.date.LocalDate;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Streaming readers for the JSON shapes of XPatient and its parts. Each reader returns null when
 * the next token is a JSON null.
 */
public class XTypeJsonReadAptater {

    /**
     * Named after this class. Each message names the object type and the rejected member, so the
     * source of a stray field can be traced in the log.
     */
    private static final Logger logger = Logger.getLogger(XTypeJsonReadAptater.class.getName());

    /**
     * Fields may come in any order. A repeated name overwrites the earlier value, and a name that
     * is absent leaves the field as the new XPatient has it.
     */
    public static XPatient readXPatient(final JsonReader in) throws IOException {
        // Peeking before beginObject lets a JSON null patient come back as a null result. Without
        // this check, beginObject would throw IllegalStateException on the null token.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // From here the stream is inside the object. Each loop pass must consume one name and
        // exactly one value, or the next nextName call would land on a value and throw.
        in.beginObject(); // just started!

        // Created before any member is read so every case can write into it. It is only returned
        // after endObject succeeds, so an exception part way through discards it.
        final XPatient xpatient = new XPatient();
        // hasNext turns false at the closing brace, so an empty object {} gives a new XPatient
        // with no field set by this method.
        while (in.hasNext()) {
            final String name = in.nextName();
            // The string switch matches names exactly and case-sensitively, so "LastName" falls to
            // the default branch and is skipped.
            switch (name) {
                case "tag":
                    // tag, version and versionDateTime go through setters, while the other members
                    // are written to fields directly.
                    xpatient.setTag(rinteger(in));
                    break;
                case "version":
                    xpatient.setVersion(rinteger(in));
                    break;
                case "versionDateTime":
                    xpatient.setVersionDateTime(rlong(in));
                    break;
                case "personType":
                    // Enums travel as objects, and only their "id" member is used (see readEnum).
                    xpatient.personType = readEnum(in, XPersonType.class);
                    break;
                case "lastName":
                    xpatient.lastName = rstring(in);
                    break;
                case "searchLastName":
                    xpatient.searchLastName = rstring(in);
                    break;
                case "firstName":
                    xpatient.firstName = rstring(in);
                    break;
                case "searchFirstName":
                    xpatient.searchFirstName = rstring(in);
                    break;
                case "gender":
                    xpatient.gender = rstring(in);
                    break;
                case "race":
                    // race, languageCode, maritalStatus, age, bloodType and sofyGuardianAccess all
                    // go through rshort, so any of them above 32767 wraps to a negative value.
                    xpatient.race = rshort(in);
                    break;
                case "midInitial":
                    xpatient.midInitial = rstring(in);
                    break;
                case "languageCode":
                    xpatient.languageCode = rshort(in);
                    break;

                case "maritalStatus":
                    xpatient.maritalStatus = rshort(in);
                    break;

                case "birthDate":
                    // Dates are an int day count from 1970, passed to LocalDate.fromDayFrom1970.
                    xpatient.birthDate = readLocalDate(in);
                    break;

                case "note":
                    xpatient.note = rstring(in);
                    break;

                case "title":
                    xpatient.title = rstring(in);
                    break;

                case "isDeleted":
                    // rboolean needs a JSON true or false. A 0 or 1 here makes nextBoolean throw
                    // IllegalStateException, which ends the whole patient read.
                    xpatient.isDeleted = rboolean(in);
                    break;

                case "idPerson":
                    xpatient.idPerson = rinteger(in);
                    break;

                case "age":
                    xpatient.age = rshort(in);
                    break;

                case "citizenship":
                    // A JSON null leaves citizenship null, unlike the three lists below, which
                    // become lists instead.
                    xpatient.citizenship = readCitizenship(in);
                    break;

                case "contacts":
                    // A JSON null here still yields a list, never null. Items read as null are not
                    // added.
                    xpatient.setLstContactInformation(readEditableDataObjectList(in, XContactInformation.class, XTypeJsonReadAptater::readXContactInformation));
                    break;

                case "addresses":
                    xpatient.setLstAddress(readEditableDataObjectList(in, XAddress.class, XTypeJsonReadAptater::readXAddress));
                    break;

                case "sites":
                    xpatient.setLstSites(readEditableDataObjectList(in, XPersonSite.class, XTypeJsonReadAptater::readXPersonSite));
                    break;

                case "externalId":
                    xpatient.externalId = rinteger(in);
                    break;

                case "id":
                    // id and idPerson are separate keys that fill separate fields, and neither is
                    // derived from the other here.
                    xpatient.id = rinteger(in);
                    break;

                case "niu":
                    // niu is read with nextString, which also accepts an unquoted number and
                    // returns its text, so 42 and "42" both give "42".
                    xpatient.niu = rstring(in);
                    break;

                case "allIds":
                    // Stored in a sorted int set, so duplicate ids collapse and the order is
                    // ascending regardless of the JSON order.
                    xpatient.allIds = readIntAVLTreeSet(in);
                    break;

                case "healthInsuranceNumber":
                    xpatient.healthInsuranceNumber = rstring(in);
                    break;

                case "patientRecordNumber":
                    xpatient.patientRecordNumber = rstring(in);
                    break;

                case "bloodType":
                    xpatient.bloodType = rshort(in);
                    break;

                case "messageAppointment":
                    xpatient.messageAppointment = rstring(in);
                    break;

                case "lastVerificationDate":
                    // Like birthDate, these two dates are int day counts. A date sent as a
                    // formatted string makes nextInt throw NumberFormatException.
                    xpatient.lastVerificationDate = readLocalDate(in);
                    break;

                case "lastActivityDate":
                    xpatient.lastActivityDate = readLocalDate(in);
                    break;

                case "expirationCAM":
                    // expirationCAM is kept as raw text with no parsing, unlike the day-count
                    // dates above.
                    xpatient.expirationCAM = rstring(in);
                    break;

                case "fatherName":
                    xpatient.fatherName = rstring(in);
                    break;

                case "spouseName":
                    xpatient.spouseName = rstring(in);
                    break;

                case "motherName":
                    xpatient.motherName = rstring(in);
                    break;

                case "fatherHin":
                    xpatient.fatherHin = rstring(in);
                    break;
                case "motherHin":
                    xpatient.motherHin = rstring(in);
                    break;

                case "tutorName":
                    xpatient.tutorName = rstring(in);
                    break;

                case "lastProfileVersion":
                    xpatient.lastProfileVersion = rinteger(in);
                    break;

                case "treatingProfessionnal":
                    xpatient.treatingProfessionnal = rinteger(in);
                    break;

                case "isSensible":
                    xpatient.isSensible = rboolean(in);
                    break;

                case "isScanned":
                    xpatient.isScanned = rboolean(in);
                    break;

                case "sofySelfCheckin":
                    xpatient.sofySelfCheckin = rboolean(in);
                    break;

                case "custodyTerms":
                    xpatient.custodyTerms = rstring(in);
                    break;

                case "sofyGuardianAccess":
                    xpatient.sofyGuardianAccess = rshort(in);
                    break;


                case "str":
                    // "str" is accepted but its value is never read back, and it is skipped
                    // without a log entry.
                    in.skipValue(); // skip that value
                    break;

                default:
                    // Unknown names are logged and skipped rather than failing, so extra fields do
                    // not stop the rest of the patient from loading.
                    logger.log(Level.SEVERE, "invalid XPatient json field name " + name + ". Value skipped.");
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // an unknown member that holds a list does not derail the loop.
                    in.skipValue();
            }
        }

        // It is reached only after hasNext returned false, so it consumes the closing brace and
        // leaves the stream just after the patient.
        in.endObject();

        return xpatient;
    }

    /**
     * Returns null for a JSON null and an empty set for []. For [5, 2, 5] the set holds 2 and 5.
     */
    private static IntAVLTreeSet readIntAVLTreeSet(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        final IntAVLTreeSet list = new IntAVLTreeSet();

        // Only the outer array is checked for null. A null element reaches nextInt and throws,
        // aborting the read.
        in.beginArray(); // just started!
        while (in.hasNext()) {
            list.add(in.nextInt());
        }
        in.endArray(); // just finished

        return list;
    }

    /**
     * Reads one address object. An empty object still yields an XAddress, so null only comes from
     * a JSON null, and only those array slots are dropped by readEditableDataObjectList.
     */
    private static XAddress readXAddress(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        final XAddress xaddress = new XAddress();

        in.beginObject(); // just started!
        while (in.hasNext()) {
            final String name = in.nextName();
            switch (name) {
                case "tag":
                    xaddress.setTag(rinteger(in));
                    break;
                case "version":
                    xaddress.setVersion(rinteger(in));
                    break;
                case "versionDateTime":
                    xaddress.setVersionDateTime(rlong(in));
                    break;
                case "id":
                    xaddress.id = rinteger(in);
                    break;

                case "street":
                    xaddress.street = rstring(in);
                    break;

                case "postalCode":
                    xaddress.postalCode = rstring(in);
                    break;

                case "note":
                    xaddress.note = rstring(in);
                    break;

                case "importance":
                    xaddress.importance = rshort(in);
                    break;

                case "country":
                    // country, city and province each have their own reader with the same id, name
                    // and isDeleted shape, and each may be null on its own.
                    xaddress.country = readXCountry(in);
                    break;

                case "city":
                    xaddress.city = readXCity(in);
                    break;

                case "province":
                    xaddress.province = readXProvince(in);
                    break;

                case "origin":
                    // An origin object with no id member leaves origin null, as does a JSON null.
                    xaddress.origin = readEnum(in, XContactInformationOrigin.class);
                    break;

                default:
                    // Unlike the patient message this text has no "Value skipped." suffix, but the
                    // value is skipped all the same.
                    logger.log(Level.SEVERE, "invalid XAddress json field name " + name);
                    in.skipValue();
            }
        }
        in.endObject();

        return xaddress;
    }

    /**
     * Reads one site link of the patient: its ids plus the addedAs enum. As with the other object
     * readers, {} gives an object with nothing set.
     */
    private static XPersonSite readXPersonSite(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        final XPersonSite xpersonSite = new XPersonSite();

        in.beginObject(); // just started!
        while (in.hasNext()) {
            final String name = in.nextName();
            switch (name) {
                case "tag":
                    xpersonSite.setTag(rinteger(in));
                    break;
                case "version":
                    xpersonSite.setVersion(rinteger(in));
                    break;
                case "versionDateTime":
                    xpersonSite.setVersionDateTime(rlong(in));
                    break;
                case "id":
                    xpersonSite.id = rinteger(in);
                    break;
                case "isSite":
                    // The JSON key "isSite" is what fills idSite. Renaming either side breaks this
                    // mapping.
                    xpersonSite.idSite = rinteger(in);
                    break;

                case "addedAs":
                    // SiteAddedAs is decoded the same way as the contact origins, from the id
                    // member only.
                    xpersonSite.addedAs = readEnum(in, SiteAddedAs.class);
                    break;

                default:
                    logger.log(Level.SEVERE, "invalid XPersonSite json field name " + name);
                    in.skipValue();
            }
        }
        in.endObject();

        return xpersonSite;
    }

    /**
     * readXCity and readXProvince below follow this same three-member pattern and differ only in
     * the class created and the log text, so a new member must be added to each reader separately.
     */
    private static XCountry readXCountry(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        final XCountry xobject = new XCountry();

        in.beginObject(); // just started!
        while (in.hasNext()) {
            final String name = in.nextName();
            switch (name) {
                case "id":
                    xobject.id = rinteger(in);
                    break;
                case "name":
                    xobject.name = rstring(in);
                    break;

                case "isDeleted":
                    // Here isDeleted is an integer, unlike the boolean on XPatient, so the JSON
                    // must carry a number.
                    xobject.isDeleted = rinteger(in);
                    // A JSON true here makes nextInt throw, so the sender must use a number such
                    // as 0 or 1.
                    break;

                default:
                    logger.log(Level.SEVERE, "invalid XCountry json field name " + name);
                    in.skipValue();
            }
        }
        in.endObject();

        return xobject;
    }

    /**
     * Same shape as readXCountry. An XCity is returned even for an empty object.
     */
    private static XCity readXCity(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        final XCity xobject = new XCity();

        in.beginObject(); // just started!
        while (in.hasNext()) {
            final String name = in.nextName();
            switch (name) {
                case "id":
                    xobject.id = rinteger(in);
                    break;
                case "name":
                    xobject.name = rstring(in);
                    break;

                case "isDeleted":
                    xobject.isDeleted = rinteger(in);
                    break;

                default:
                    logger.log(Level.SEVERE, "invalid XCity json field name " + name);
                    in.skipValue();
            }
        }
        in.endObject();

        return xobject;
    }

    /**
     * Same shape again. A province whose name is a JSON null still gets its id and isDeleted.
     */
    private static XProvince readXProvince(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        final XProvince xobject = new XProvince();

        in.beginObject(); // just started!
        while (in.hasNext()) {
            final String name = in.nextName();
            switch (name) {
                case "id":
                    xobject.id = rinteger(in);
                    break;
                case "name":
                    xobject.name = rstring(in);
                    break;

                case "isDeleted":
                    xobject.isDeleted = rinteger(in);
                    break;

                default:
                    logger.log(Level.SEVERE, "invalid XProvince json field name " + name);
                    in.skipValue();
            }
        }
        in.endObject();

        return xobject;
    }

    /**
     * Reads one contact entry. typeContact is a plain integer code, while origin goes through
     * readEnum.
     */
    private static XContactInformation readXContactInformation(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        final XContactInformation xcontact = new XContactInformation();

        in.beginObject(); // just started!
        while (in.hasNext()) {
            final String name = in.nextName();
            switch (name) {
                case "tag":
                    xcontact.setTag(rinteger(in));
                    break;
                case "version":
                    xcontact.setVersion(rinteger(in));
                    break;
                case "versionDateTime":
                    xcontact.setVersionDateTime(rlong(in));
                    break;
                case "id":
                    xcontact.id = rinteger(in);
                    break;
                case "typeContact":
                    // Kept as an Integer with no enum lookup, so any whole number is accepted as
                    // read.
                    xcontact.typeContact = rinteger(in);
                    break;

                case "contact":
                    xcontact.contact = rstring(in);
                    break;

                case "note":
                    xcontact.note = rstring(in);
                    break;

                case "importance":
                    xcontact.importance = rshort(in);
                    break;

                case "origin":
                    xcontact.origin = readEnum(in, XContactInformationOrigin.class);
                    break;

                default:
                    logger.log(Level.SEVERE, "invalid XContactInformation json field name " + name);
                    in.skipValue();
            }
        }
        in.endObject();

        return xcontact;
    }

    /**
     * Reads an enum sent as an object. Members other than "id" are skipped without logging. With
     * no "id", the result is null, and a repeated "id" keeps the last one.
     */
    private static <E extends Enum<E> & EnumWithValue<E>> E readEnum(final JsonReader in, final Class<E> enumClass) throws IOException {
        // A JSON null for the whole enum object gives null without reading further, which is
        // different from an object that lacks an id.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        E ret = null;

        in.beginObject(); // just started!
        while (in.hasNext()) {
            final String name = in.nextName();
            switch (name) {
                case "id":
                    // rinteger may return null here, and fromInt receives it as given.
                    ret = EnumWithValueFactory.fromInt(enumClass, rinteger(in));
                    break;
                default:
                    // Labels or names the sender attaches to the enum are discarded here, so only
                    // the numeric id decides the constant.
                    in.skipValue(); // skip that value
            }
        }
        in.endObject();

        return ret;
    }

    /**
     * A JSON null gives a list built with argument 0 instead of null. Each element is read by
     * itemReader.
     */
    private static <E extends IMinimalEditableDataObject> EditableDataObjectList<E> readEditableDataObjectList(final JsonReader in, final Class<E> itemClass, final JsonFunctionE<JsonReader, E> itemReader) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return new EditableDataObjectList<E>(0);
        }

        // A present array, even [], uses the no-argument constructor, so a JSON null and an empty
        // array produce lists built by different constructors.
        final EditableDataObjectList<E> list = new EditableDataObjectList<E>();

        in.beginArray(); // just started!
        while (in.hasNext()) {
            // itemReader must consume exactly one array element per call, or hasNext would
            // misjudge the end of the array. Each of the three readers passed in this class does
            // so.
            final E e = itemReader.apply(in);
            // Items that itemReader returns as null are left out, so the list can be shorter than
            // the JSON array.
            if (e != null) {
                list.add(e);
            }
        }
        // Consumes the closing bracket, leaving the stream positioned after the whole array for
        // the caller's next nextName.
        in.endArray(); // just finished

        return list;
    }

    /**
     * The values are collected first because XCitizenship takes them all in its constructor. Any
     * key that is missing is passed as null.
     */
    private static XCitizenship readCitizenship(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Locals hold the values so they can arrive in any order before the constructor runs. For
        // example, {"english":"A","id":3} gives new XCitizenship(3, "A", null).
        Integer id = null;
        String french = null;
        String english = null;

        in.beginObject();
        while (in.hasNext()) {
            final String name = in.nextName();
            switch (name) {
                case "id":
                    id = rinteger(in);
                    break;

                case "french":
                    french = rstring(in);
                    break;

                case "english":
                    english = rstring(in);
                    break;

                default:
                    // An unknown key is logged and skipped, so the three known values are still
                    // used.
                    logger.log(Level.SEVERE, "invalid XCitizenship json field name " + name);
                    in.skipValue();
            }
        }
        in.endObject();

        // The constructor order is id, english, french. Swapping the last two would mix up the
        // languages.
        return new XCitizenship(id, english, french);
    }

    /**
     * Returns Boolean rather than boolean so a JSON null stays null instead of becoming false.
     */
    private static Boolean rboolean(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // nextBoolean accepts only the literals true and false. A quoted "true" or a number throws
        // IllegalStateException.
        return in.nextBoolean();
    }

    private static LocalDate readLocalDate(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Nulls return before fromDayFrom1970 is called, so LocalDate never sees a missing value.
        // Any other token must be a whole number within int range, or nextInt throws.
        return LocalDate.fromDayFrom1970(in.nextInt());
    }

    /**
     * Reads a full int and narrows it to a short. Values outside the short range wrap: 40000
     * becomes -25536.
     */
    private static Short rshort(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        return (short)in.nextInt();
    }

    private static String rstring(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Numbers come back in their text form, so 3.50 gives "3.50". A boolean, an object or an
        // array throws IllegalStateException instead.
        return in.nextString();
    }

    /**
     * nextInt also accepts a quoted number. A fraction or a value beyond int range throws
     * NumberFormatException.
     */
    private static Integer rinteger(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Boxed so that a JSON null comes back as null rather than 0, keeping "absent" apart from
        // "zero" for the caller.
        return in.nextInt();
    }

    /**
     * Used for versionDateTime, whose values need the full long range.
     */
    private static Long rlong(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Like nextInt, nextLong takes quoted numbers too, and a value with a fraction throws
        // NumberFormatException.
        return in.nextLong();
    }


}
