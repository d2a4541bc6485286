/*
 * Extends the person record with professional codes, a type, on-call and billing fields and a list
 * of replacements, and serializes them with Kryo. write and read walk the fields in one fixed
 * order and then pass to the parent, so a field added to one must go into the other at the same
 * position. Most setters store a value and mark the object updated, and isDirty also consults the
 * replacement list and billing details. Two instances with equal hash codes compare equal, which
 * for stored objects means the same id. Helpers derive 5- and 6-digit forms of the code.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.billingnb.XProfessionnalFacturationNB;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.RxVigilanceLicenceType;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class XProfessionnal extends XPerson
		implements ICompletionComboItem, KryoSerializable
{

	public static final String	DEFAULT_PROF_CODE						= "9999999";

	/**
	 * SerialID
	 */
	private static final long	serialVersionUID						= 1L;

	public static final String[] PROFESSIONNAL_ON_CALL_TEXT = {Messages.getString("SUR_APPEL__ENDROIT_1"), //$NON-NLS-1$
			Messages.getString("SUR_APPEL__ENDROIT_2"), //$NON-NLS-1$
			Messages.getString("SUR_APPEL__ENDROIT_3") //$NON-NLS-1$
	};
;

	/**
	 * The positive values are distinct powers of two, with 0 and -1 set apart from them.
	 */
	public static final int TYPE_TREATING_NONE = -1;
	public static final int TYPE_TREATING_ALL = 0;
	public static final int TYPE_TREATING_APPOINTMENT = 1;
	public static final int TYPE_TREATING_BILLING = 2;
	public static final int TYPE_TREATING_ENCOUNTER = 4;
	public static final int TYPE_TREATING_PRESCRIPTION = 8;
	public static final int TYPE_TREATING_SCANNING = 32;

	public Integer id;
	public String code;
	public String codeRamq;
	public String codeCollege;
	public XProfessionnalType type;
	public RxVigilanceLicenceType rxvLicence;
	public Integer speciality;
	public Integer onCallLocation;
	public boolean isProfTx;
	public boolean isSetSeenManual;
	public boolean isHubSynchro; // Professionnel de la clinique du hub
	public boolean useAppointment;
	public String encounterHeader;
	public Boolean isOnCallProfessionnal;
	public String noAgenceRamq;
	public String noGroup;
	public XProfessionnalFacturationNB facturationNB;
	public String[] replaces;
	public EditableDataObjectList<XPersonReplacement> listReplacements;
	public String b2bUserIdRamq;
	public String	billingName;

	@Override
	public void write(Kryo kryo, Output out) {

		// Each scalar field goes out through a MiscUtil.fromX helper and comes back in read
		// through the matching toX helper at the same position.
		out.writeInt(MiscUtil.fromInt(this.id));
		out.writeString(MiscUtil.fromString(this.code));
		out.writeString(MiscUtil.fromString(this.codeRamq));
		out.writeString(MiscUtil.fromString(this.codeCollege));
		out.writeShort(this.type.getValue());
		// A missing licence goes out as 0, and read passes that value to
		// RxVigilanceLicenceType.from.
		out.writeShort(this.rxvLicence == null ? 0 : this.rxvLicence.getValue());
		out.writeInt(MiscUtil.fromInt(this.speciality));
		out.writeInt(MiscUtil.fromInt(this.onCallLocation));
		out.writeBoolean(this.isProfTx);
		out.writeBoolean(this.isSetSeenManual);
		out.writeBoolean(this.isHubSynchro);
		out.writeBoolean(this.useAppointment);
		out.writeString(MiscUtil.fromString(this.encounterHeader));
		out.writeByte(MiscUtil.fromBoolean(this.isOnCallProfessionnal));
		out.writeString(MiscUtil.fromString(this.noAgenceRamq));
		out.writeString(MiscUtil.fromString(this.noGroup));

		// A leading byte marks whether billing details follow: 0 means none, 1 means the object
		// comes next, and read checks for exactly 1.
		if (this.facturationNB == null)
		{
			out.writeByte(0);
		}
		else
		{
			out.writeByte(1);
			kryo.writeObject(out, this.facturationNB);
		}

		// The replacement count is written as a short, then each entry in order; a null list is
		// written as a count of 0 with no entries.
		short size = (short) (this.listReplacements == null ? 0 : this.listReplacements.size());
		out.writeShort(size);
		if (size > 0)
		{
			for (int i = 0; i < size; i++)
			{
				kryo.writeObject(out, this.listReplacements.get(i));
			}
		}

		out.writeString(MiscUtil.fromString(this.b2bUserIdRamq));
		out.writeString(MiscUtil.fromString(this.billingName));

		// The parent's fields come after all of this class's fields, matching the order in read.
		super.write(kryo, out);
	}

	@Override
	public void read(Kryo kryo, Input in) {
		// Must mirror write field for field, because reading one field out of order would shift
		// every value after it.
		this.id = MiscUtil.toInt(in.readInt());
		this.code = MiscUtil.toString(in.readString());
		this.codeRamq = MiscUtil.toString(in.readString());
		this.codeCollege = MiscUtil.toString(in.readString());
		// Type and licence come back as shorts and are mapped to their enum values by the from
		// methods.
		this.type = XProfessionnalType.from((int) in.readShort());
		this.rxvLicence = RxVigilanceLicenceType.from((int) in.readShort());
		this.speciality = MiscUtil.toInt(in.readInt());
		this.onCallLocation = MiscUtil.toInt(in.readInt());
		this.isProfTx = in.readBoolean();
		this.isSetSeenManual = in.readBoolean();
		this.isHubSynchro = in.readBoolean();
		this.useAppointment = in.readBoolean();
		this.encounterHeader = MiscUtil.toString(in.readString());
		this.isOnCallProfessionnal = MiscUtil.toBoolean(in.readByte());
		this.noAgenceRamq = MiscUtil.toString(in.readString());
		this.noGroup = MiscUtil.toString(in.readString());

		if (in.readByte() == 1)
		{
			this.facturationNB = kryo.readObject(in, XProfessionnalFacturationNB.class);
		}

		short replacementCount = in.readShort();
		// The count read here is handed to MiscUtil.extracted together with the element class to
		// rebuild the replacement list.
		this.listReplacements = MiscUtil.extracted(kryo, in, replacementCount, XPersonReplacement.class);

		this.b2bUserIdRamq = MiscUtil.toString(in.readString());
		this.billingName = MiscUtil.toString(in.readString());

		super.read(kryo, in);
	}

	public XProfessionnal() {
		// Sets the person type at construction so the object is a professional even before
		// initialize runs.
		this.setPersonType(XPersonType.PROF);
	}

	@Override
	public void initialize()
	{
		// Marks the object new and then fills in defaults: empty codes, the undefined type, no
		// licence, location 0, no speciality, an empty header and an empty replacement list. The
		// parent's initialize runs last.
		this.setNew();

		this.setCode("");
		this.setCodeRamq("");
		this.setCodeCollege("");
		this.setProfessionnalType(XProfessionnalType.NONDEFINI);
		this.setRxvLicence(RxVigilanceLicenceType.NONE);
		this.setOnCallLocation(0);
		this.setUseAppointment(false);
		this.setSpeciality(new Integer(XProfessionnalSpeciality.SPECIALITY_NONE.value));
		this.setEncounterHeader("");
		this.setListReplacements(new EditableDataObjectList<XPersonReplacement>());
		this.setPersonType(XPersonType.PROF);

		super.initialize();
	}

	@Override
	public Integer getId()
	{
		return this.id;
	}

	@Override
	public void setId(Integer id)
	{
		this.id = id;
		this.setUpdated();
	}

	public String getCode()
	{
		return this.code;
	}

	public void setCode(String code)
	{
		this.code = code;
		this.setUpdated();
	}

	public final String getCodeRamq()
	{
		return this.codeRamq;
	}

	public final void setCodeRamq(String codeRamq)
	{
		this.codeRamq = codeRamq;
		this.setUpdated();
	}

	public final String getCodeCollege()
	{
		return this.codeCollege;
	}

	public final void setCodeCollege(String codeCollege)
	{
		this.codeCollege = codeCollege;
		this.setUpdated();
	}

	public final String[] getReplaces()
	{
		return this.replaces;
	}

	public final void setReplaces(String[] replaces)
	{
		this.replaces = replaces;
		this.setUpdated();
	}

	public XProfessionnalType getProfessionnalType()
	{
		return this.type;
	}

	public void setProfessionnalType(XProfessionnalType type)
	{
		this.type = type;
		this.setUpdated();
	}

	public RxVigilanceLicenceType getRxvLicence()
	{
		return this.rxvLicence;
	}

	public void setRxvLicence(RxVigilanceLicenceType rxvLicence)
	{
		this.rxvLicence = rxvLicence;
		this.setUpdated();
	}

	public Integer getOnCallLocation()
	{
		return this.onCallLocation;
	}

	public void setOnCallLocation(Integer onCallLocation)
	{
		this.onCallLocation = onCallLocation;
		this.setUpdated();
	}

	public Integer getSpeciality()
	{
		return this.speciality;
	}

	public void setSpeciality(Integer speciality)
	{
		this.speciality = speciality;
		this.setUpdated();
	}

	public boolean useAppointment()
	{
		return this.useAppointment;
	}

	public void setUseAppointment(boolean useAppointment)
	{
		this.useAppointment = useAppointment;
		this.setUpdated();
	}

	@Override
	public String toString()
	{
		// A preset str wins. Otherwise a new object shows a localized placeholder and a stored one
		// shows its name, a space and its code, because the concatenation binds inside the false
		// branch of the conditional.
		String ret = this.str;
		if (ret == null)
		{
			ret = this.isNewOrNewUpdated() ? Messages.getString("NOUVEAU_DISPENSATEUR_DE_SERVICES") : this.getName()//$NON-NLS-1$
			        + " " + this.getCode();//$NON-NLS-1$
		}
		return ret;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}

		// Equality is only a hash-code comparison, so it accepts any object whose hash matches,
		// such as another professional with the same id.
		return this.hashCode() == obj.hashCode();
	}

	@Override
	public int hashCode()
	{
		int hashCode = 0;
		if (this.getId() == null)
		{
			hashCode = super.hashCode();
		}
		else
		{
			// For id 42 this is the hash of "XProfessionnal42"; without an id the parent's hash is
			// used.
			hashCode = ("XProfessionnal" + this.getId().hashCode()).hashCode();
		}

		return hashCode;
	}

	@Override
	public XProfessionnal clone()
	{
		// After the parent's clone, fields are reassigned one by one. The replacement list is
		// deep-cloned and the billing details cloned so the copy can be edited separately, and
		// copyTo finishes with the parent's state.
		XProfessionnal c = (XProfessionnal) super.clone();

		c.id = this.id;
		c.code = this.code;
		c.type = this.type;
		c.rxvLicence = this.rxvLicence;
		c.isProfTx = this.isProfTx;
		c.isSetSeenManual = this.isSetSeenManual;

		c.onCallLocation = this.onCallLocation;
		c.useAppointment = this.useAppointment;
		c.speciality = this.speciality;
		c.encounterHeader = this.encounterHeader;
		c.noAgenceRamq = this.noAgenceRamq;
		c.noGroup = this.noGroup;
		c.listReplacements = this.listReplacements == null ? null : this.listReplacements.deepClone();
		c.facturationNB = this.facturationNB == null ? null : this.facturationNB.clone();
		c.b2bUserIdRamq = this.b2bUserIdRamq == null ? null : this.b2bUserIdRamq;
		c.billingName = this.billingName == null ? null : this.billingName;

		super.copyTo(c);
		return c;
	}

	public boolean getIsProfTx()
	{
		return this.isProfTx;
	}

	public void setIsProfTx(boolean value)
	{
		this.isProfTx = value;
		this.setUpdated();
	}

	public boolean getIsSetSeenManual()
	{
		return this.isSetSeenManual;
	}

	public void setIsSetSeenManual(boolean value)
	{
		this.isSetSeenManual = value;
		this.setUpdated();
	}

	public boolean getIsHubSynchro()
	{
		return this.isHubSynchro;
	}

	public void setIsHubSynchro(boolean hs)
	{
		this.isHubSynchro = hs;
		this.setUpdated();
	}

	public String getEncounterHeader()
	{
		return this.encounterHeader;
	}

	public void setEncounterHeader(String encounterHeader)
	{
		this.encounterHeader = encounterHeader;
		this.setUpdated();
	}

	public Boolean getIsOnCallProfessionnal()
	{
		return this.isOnCallProfessionnal;
	}

	public void setIsOnCallProfessionnal(Boolean isOnCallProfessionnal)
	{
		this.isOnCallProfessionnal = isOnCallProfessionnal;
		this.setUpdated();
	}

	public String getNoAgenceRamq()
	{
		return this.noAgenceRamq;
	}

	public void setNoAgenceRamq(String noAgenceRamq)
	{
		this.noAgenceRamq = noAgenceRamq;
		this.setUpdated();
	}

	public String getNoGroup()
	{
		return this.noGroup;
	}

	public void setNoGroup(String n)
	{
		this.noGroup = n;
		this.setUpdated();
	}

	public EditableDataObjectList<XPersonReplacement> getListReplacements() {
		return	listReplacements;
	}

	public void setListReplacements(EditableDataObjectList<XPersonReplacement> listReplacements) {
		this.listReplacements	= listReplacements;
		this.setUpdated();
	}

	@Override
	public boolean isDirty() {
		// Changes inside the replacement list or billing details count as changes to the
		// professional even when its own flag is clear.
		return	super.isDirty() || (listReplacements != null && listReplacements.isDirty()) || (facturationNB != null && facturationNB.isDirty());
	}

	public XProfessionnalFacturationNB getFacturationNB() {
		// Created on first access without marking the object updated; from then on write emits the
		// flag byte 1 followed by the object.
		if(facturationNB == null)
		{
			facturationNB = new XProfessionnalFacturationNB();
		}
        return facturationNB;
	}

	public void setFacturationNB(XProfessionnalFacturationNB facturationNB) {
		this.facturationNB = facturationNB;
		this.setUpdated();
	}

	public String getB2bUserIdRamq() {
        return b2bUserIdRamq;
	}

	public void setB2bUserIdRamq(String value) {
		this.b2bUserIdRamq = value;
		this.setUpdated();
	}

	/**
	 * Cette méthode retourne le code à 5 chiffres Vérifie si le code commence par un 1, si oui, retourne les autres
	 * chiffres, sinon retourne les 5 premiers chiffres
	 * 
	 * @return Le code à 5 chiffre du professionnel
	 */
	public String getCode5chiffres() {
		// For "123456" the leading 1 is dropped and "23456" is returned, while "234567" gives its
		// first five digits, "23456". A null code, or one of five characters or fewer, comes back
		// unchanged.
		String code5 = this.code;

		if ((code5 != null) && (code5.length() > 5)) {
			if (!code5.startsWith("1")) {
				code5 = code5.substring(0, 5);
			} else {
				code5 = code5.substring(1, 6);
			}
		}

		return code5;
	}

	/**
	 * Cette méthode retourne le code à 6 chiffres
	 * 
	 * @return Le code à 6 chiffres du professionnel
	 */
	public String getCode6chiffres() {
		String code6 = this.code;

		// A null code yields null. A five-digit code gets a leading 1, so "23456" becomes
		// "123456". A longer code is cut to six characters only for type MD_OMNIPRATICIEN, so
		// "12345678" becomes "123456"; other codes pass through as they are.
		if (code == null)
			return null;
		if (code.length() == 5) {
			code6 = "1" + code;
		}
		if ((code6.length() > 6) && (XProfessionnalType.MD_OMNIPRATICIEN.equals(getProfessionnalType()))) {
			code6 = code6.substring(0, 6);
		}
		return code6;
	}

	@Override
    public String getType() {
        // Returns the runtime class name; since the class is final, this is always the fully
        // qualified name of XProfessionnal.
        return this.getClass().getName();
    }

    
	@Override
    public String getText() {
        // Falls back to the name when str is null or empty.
        return StringUtils.isEmpty(this.str) ? this.getName() : this.str;
    }

    @Override
    public boolean isActive() {
        // A null deleted flag counts as active; only Boolean.TRUE makes the professional inactive.
        return !Boolean.TRUE.equals(this.getIsDeleted());
    }

	public String getBillingName()
	{
		return billingName;
	}

	public void setBillingName(String billingName)
	{
		this.billingName = billingName;
	}
}
