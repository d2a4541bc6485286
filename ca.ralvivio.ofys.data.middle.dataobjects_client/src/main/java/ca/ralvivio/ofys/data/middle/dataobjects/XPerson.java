/*
 * Abstract editable person record holding name fields with uppercase search copies, demographic
 * codes, a birth date, an optional user, and three child lists: contact information, addresses and
 * sites. Most setters call setUpdated, and isDirty also asks the user and the child lists whether
 * they changed. Kryo write and read stream the fields in one fixed order, and each must mirror the
 * other exactly before handing off to the superclass. The remaining getters build display strings
 * or pick an address or contact entry by its list position or by its contact type.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.site.SiteAddedAs;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Comparator;

public abstract class XPerson extends EditableDataObject implements IPerson, IPersonReader, KryoSerializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each constant carries the one-letter id that is kept in the gender string field, and
     * toString returns a localized label from Messages.
     */
    public enum Gender {
	INCONNU("I") {
	    @Override
	    public String toString() {
		return Messages.getString("INCONNU");
	    }
	},
	MASCULIN("M") {
	    @Override
	    public String toString() {
		return Messages.getString("MASCULIN");
	    }
	},
	FEMININ("F") {
	    @Override
	    public String toString() {
		return Messages.getString("FEMININ");
	    }
	};
	public final String id;

	private Gender(String i) {
	    this.id = i;
	}

	/**
	 * Scans the constants and returns null instead of throwing when no id matches, e.g. from("M")
	 * gives MASCULIN while from("") or from(null) gives null.
	 */
	public static Gender from(String id) {
	    for (Gender g : Gender.values()) {
		if (g.id.equals(id)) {
		    return g;
		}
	    }
	    return null;
	}
    }

    /**
     * Etat civil : 0 = S.O. 1 = Celibataire 2 = Conjoint de fait 3 = Marie 4 = Divorce 5 = Veuf
     */
    public final static String MARITAL_STATUS_TEXT[] = { Messages.getString("SO"),
	    Messages.getString("CELIBATAIRE"), Messages.getString("CONJOINT_DE_FAIT"),
	    Messages.getString("MARIE"), Messages.getString("DIVORCE"), Messages.getString("VEUF") };

    /**
     * These are positions in MARITAL_STATUS_TEXT, e.g. MARITAL_STATUS_MARRIED = 3 selects the
     * MARIE label; the maritalStatus field holds such a value as a Short.
     */
    public static final int MARITAL_STATUS_SO = 0;
    public final static int MARITAL_STATUS_SINGLE = 1;
    public final static int MARITAL_STATUS_SPOUSE_IN_FACT = 2;
    public final static int MARITAL_STATUS_MARRIED = 3;
    public final static int MARITAL_STATUS_DIVORCED = 4;
    public final static int MARITAL_STATUS_WIDOWED = 5;
    /**
     * Langue de correspondance : 0 = Francais 1 = Anglais 2 = Espagnol 3 = Autre
     */
    public final static String LANGUAGE_CODE_TEXT[] = { Messages.getString("FRANCAIS"),
	    Messages.getString("ANGLAIS"), Messages.getString("ESPAGNOL"), Messages.getString("AUTRE") };

    /**
     * Positions in LANGUAGE_CODE_TEXT, e.g. LANGUAGE_CODE_SPANISH = 2 selects ESPAGNOL; the
     * languageCode field holds such a value as a Short.
     */
    public final static int LANGUAGE_CODE_FRENCH = 0;
    public final static int LANGUAGE_CODE_ENGLISH = 1;
    public final static int LANGUAGE_CODE_SPANISH = 2;
    public final static int LANGUAGE_CODE_OTHER = 3;

    /**
     * Race : 0=Blanc, 1=Autochtone 2=Noir 3=Origine latino-americaine
     * 4=Asiatique 5=Chinois 6=Philippin 7=Arabe asiatique occidental 8=Japonais 9=Coreen 10=Autre 11=Non specifie
     */
    public final static String RACE_TEXT[] = { Messages.getString("BLANC"),
	    Messages.getString("AUTOCHTONE"), Messages.getString("NOIR"),
	    Messages.getString("ORIGINE_AMERIQUE_LATINE"), Messages.getString("ASIATIQUE"),
	    Messages.getString("CHINOIS"), Messages.getString("PHILIPPIN"),
	    Messages.getString("ARABEASIATIQUE_OCCIDENTAL"), Messages.getString("JAPONAIS"),
	    Messages.getString("COREEN"), Messages.getString("AUTRE"),
	    Messages.getString("NON_SPECIFIE") };

    /**
     * Status types: 0 = Actif 1 = Non Actif
     */
    public final static String[] STATUS_TEXT = { Messages.getString("ACTIF"),
	    Messages.getString("INACTIF") };

    public final static int TYPE_UNKNOWN = 0;
    public final static int TYPE_PATIENT = 1;
    public final static int TYPE_EMPLOYEE = 2;
    public final static int TYPE_PROFESSIONNAL = 3;

    public XUser user;
    public Boolean isUser;
    public String lastName;
    /**
     * Uppercase copy of lastName, rewritten by setLastName every time the last name changes.
     */
    public String searchLastName;
    public String midInitial;
    public String firstName;
    public String searchFirstName;
    public String gender;
    public Short race;
    public Short languageCode;
    public Short maritalStatus;
    public LocalDate birthDate;
    public String note;
    public String title;
    public Boolean isDeleted;
    /**
     * Integer.MIN_VALUE here is reported as null by getIdPerson.
     */
    public Integer idPerson;
    /**
     * Stored as given; nothing in this class computes it from birthDate.
     */
    public Short age;
    public XCitizenship citizenship;
    public XImageDecorator decorators;
    /**
     * These arrays are not serialized and are shared by reference in clone.
     */
    public String sites[];
    public String adresses[];
    public String contacts[];

    /**
     * The three child lists are written by write, deep-cloned by clone and copyTo, and consulted
     * by isDirty.
     */
    public EditableDataObjectList<XContactInformation> lstContactInformation;
    public EditableDataObjectList<XAddress> lstAddress;
    public EditableDataObjectList<XPersonSite> lstSites;

    /**
     * Orders by importance ascending and breaks ties by id. When importances are equal and o1 has
     * a null id, o1 goes first; otherwise an o2 with a null id goes first. Example: (importance 1,
     * id 7) against (importance 1, id 3) returns a positive value, so id 3 sorts first.
     */
    public static Comparator<IImportance> compImportance = new Comparator<IImportance>() {
	@Override
	public int compare(IImportance o1, IImportance o2) {
	    int i = o1.getImportance().compareTo(o2.getImportance());
	    if (i == 0) {
		if (o1.getId() == null) {
		    return -1;
		}
		if (o2.getId() == null) {
		    return 1;
		}
		return o1.getId().compareTo(o2.getId());
	    }
	    return i;
	}
    };

    // text pour le codec de la serialization
    protected String str;
    /**
     * Defaults to PAT, so a new instance answers true to isPatient until the type is changed.
     */
    public XPersonType personType = XPersonType.PAT;

    public Integer externalId;

    /**
     * Runs initialize, so each new instance starts marked new, with empty strings and empty child
     * lists instead of nulls.
     */
    public XPerson() {
	initialize();
    }

    public Integer getExternalId() {
	return externalId;
    }

    public void setExternalId(Integer externalId) {
	this.externalId = externalId;
	this.setUpdated();
    }

    /**
     * Calls setNew first, then goes through the setters. race, languageCode, maritalStatus,
     * idPerson, user, externalId and personType are not reset here, so on a fresh instance they
     * keep their field defaults. setLastName("") already blanks searchLastName before the explicit
     * call that follows it.
     */
    @Override
    public void initialize() {
	this.setNew();
	this.setLastName("");
	this.setSearchLastName("");
	this.setMidInitial("");
	this.setFirstName("");
	this.setSearchFirstName("");
	this.setBirthDate(null);
	this.setGender("");
	this.setIsUser(false);
	this.setNote("");
	this.setTitle("");
	this.setIsDeleted(false);
	this.setCitizenship(null);
	this.setLstContactInformation(new EditableDataObjectList<XContactInformation>());
	this.setLstAddress(new EditableDataObjectList<XAddress>());
	this.setAge((short) (0));
	this.setDecorators(XImageDecorator.NULL_DECORATORS);
	this.setLstSites(new EditableDataObjectList<XPersonSite>());
    }

    /**
     * Short-circuits as soon as one part is dirty; a null user or null list counts as clean.
     */
    @Override
    public boolean isDirty() {
	boolean dirty = super.isDirty();

	dirty = dirty || (user != null && user.isDirty());
	dirty = dirty || (lstContactInformation != null && lstContactInformation.isDirty());
	dirty = dirty || (lstAddress != null && lstAddress.isDirty());
	dirty = dirty || (lstSites != null && lstSites.isDirty());

	return dirty;
    }

    @Override
    public XUser getUser() {
	return user;
    }

    /**
     * The sentinel Integer.MIN_VALUE comes back as null, so callers never see it as a real id.
     */
    @Override
    public Integer getIdPerson() {
	if (idPerson != null) {
	    if (Integer.MIN_VALUE == idPerson.intValue()) {
		return null;
	    }
	}
	return idPerson;
    }

    /**
     * Converts Integer.MIN_VALUE to null before storing it, so the field holds null rather than
     * the sentinel.
     */
    public void setIdPerson(Integer idPerson) {
	if (idPerson != null) {
	    if (Integer.MIN_VALUE == idPerson.intValue()) {
		idPerson = null;
	    }
	}
	this.idPerson = idPerson;
	this.setUpdated();
    }

    /**
     * Unlike the Integer overload, this stores Integer.MIN_VALUE as given; getIdPerson still hides
     * it.
     */
    public void setIdPerson(int idPerson) {
	this.idPerson = idPerson;
	this.setUpdated();
    }

    @Override
    public Short getAge() {
	return age;
    }

    public void setAge(Short age) {
	this.age = age;
	this.setUpdated();
    }

    /**
     * These three checks compare personType by equals, so a null personType makes all of them
     * false.
     */
    @Override
    public boolean isPatient() {
	return XPersonType.PAT.equals(personType);
    }

    @Override
    public boolean isEmployee() {
	return XPersonType.EMP.equals(personType);
    }

    @Override
    public boolean isProfessionnal() {
	return XPersonType.PROF.equals(personType);
    }

    /**
     * Ecris le nom et le prenom sur une ligne, separes par une virgule
     */
    @Override
    public String getName() {
	String last = this.getLastName();
	String first = this.getFirstName();

	JoinList list = new JoinList(", ", 2);
	list.setAllowBlank(false);
	list.setTrim(true);
	list.add(last);
	list.add(first);

	return list.toString();
    }

    /**
     * Ecris le prenom et le nom sur une ligne
     */
    @Override
    public String getFirstAndLastName() {
	String first = this.getFirstName();
	String last = this.getLastName();

	JoinList list = new JoinList(" ", 2);
	list.setAllowBlank(false);
	list.setTrim(true);
	list.add(first);
	list.add(last);

	return list.toString();
    }

    public void setUser(XUser user) {
	this.user = user;
	this.setUpdated();
    }

    @Override
    public String getLastName() {
	return lastName;
    }

    /**
     * Also overwrites searchLastName with the uppercase form using the default locale. To give it
     * a different value, call setSearchLastName after this method.
     */
    public void setLastName(String lastName) {
	this.lastName = lastName;
	this.searchLastName = (lastName == null) ? null : lastName.toUpperCase();
	this.setUpdated();
    }

    @Override
    public String getSearchLastName() {
	return searchLastName;
    }

    /**
     * Leaves lastName alone; a later setLastName replaces this value.
     */
    public void setSearchLastName(String searchLastName) {
	this.searchLastName = searchLastName;
	this.setUpdated();
    }

    @Override
    public String getMidInitial() {
	return midInitial;
    }

    public void setMidInitial(String midInitial) {
	this.midInitial = midInitial;
	this.setUpdated();
    }

    @Override
    public String getFirstName() {
	return firstName;
    }

    /**
     * Keeps searchFirstName as the uppercase form of the new first name, or null when the name is
     * null.
     */
    public void setFirstName(String firstName) {
	this.firstName = firstName;
	this.searchFirstName = (firstName == null) ? null : firstName.toUpperCase();
	this.setUpdated();
    }

    @Override
    public String getSearchFirstName() {
	return searchFirstName;
    }

    public void setSearchFirstName(String searchFirstName) {
	this.searchFirstName = searchFirstName;
	this.setUpdated();
    }

    @Override
    public String getGender() {
	return gender;
    }

    /**
     * Stored as a raw string. Gender.from maps a letter to the enum, and the empty string set by
     * initialize maps to no constant.
     */
    public void setGender(String gender) {
	this.gender = gender;
	this.setUpdated();
    }

    @Override
    public Short getRace() {
	return race;
    }

    public void setRace(Short race) {
	this.race = race;
	this.setUpdated();
    }

    @Override
    public Short getLanguageCode() {
	return languageCode;
    }

    public void setLanguageCode(Short languageCode) {
	this.languageCode = languageCode;
	this.setUpdated();
    }

    @Override
    public Short getMaritalStatus() {
	return maritalStatus;
    }

    public void setMaritalStatus(Short maritalStatus) {
	this.maritalStatus = maritalStatus;
	this.setUpdated();
    }

    @Override
    public LocalDate getBirthDate() {
	return birthDate;
    }

    public void setBirthDate(LocalDate birthDate) {
	this.birthDate = birthDate;
	this.setUpdated();
    }

    @Override
    public Boolean getIsUser() {
	return isUser;
    }

    public void setIsUser(Boolean isUser) {
	this.isUser = isUser;
	this.setUpdated();
    }

    @Override
    public String getNote() {
	return note;
    }

    public void setNote(String note) {
	this.note = note;
	this.setUpdated();
    }

    @Override
    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
	this.setUpdated();
    }

    @Override
    public Boolean getIsDeleted() {
	return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
	this.isDeleted = isDeleted;
	this.setUpdated();
    }

    @Override
    public XCitizenship getCitizenship() {
	return citizenship;
    }

    public void setCitizenship(XCitizenship citizenship) {
	this.citizenship = citizenship;
	this.setUpdated();
    }

    /**
     * The order of these calls is the wire format, and read consumes the same fields in the same
     * order. Adding, removing or reordering a field here without the same change in read shifts
     * every later value.
     */
    @Override
    public void write(Kryo kryo, Output out) {
	out.writeByte(MiscUtil.fromBoolean(this.isUser));
	out.writeString(MiscUtil.fromString(this.lastName));
	out.writeString(MiscUtil.fromString(this.searchLastName));
	out.writeString(MiscUtil.fromString(this.midInitial));
	out.writeString(MiscUtil.fromString(this.firstName));
	out.writeString(MiscUtil.fromString(this.searchFirstName));
	out.writeString(MiscUtil.fromString(this.gender));
	out.writeShort(MiscUtil.fromShort(this.race));
	out.writeShort(MiscUtil.fromShort(this.languageCode));
	out.writeShort(MiscUtil.fromShort(this.maritalStatus));
	out.writeShort(MiscUtil.fromLocalDateToShort(this.birthDate));
	out.writeString(MiscUtil.fromString(this.note));
	out.writeString(MiscUtil.fromString(this.title));
	out.writeByte(MiscUtil.fromBoolean(this.isDeleted));
	out.writeInt(MiscUtil.fromInt(idPerson));
	out.writeShort(MiscUtil.fromShort(age));

	// Citizenship and decorators may be null because they are written with writeObjectOrNull; read
	// uses readObjectOrNull with the same classes.
	kryo.writeObjectOrNull(out, citizenship, XCitizenship.class);
	kryo.writeObjectOrNull(out, decorators, XImageDecorator.class);

	// ContactInformation
	short size = (short) ((lstContactInformation == null) ? 0 : (lstContactInformation.size()));
	out.writeShort(size);
	if (size > 0) {
	    for (int i = 0; i < size; i++) {
		kryo.writeObject(out, lstContactInformation.get(i));
	    }
	}

	// Address
	size = (short) ((lstAddress == null) ? 0 : (lstAddress.size()));
	out.writeShort(size);
	if (size > 0) {
	    for (int i = 0; i < size; i++) {
		kryo.writeObject(out, lstAddress.get(i));
	    }
	}

	// Sites
	size = (short) ((lstSites == null) ? 0 : (lstSites.size()));
	out.writeShort(size);
	if (size > 0) {
	    for (int i = 0; i < size; i++) {
		kryo.writeObject(out, lstSites.get(i));
	    }
	}

	out.writeString(MiscUtil.fromString(str));
	// A null personType is written as SYST's value, so after a round trip the type is whatever
	// XPersonType.from returns for that value rather than null.
	out.writeShort((this.personType == null) ? XPersonType.SYST.getValue() : this.personType
		.getValue());
	out.writeInt(MiscUtil.fromInt(this.externalId));
	kryo.writeObjectOrNull(out, user, XUser.class);

	// The superclass state goes last, matching super.read at the end of read.
	super.write(kryo, out);
    }

    /**
     * Assigns the fields directly instead of using the setters. No setUpdated is triggered, and
     * the search names are taken as stored rather than recomputed from the names.
     */
    @Override
    public void read(Kryo kryo, Input in) {
	isUser = MiscUtil.toBoolean(in.readByte());
	lastName = MiscUtil.toString(in.readString());
	searchLastName = MiscUtil.toString(in.readString());
	midInitial = MiscUtil.toString(in.readString());
	firstName = MiscUtil.toString(in.readString());
	searchFirstName = MiscUtil.toString(in.readString());
	gender = MiscUtil.toString(in.readString());
	race = MiscUtil.toShort(in.readShort());
	languageCode = MiscUtil.toShort(in.readShort());
	maritalStatus = MiscUtil.toShort(in.readShort());
	birthDate = MiscUtil.toLocalDate(in.readShort());
	note = MiscUtil.toString(in.readString());
	title = MiscUtil.toString(in.readString());
	isDeleted = MiscUtil.toBoolean(in.readByte());
	idPerson = MiscUtil.toInt(in.readInt());
	age = MiscUtil.toShort(in.readShort());

	citizenship = kryo.readObjectOrNull(in, XCitizenship.class);
	decorators = kryo.readObjectOrNull(in, XImageDecorator.class);

	// ContactInformation
	short size = in.readShort();
	lstContactInformation = MiscUtil.extracted(kryo, in, size, XContactInformation.class);
	MiscUtil.trySort(lstContactInformation, compImportance);

	// Address
	size = in.readShort();
	lstAddress = MiscUtil.extracted(kryo, in, size, XAddress.class);
	MiscUtil.trySort(lstAddress, compImportance);

	// Sites
	size = in.readShort();
	lstSites = MiscUtil.extracted(kryo, in, size, XPersonSite.class);

	str = MiscUtil.toString(in.readString());
	personType = XPersonType.from((int) in.readShort());
	this.externalId = MiscUtil.toInt(in.readInt());
	user = kryo.readObjectOrNull(in, XUser.class);

	super.read(kryo, in);
    }

    /**
     * With a null id this falls back to the superclass equals. With an id, it compares the hash
     * codes built by hashCode from that id.
     */
    @Override
    public boolean equals(Object obj) {
	boolean equals = false;

	if (obj instanceof XPerson) {
	    if (this.getId() == null) {
		equals = super.equals(obj);
	    } else {
		equals = hashCode() == obj.hashCode();
	    }
	}
	return equals;
    }

    /**
     * With an id, hashes the string "XPerson" joined to the id's hashCode, e.g. an id whose
     * hashCode is 42 hashes the string "XPerson42".
     */
    @Override
    public int hashCode() {
	int hashCode = 0;

	if (this.getId() == null) {
	    hashCode = super.hashCode();
	} else {
	    hashCode = ("XPerson" + this.getId().hashCode()).hashCode();
	}

	return hashCode;
    }

    @Override
    public String toString() {
	return super.toString();
    }

    /**
     * Sets the serialized text without calling setUpdated.
     */
    public void setText(String string) {
	str = string;
    }

    /**
     * user and citizenship are cloned and the three lists are deep-cloned. decorators and the
     * sites, adresses and contacts arrays are shared by reference with the original. A null list
     * in the original is not reassigned on the copy.
     */
    @Override
    public XPerson clone() {
	XPerson copy = (XPerson) super.clone();

	copy.idPerson = idPerson;
	copy.lastName = lastName;
	copy.searchLastName = searchLastName;
	copy.firstName = firstName;
	copy.searchFirstName = searchFirstName;
	copy.midInitial = midInitial;
	copy.gender = gender;
	copy.birthDate = birthDate;
	copy.isDeleted = isDeleted;
	copy.isUser = isUser;
	copy.user = user == null ? null : user.clone();
	copy.note = note;
	copy.title = title;
	copy.citizenship = citizenship == null ? null : citizenship.clone();
	copy.languageCode = languageCode;
	copy.maritalStatus = maritalStatus;
	copy.age = age;

	copy.decorators = decorators;
	copy.race = race;

	// Address
	if (lstAddress != null) {
	    copy.lstAddress = lstAddress.deepClone();
	}

	// ContactInformation
	if (lstContactInformation != null) {
	    copy.lstContactInformation = lstContactInformation.deepClone();
	}

	// Sites
	if (lstSites != null) {
	    copy.lstSites = lstSites.deepClone();
	}

	copy.contacts = contacts;
	copy.adresses = adresses;
	copy.sites = sites;

	copy.externalId = externalId;
	copy.personType = personType;

	return copy;
    }

    /**
     * Fills an existing target by direct field writes, without setUpdated. Unlike clone, it copies
     * str but not decorators, externalId or the arrays. When the source's citizenship, user or a
     * list is null, the target keeps its own value instead of being set to null.
     */
    public void copyTo(XPerson target) {
	target.lastName = lastName;
	target.searchLastName = searchLastName;
	target.midInitial = midInitial;
	target.firstName = firstName;
	target.searchFirstName = searchFirstName;
	target.gender = gender;
	target.race = race;
	target.languageCode = languageCode;
	target.maritalStatus = maritalStatus;
	target.birthDate = birthDate;
	target.isUser = isUser;
	target.note = note;
	target.title = title;
	target.isDeleted = isDeleted;
	target.idPerson = idPerson;
	target.age = age;

	target.str = str;

	if (citizenship != null) {
	    target.citizenship = citizenship.clone();
	}

	// Address
	if (lstAddress != null) {
	    target.lstAddress = lstAddress.deepClone();
	}

	// ContactInformation
	if (lstContactInformation != null) {
	    target.lstContactInformation = lstContactInformation.deepClone();
	}

	// Sites
	if (lstSites != null) {
	    target.lstSites = lstSites.deepClone();
	}

	if (user != null) {
	    target.user = user.clone();
	}

	target.personType = this.personType;
    }

    @Override
    public EditableDataObjectList<XAddress> getLstAddress() {
	return lstAddress;
    }

    public void setLstAddress(EditableDataObjectList<XAddress> lstAddress0) {
	lstAddress = lstAddress0;
	this.setUpdated();
    }

    /**
     * Creates the list on first use when it is null, then appends the address and marks the object
     * updated.
     */
    public void addAddress(XAddress a) {
	if (lstAddress == null) {
	    lstAddress = new EditableDataObjectList<XAddress>();
	}
	lstAddress.add(a);
	this.setUpdated();
    }

    @Override
    public EditableDataObjectList<XContactInformation> getLstContactInformation() {
	return lstContactInformation;
    }

    public void setLstContactInformation(
	    EditableDataObjectList<XContactInformation> lstContactInformation) {
	this.lstContactInformation = lstContactInformation;
	this.setUpdated();
    }

    /**
     * Same lazy creation as addAddress, applied to the contact information list.
     */
    public void addContactInformation(XContactInformation a) {
	if (lstContactInformation == null) {
	    lstContactInformation = new EditableDataObjectList<XContactInformation>();
	}
	lstContactInformation.add(a);
	this.setUpdated();
    }

    @Override
    public XImageDecorator getDecorators() {
	return decorators;
    }

    /**
     * Does not call setUpdated, unlike most setters here.
     */
    public void setDecorators(XImageDecorator decorators0) {
	this.decorators = decorators0;
    }

    /**
     * Merges the superclass result with the user's validation when a user is set; the child lists
     * are not validated here.
     */
    @Override
    public IStatus valid() {
	MultiStatus status = new MultiStatus();

	status.add(super.valid());
	if (this.user != null) {
	    status.add(this.user.valid());
	}

	return status;
    }

    /**
     * Appends the birth date in the format from FormatDateProvider, then the gender in parentheses
     * with no space before it. A blank gender or "I" is left out. Example: name "Dupont, Marie",
     * no birth date and gender "F" give "Dupont, Marie(F)".
     */
    @Override
    public String getNameBirthdateSex() {
	StringBuilder sb = new StringBuilder(30);
	sb.append(this.getName());

	LocalDate dob = this.getBirthDate();
	if (dob != null) {
	    sb.append(' ');
	    sb.append(LocalDateFormat.format(dob, FormatDateProvider.getFormatDate().toString()));
	}

	String sex = this.getGender();
	if (!StringUtils.isBlank(sex) && !"I".equals(sex)) {
	    sb.append('(').append(sex).append(')');
	}

	return sb.toString();
    }

    @Override
    public IEditableDataObjectList<XPersonSite> getLstSites() {
	return lstSites;
    }

    public void setLstSites(EditableDataObjectList<XPersonSite> sites) {
	lstSites = sites;
	setUpdated();
    }

    /**
     * Only entries whose addedAs is WORK_SITE count, and their site id must equal the given site's
     * id. A null site, a null site id, or a null or empty list returns false.
     */
    @Override
    public boolean isAssociatedWithSite(XSite site) {
	if (site == null || site.getId() == null || lstSites == null || lstSites.isEmpty()) {
	    return false;
	}

	for (XPersonSite ps : lstSites) {
	    if (ps != null && ps.getAddedAs() == SiteAddedAs.WORK_SITE && ps.getIdSite() != null
		    && ps.getIdSite().equals(site.getId())) {
		return true;
	    }
	}

	return false;
    }

    /**
     * Returns the first address in list order, which after read is the order left by trySort;
     * returns null when there is none.
     */
    @Override
    public XAddress getAddress1() {
	if (lstAddress != null && lstAddress.size() > 0) {
	    return lstAddress.get(0);
	}
	return null;
    }

    /**
     * This getter and the address getters that follow return null when getAddress1 finds no
     * address.
     */
    @Override
    public String getStreet() {
	XAddress addr = getAddress1();
	if (addr != null) {
	    return addr.getStreet();
	}
	return null;
    }

    @Override
    public XCity getCity() {
	XAddress addr = getAddress1();
	if (addr != null) {
	    return addr.getCity();
	}
	return null;
    }

    @Override
    public XProvince getProvince() {
	XAddress addr = getAddress1();
	if (addr != null) {
	    return addr.getProvince();
	}
	return null;
    }

    @Override
    public XCountry getCountry() {
	XAddress addr = getAddress1();
	if (addr != null) {
	    return addr.getCountry();
	}
	return null;
    }

    @Override
    public String getPostalCode() {
	XAddress addr = getAddress1();
	if (addr != null) {
	    return addr.getPostalCode();
	}
	return null;
    }

    @Override
    public String getNoteAddress() {
	XAddress addr = getAddress1();
	if (addr != null) {
	    return addr.getNote();
	}
	return null;
    }

    /**
     * Returns null when index is at or past the list size or the list is null.
     */
    @Override
    public XContactInformation getContactInformation(int index) {
	if (lstContactInformation != null && lstContactInformation.size() > index) {
	    return lstContactInformation.get(index);
	}
	return null;
    }

    /**
     * The First and Second variants are aliases for positions 0 and 1 through
     * getContactInformation.
     */
    @Override
    public XContactInformation getFirstContactInformation() {
	return getContactInformation1();
    }

    @Override
    public XContactInformation getSecondContactInformation() {
	return getContactInformation2();
    }

    @Override
    public XContactInformation getContactInformation1() {
	return getContactInformation(0);
    }

    @Override
    public String getFirstContactInformationContact() {
	XContactInformation contactInfo = getContactInformation1();
	if (contactInfo != null) {
	    return contactInfo.contact;
	}
	return null;
    }

    @Override
    public XContactInformation getContactInformation2() {
	return getContactInformation(1);
    }

    @Override
    public String getSecondContactInformationContact() {
	XContactInformation contactInfo = getContactInformation2();
	if (contactInfo != null) {
	    return contactInfo.contact;
	}
	return null;
    }

    /**
     * Type of the entry at position 0, or null when there is no such entry.
     */
    @Override
    public Integer getTypeContact1() {
	XContactInformation contactInfo = getContactInformation1();
	if (contactInfo != null) {
	    return contactInfo.typeContact;
	}
	return null;
    }

    @Override
    public String getFirstContactInformationNote() {
	XContactInformation contactInfo = getContactInformation1();
	if (contactInfo != null) {
	    return contactInfo.note;
	}
	return null;
    }

    @Override
    public Integer getSecondContactInformationType() {
	XContactInformation contactInfo = getContactInformation2();
	if (contactInfo != null) {
	    return contactInfo.typeContact;
	}
	return null;
    }

    @Override
    public String getSecondContactInformationNote() {
	XContactInformation contactInfo = getContactInformation2();
	if (contactInfo != null) {
	    return contactInfo.note;
	}
	return null;
    }

    /**
     * These type-based lookups loop over lstContactInformation directly and unbox typeContact.
     * They therefore require a non-null list and a non-null type on every entry visited, and they
     * return the first matching entry in list order.
     */
    @Override
    public String getEmailPrincContact() {
	for (XContactInformation contact : lstContactInformation) {
	    if (contact.typeContact
		    .intValue() == XContactInformation.CONTACT_TYPE_EMAIL.intValue()) {
		return contact.contact;
	    }
	}
	return null;
    }

    /**
     * Same scan, but it matches CONTACT_TYPE_EMAILS_AUTRES and returns that entry's contact
     * string.
     */
    public String getEmailAutreContact() {
	for (XContactInformation contact : lstContactInformation) {
	    if (contact.typeContact.intValue() == XContactInformation.CONTACT_TYPE_EMAILS_AUTRES
		    .intValue()) {
		return contact.contact;
	    }
	}
	return null;
    }

    @Override
    public XContactInformation getEmailPrinc() {
	for (XContactInformation contact : lstContactInformation) {
	    if (contact.typeContact
		    .intValue() == XContactInformation.CONTACT_TYPE_EMAIL.intValue()) {
		return contact;
	    }
	}
	return null;
    }

    @Override
    public String getCell() {
	for (XContactInformation contact : lstContactInformation) {
	    if (contact.typeContact
		    .intValue() == XContactInformation.CONTACT_TYPE_CELL_TEXTO.intValue()) {
		return contact.contact;
	    }
	}
	return null;
    }

    /**
     * Returns the whole entry for the first CONTACT_TYPE_CELL_TEXTO match, so getIdCell and
     * getCellNote can read its id and note.
     */
    @Override
    public XContactInformation getContactInformationCellPrinc() {
	for (XContactInformation contact : lstContactInformation) {
	    if (contact.typeContact
		    .intValue() == XContactInformation.CONTACT_TYPE_CELL_TEXTO.intValue()) {
		return contact;
	    }
	}
	return null;
    }

    @Override
    public XContactInformation getContactInformationCellAutre() {
	for (XContactInformation contact : lstContactInformation) {
	    if (contact.typeContact
		    .intValue() == XContactInformation.CONTACT_TYPE_CELL_AUTRE.intValue()) {
		return contact;
	    }
	}
	return null;
    }

    /**
     * Looks only at positions 0 and 1 and takes the first entry whose contact is non-blank and
     * whose type is in CONTACT_PHONE_TYPES. Example: an email at 0 and a phone at 1 give the phone
     * at 1, but a phone at position 2 is never found.
     */
    public XContactInformation getFirstPhoneNumberContactInformation() {
	String contact = getFirstContactInformationContact();
	Integer type = getTypeContact1();
	if (!org.apache.commons.lang3.StringUtils.isBlank(contact)
		&& XContactInformation.CONTACT_PHONE_TYPES.contains(type)) {
	    return getFirstContactInformation();
	}

	contact = getSecondContactInformationContact();
	type = getSecondContactInformationType();
	if (!org.apache.commons.lang3.StringUtils.isBlank(contact)
		&& XContactInformation.CONTACT_PHONE_TYPES.contains(type)) {
	    return getSecondContactInformation();
	}

	return null;
    }

    /**
     * Returns the phone entry's contact through getFormatedContact, or null when
     * getFirstPhoneNumberContactInformation finds none.
     */
    @Override
    public String getFirstPhoneNumberContact() {
	XContactInformation contact = getFirstPhoneNumberContactInformation();
	if (contact != null) {
	    return contact.getFormatedContact();
	} else {
	    return null;
	}
    }

    @Override
    public String getFirstPhoneNumberContactNote() {
	XContactInformation contact = getFirstPhoneNumberContactInformation();
	if (contact != null) {
	    return contact.getNote();
	} else {
	    return null;
	}
    }

    /**
     * Id of the first CONTACT_TYPE_EMAIL entry, or null when the list has none.
     */
    @Override
    public Integer getIdEmailPrinc() {
	XContactInformation princ = getEmailPrinc();
	if (princ != null) {
	    return princ.id;
	} else {
	    return null;
	}
    }

    @Override
    public String getEmailPrincNote() {
	XContactInformation princ = getEmailPrinc();
	if (princ != null) {
	    return princ.note;
	} else {
	    return null;
	}
    }

    @Override
    public Integer getIdCell() {
	XContactInformation princ = getContactInformationCellPrinc();
	if (princ != null) {
	    return princ.id;
	} else {
	    return null;
	}
    }

    @Override
    public String getCellNote() {
	XContactInformation princ = getContactInformationCellPrinc();
	if (princ != null) {
	    return princ.note;
	} else {
	    return null;
	}
    }

    public XPersonType getPersonType() {
	return personType;
    }

    /**
     * Does not call setUpdated. The value drives isPatient, isEmployee and isProfessionnal, and a
     * null value is serialized as SYST.
     */
    public void setPersonType(XPersonType personType) {
	this.personType = personType;
    }
}
