/*
 * Models a patient record on top of XPerson: identity and health insurance fields, links to
 * mother, father and tutor, several editable child lists, B2B registration data and a bitfield of
 * guardian access flags. write and read stream the fields by hand with Kryo, and both must follow
 * the same order: this class's fields first, then the XPerson part. Most setters call setUpdated,
 * and isDirty also reports dirtiness from the child lists. Data arriving as raw string arrays is
 * turned into typed lists by generateSousObjectFromStringArrays, which then clears those arrays.
 * Static helpers format and test health insurance numbers and expiration codes, and decide
 * guardian access.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientRepresentativeType;
import ca.ralvivio.ofys.data.middle.dataobjects.ia.XIaData;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.util.Comparators;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.PartialDate;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class XPatient extends XPerson implements IPatient, KryoSerializable
{
   private static final long serialVersionUID = 1L;
   /**
    * Entry 0 is the localized unknown label, and initialize sets bloodType to 0; entries 1 to 8
    * are fixed group labels.
    */
   public static final String[] BLOOD_TYPE_TEXT = { Messages.getString("INCONNU"), "O-", "O+", "A-", "A+", "B-", "B+", "AB-", "AB+" };

   /**
    * These transient flags are excluded from Java serialization, and write and read do not stream
    * them either, so they are lost on any round trip.
    */
   public transient boolean saveContextVar_saveFromHub;
   public transient boolean saveContextVar_saveFromIClsc;
   public transient Short idClient;
   /**
    * consents, identifiers, patProfs, patValues and b2binfos hold raw encoded rows;
    * generateSousObjectFromStringArrays parses each one into its typed counterpart and then sets
    * it to null. write does not stream any of these five fields.
    */
   public String[] consents;
   public String[] identifiers;
   public String[] patProfs;
   public String[] patValues;
   public String b2binfos;

   public IEditableDataObjectList<XConsentement> lstConsentement;
   public IEditableDataObjectList<XPatientIdentifier> lstPatientIdentifier;
   public IEditableDataObjectList<XPatientProfessionnal> lstPatientProfessionnal;
   public XPatientB2b b2bInformation;

   /**
    * Travels through write and read and is copied by clone, unlike the transient save flags above.
    */
   public boolean mustDeleteFutureAppointmentAndReccallOnDelete = false;

   public IEditableDataObjectList<XPatientValue> lstPatientAlerts;

   /**
    * Holds null for "no id": setId stores Integer.MIN_VALUE as null and getId reports it as null,
    * but read assigns this field directly.
    */
   public Integer id;
   public String niu;
   /**
    * A sorted int set, so getAllIds returns the ids in ascending order with no duplicates.
    */
   public IntAVLTreeSet allIds;

   public String healthInsuranceNumber; // NAM
   public String patientRecordNumber; // NDR
   public Short bloodType; // GROUPE
   public String messageAppointment;
   public LocalDate lastVerificationDate; // DERNIERE VERIFICATION
   public LocalDate lastActivityDate; // DERNIERE ACTIVITE
   public String expirationCAM; // EXPIRATION
   public String fatherName; // N PERE
   public String spouseName; // N CONJOINT
   public String motherName; // N MERE

   public String tutorName; // N TUTEUR

   public String fatherHin;
   public String motherHin;
   public Integer lastProfileVersion;
   public Integer treatingProfessionnal; // PROFESSIONNEL TRAITANT
   public Boolean isSensible;
   public Boolean isScanned;

   public String custodyTerms;
   public Integer motherId;
   public Integer fatherId;
   public Integer tutorId;

   /**
    * These objects travel in the stream only when the patient has no health insurance number;
    * setMother, setFather and setTutor keep the matching id fields in step.
    */
   public XPatient mother;
   public XPatient father;
   public XPatient tutor;

   public PartialDate inactiveDate;
   public XPatientInactiveRaison inactiveRaison;

   public Boolean sofyAuthorized;
   public Boolean sofySelfCheckin;
	/**
	 * A bitfield. 0x1, 0x2 and 0x4 grant access to mother, father and tutor (hasSofyAccess cursor
	 * 0 to 2). 0x8 marks permanent access. 0x10, 0x20 and 0x40 mark locked. 0x80, 0x100 and 0x200
	 * mark accepted, in the same guardian order.
	 */
	public short sofyGuardianAccess;

   public Integer idSofyLink;
	public Integer consentRecording;
   public String consentRecordingDate;
   public Integer consentRecordingIdPerson;

   public XIaData iaEncData;

   /**
    * A bare instance has only its person type set; initialize fills in the empty defaults and the
    * child lists.
    */
   public XPatient()
   {
      setPersonType(XPersonType.PAT);
   }

   @Override
   public void write(Kryo k, Output out)
   {
      out.writeInt(MiscUtil.fromInt(id));
      out.writeString(MiscUtil.fromString(niu));
      k.writeObjectOrNull(out, allIds, IntAVLTreeSet.class);
      out.writeString(MiscUtil.fromString(healthInsuranceNumber));
      out.writeString(MiscUtil.fromString(patientRecordNumber));
      out.writeShort(MiscUtil.fromShort(bloodType));
      out.writeString(MiscUtil.fromString(messageAppointment));
      // Both dates are stored as a short produced by fromLocalDateToShort and rebuilt by
      // MiscUtil.toLocalDate in read.
      out.writeShort(MiscUtil.fromLocalDateToShort(lastVerificationDate));
      out.writeShort(MiscUtil.fromLocalDateToShort(lastActivityDate));
      out.writeString(MiscUtil.fromString(expirationCAM));
      out.writeString(MiscUtil.fromString(fatherName));
      out.writeString(MiscUtil.fromString(spouseName));
      out.writeString(MiscUtil.fromString(motherName));
      out.writeString(MiscUtil.fromString(fatherHin));
      out.writeString(MiscUtil.fromString(motherHin));
      out.writeString(MiscUtil.fromString(tutorName));
      out.writeInt(MiscUtil.fromInt(lastProfileVersion));
      out.writeInt(MiscUtil.fromInt(treatingProfessionnal));
      out.writeByte(MiscUtil.fromBoolean(isSensible));
      out.writeByte(MiscUtil.fromBoolean(isScanned));
      out.writeString(MiscUtil.fromString(custodyTerms));

      out.writeInt(MiscUtil.fromInt(consentRecording));
      out.writeString(MiscUtil.fromString(consentRecordingDate));
      out.writeInt(MiscUtil.fromInt(consentRecordingIdPerson));

      // getIaEncData is used here, and read restores the value through setIaEncData at the same
      // position.
      k.writeObjectOrNull(out, getIaEncData(), XIaData.class);
      out.writeInt(MiscUtil.fromInt(motherId));
      out.writeInt(MiscUtil.fromInt(fatherId));
      out.writeInt(MiscUtil.fromInt(tutorId));

      // Relatives are embedded only when the NAM is empty. read repeats this test on the NAM it
      // has already read, so both sides agree on whether these objects are in the stream. Each
      // relative is also gated on its id: a non-null id with a null object still writes a null
      // marker.
      boolean noNam = StringUtils.isEmpty(healthInsuranceNumber);
      if (noNam)
      {
         if (motherId != null)
            k.writeObjectOrNull(out, mother, XPatient.class);
         if (fatherId != null)
            k.writeObjectOrNull(out, father, XPatient.class);
         if (tutorId != null)
            k.writeObjectOrNull(out, tutor, XPatient.class);
      }

      out.writeByte(MiscUtil.fromBoolean(sofyAuthorized));
      out.writeByte(MiscUtil.fromBoolean(sofySelfCheckin));
      out.writeShort(MiscUtil.fromShort(sofyGuardianAccess));
      out.writeInt(MiscUtil.fromInt(idSofyLink));

      k.writeObjectOrNull(out, inactiveDate, PartialDate.class);
      k.writeObjectOrNull(out, inactiveRaison, XPatientInactiveRaison.class);

      {
         // Every list is written as a short count followed by its elements, and a null list is
         // written as count 0. read rebuilds each one with MiscUtil.extracted from that count.
         short size = (short) (lstConsentement == null ? 0 : lstConsentement.size());
         out.writeShort(size);
         if (size > 0)
            for (short i = 0; i < size; i++)
               k.writeObject(out, lstConsentement.get(i));
      }
      {
         short size = (short) (lstPatientIdentifier == null ? 0 : lstPatientIdentifier.size());
         out.writeShort(size);
         if (size > 0)
            for (short i = 0; i < size; i++)
               k.writeObject(out, lstPatientIdentifier.get(i));
      }
      {
         short size = (short) (lstPatientProfessionnal == null ? 0 : lstPatientProfessionnal.size());
         out.writeShort(size);
         if (size > 0)
            for (short i = 0; i < size; i++)
               k.writeObject(out, lstPatientProfessionnal.get(i));
      }

      k.writeObjectOrNull(out, b2bInformation, XPatientB2b.class);

      out.writeBoolean(mustDeleteFutureAppointmentAndReccallOnDelete);

      {
         short size = (short) (lstPatientAlerts == null ? 0 : lstPatientAlerts.size());
         out.writeShort(size);
         if (size > 0)
            for (short i = 0; i < size; i++)
            {
               // As a side effect of writing, any alert that has no anchor is permanently stamped
               // with this patient's id. That id comes from getId, so it is null when id is unset
               // or Integer.MIN_VALUE.
               XPatientValue xPatientValue = lstPatientAlerts.get(i);
               if (xPatientValue.getIdPatientAnchor() == null)
                  xPatientValue.setIdPatientAnchor(this.getId());
               k.writeObject(out, xPatientValue);
            }
      }

      // The XPerson part comes after all of this class's fields, and read calls super.read at the
      // same point.
      super.write(k, out);
   }

   @Override
   public void read(Kryo k, Input in)
   {
      id = MiscUtil.toInt(in.readInt());
      niu = MiscUtil.toString(in.readString());
      allIds = k.readObjectOrNull(in, IntAVLTreeSet.class);
      healthInsuranceNumber = MiscUtil.toString(in.readString());
      patientRecordNumber = MiscUtil.toString(in.readString());
      bloodType = MiscUtil.toShort(in.readShort());
      messageAppointment = MiscUtil.toString(in.readString());
      lastVerificationDate = MiscUtil.toLocalDate(in.readShort());
      lastActivityDate = MiscUtil.toLocalDate(in.readShort());
      expirationCAM = MiscUtil.toString(in.readString());
      fatherName = MiscUtil.toString(in.readString());
      spouseName = MiscUtil.toString(in.readString());
      motherName = MiscUtil.toString(in.readString());
      fatherHin = MiscUtil.toString(in.readString());
      motherHin = MiscUtil.toString(in.readString());
      tutorName = MiscUtil.toString(in.readString());
      lastProfileVersion = MiscUtil.toInt(in.readInt());
      treatingProfessionnal = MiscUtil.toInt(in.readInt());
      isSensible = MiscUtil.toBoolean(in.readByte());
      isScanned = MiscUtil.toBoolean(in.readByte());
      custodyTerms = MiscUtil.toString(in.readString());

      consentRecording = MiscUtil.toInt(in.readInt());
      consentRecordingDate = MiscUtil.toString(in.readString());
      consentRecordingIdPerson = MiscUtil.toInt(in.readInt());

      setIaEncData(k.readObjectOrNull(in, XIaData.class));
      motherId = MiscUtil.toInt(in.readInt());
      fatherId = MiscUtil.toInt(in.readInt());
      tutorId = MiscUtil.toInt(in.readInt());

      // The same empty-NAM test as in write decides whether up to three embedded XPatient objects
      // follow, each one only if its id was read as non-null.
      boolean noNam = StringUtils.isEmpty(healthInsuranceNumber);
      if (noNam)
      {
         if (motherId != null)
            mother = k.readObjectOrNull(in, XPatient.class);
         if (fatherId != null)
            father = k.readObjectOrNull(in, XPatient.class);
         if (tutorId != null)
            tutor = k.readObjectOrNull(in, XPatient.class);
      }

      sofyAuthorized = MiscUtil.toBoolean(in.readByte());
      sofySelfCheckin = MiscUtil.toBoolean(in.readByte());
      sofyGuardianAccess = MiscUtil.toShort(in.readShort());
      idSofyLink = MiscUtil.toInt(in.readInt());

		inactiveDate = k.readObjectOrNull(in, PartialDate.class);
      inactiveRaison = k.readObjectOrNull(in, XPatientInactiveRaison.class);

		// One short count comes before each list. The three lists and then the alerts list must be
		// read in the same order write emitted them.
		short size = in.readShort();
      lstConsentement = MiscUtil.extracted(k, in, size, XConsentement.class);
      size = in.readShort();
      lstPatientIdentifier = MiscUtil.extracted(k, in, size, XPatientIdentifier.class);
      size = in.readShort();
      lstPatientProfessionnal = MiscUtil.extracted(k, in, size, XPatientProfessionnal.class);

      b2bInformation = k.readObjectOrNull(in, XPatientB2b.class);

      mustDeleteFutureAppointmentAndReccallOnDelete = in.readBoolean();

      size = in.readShort();
      lstPatientAlerts = MiscUtil.extracted(k, in, size, XPatientValue.class);

      super.read(k, in);
   }

   @Override
   public void initialize()
   {
      super.initialize();
      this.setHealthInsuranceNumber("");
      this.setPatientRecordNumber("");
      this.setBloodType(Short.valueOf((short) 0));
      this.setMessageAppointment("");
      this.setExpirationCAM("");
      this.setFatherName("");
      this.setSpouseName("");
      this.setMotherName("");
      this.setLastProfileVersion(0);

      this.setLstPatientProfessionnal(new EditableDataObjectList<XPatientProfessionnal>());
      this.setPatientIdentifier(new EditableDataObjectList<XPatientIdentifier>());
      this.setB2bInformation(new XPatientB2b());
      this.setLstPatientAlerts(new EditableDataObjectList<XPatientValue>());
      this.setConsentement(new EditableDataObjectList<XConsentement>());
      this.setIsDeleted(false);
      this.setNeutral();

      setAllIds(new IntAVLTreeSet());
      this.setPersonType(XPersonType.PAT);
   }

   @Override
   public boolean isDirty()
   {
      boolean dirty = super.isDirty();
      dirty = (dirty || (lstConsentement != null && lstConsentement.isDirty()));
      dirty = (dirty || (lstPatientIdentifier != null && lstPatientIdentifier.isDirty()));
      dirty = (dirty || (lstPatientProfessionnal != null && lstPatientProfessionnal.isDirty()));
      dirty = (dirty || (lstPatientAlerts != null && lstPatientAlerts.isDirty()));
      dirty = (dirty || (b2bInformation != null && b2bInformation.isDirty()));
      return dirty;
   }

   @Override
   public String getFormatedHealthInsuranceNumber()
   {
      return XPatient.getFormatedHealthInsuranceNumber(healthInsuranceNumber);
   }

   @Override
   public String getFormatedExpirationCAM()
   {
      return XPatient.getFormatedExpirationCAM(expirationCAM);
   }

   @Override
   public String getFormatedPatientRecordNumber()
   {
      return patientRecordNumber == null ? "" : patientRecordNumber.trim();
   }


   /** Les consentements du patient */
   @Override
   public IEditableDataObjectList<XConsentement> getConsentement()
   {
      return lstConsentement;
   }

   /**
    * Replaces the whole consent list reference and marks the patient updated; the old list's dirty
    * state no longer counts in isDirty.
    */
   public void setConsentement(IEditableDataObjectList<XConsentement> lst)
   {
      lstConsentement = lst;
      setUpdated();
   }

   /** Les identifiants du patient */
   @Override
   public IEditableDataObjectList<XPatientIdentifier> getLstPatientIdentifier()
   {
      return lstPatientIdentifier;
   }

   public void setPatientIdentifier(IEditableDataObjectList<XPatientIdentifier> lstPatientIdentifier)
   {
      this.lstPatientIdentifier = lstPatientIdentifier;
      setUpdated();
   }

   /** The patient id; Integer.MIN_VALUE is treated as no id. */
   @Override
   public Integer getId()
   {
      if (id != null && Integer.MIN_VALUE == id)
         return null;
      return this.id;
   }

   @Override
   public void setId(Integer id)
   {
      if (id != null && Integer.MIN_VALUE == id)
         id = null;

      this.id = id;
      setUpdated();
   }

   public void setAllIds(IntAVLTreeSet allIds)
   {
      this.allIds = allIds;
      setUpdated();
   }

   /**
    * The primitive overloads of setBloodType, setLastProfileVersion and setTreatingProfessionnal
    * box into the same Integer and Short fields as their object overloads.
    */
   public void setBloodType(short bloodType)
   {
      this.bloodType = bloodType;
      setUpdated();
   }

   public void setLastProfileVersion(int lastProfileVersion)
   {
      this.lastProfileVersion = lastProfileVersion;
      setUpdated();
   }

   public void setTreatingProfessionnal(int treatingProfessionnal)
   {
      this.treatingProfessionnal = treatingProfessionnal;
      setUpdated();
   }

   /** Numéro d'assurance maladie */
   @Override
   public String getHealthInsuranceNumber()
   {
      return healthInsuranceNumber;
   }

   public void setHealthInsuranceNumber(String healthInsuranceNumber)
   {
      this.healthInsuranceNumber = healthInsuranceNumber;
      setUpdated();
   }

   /** The record number of the client */
   @Override
   public String getPatientRecordNumber()
   {
      return patientRecordNumber;
   }

   public void setPatientRecordNumber(String patientRecordNumber)
   {
      this.patientRecordNumber = patientRecordNumber;
      setUpdated();
   }

   @Override
   public Short getBloodType()
   {
      return bloodType;
   }

   public void setBloodType(Short bloodType)
   {
      this.bloodType = bloodType;
      setUpdated();
   }

   @Override
   public String getMessageAppointment()
   {
      return messageAppointment;
   }

   public void setMessageAppointment(String messageAppointment)
   {
      this.messageAppointment = messageAppointment;
      setUpdated();
   }

   @Override
   public LocalDate getLastVerificationDate()
   {
      return lastVerificationDate;
   }

   public void setLastVerificationDate(LocalDate lastVerificationDate)
   {
      this.lastVerificationDate = lastVerificationDate;
      setUpdated();
   }

   @Override
   public LocalDate getLastActivityDate()
   {
      return lastActivityDate;
   }

   public void setLastActivityDate(LocalDate lastActivityDate)
   {
      this.lastActivityDate = lastActivityDate;
      setUpdated();
   }

   /**
    * @return "yymm"
    */
   @Override
   public String getExpirationCAM()
   {
      return expirationCAM;
   }

   /**
    * return the year and month of the expiration date
    *
    * @return (year)/(month)
    */
   public String[] getExpirationCAMYearAndMonth()
   {
      if (this.expirationCAM == null)
         return null;
      if (this.expirationCAM.length() == 4)
      {
	 String[] s = new String[2];
	 s[0] = "20" + this.expirationCAM.substring(0, 2);
	 s[1] = this.expirationCAM.substring(2, 4);
	 return s;
      }
      return null;
   }

   public void setExpirationCAM(PartialDate date)
   {
      if (date == null)
      {
	 this.setExpirationCAM((String) null);
      }
      else
      {
	 if (date.getYear() == null)
	    throw new IllegalArgumentException("date.year is required");
	 if (date.getMonth() == null)
	    throw new IllegalArgumentException("date.month is required");
			String year2lastDigits = StringUtils.leftPad(String.valueOf(date.getYear() % 100), 2, '0');
			String month = StringUtils.leftPad(date.getMonth() + "", 2, '0');
			this.setExpirationCAM(year2lastDigits + month);
      }
   }

   /** Format: 'yymm' */
   public void setExpirationCAM(String expirationCAM)
   {
      this.expirationCAM = expirationCAM;
      setUpdated();
   }

   @Override
   public String getFatherName()
   {
      return fatherName;
   }

   /**
    * Marks the patient updated only when the value actually changes. setSpouseName, by contrast,
    * marks it on every call.
    */
   public void setFatherName(String fatherName)
   {
      if (!MiscUtil.objectsAreEquals(this.fatherName, fatherName))
      {
         this.fatherName = fatherName;
         setUpdated();
      }
   }

   @Override
   public String getSpouseName()
   {
      return spouseName;
   }

   public void setSpouseName(String spouseName)
   {
      this.spouseName = spouseName;
      setUpdated();
   }

   @Override
   public String getMotherName()
   {
      return motherName;
   }

   public void setMotherName(String motherName)
   {
      if (!MiscUtil.objectsAreEquals(this.motherName, motherName))
      {
         this.motherName = motherName;
         setUpdated();
      }
   }

   /**
    * @return the fatherHin
    */
   public final String getFatherHin()
   {
      return fatherHin;
   }

   /**
    * @param fatherHin
    *           the fatherHin to set
    */
   public final void setFatherHin(String fatherHin)
   {
      if (!MiscUtil.objectsAreEquals(this.fatherHin, fatherHin))
      {
         this.fatherHin = fatherHin;
         setUpdated();
      }
   }

   /**
    * @return the motherHin
    */
   public final String getMotherHin()
   {
      return motherHin;
   }

   /**
    * @param motherHin
    *           the motherHin to set
    */
   public final void setMotherHin(String motherHin)
   {
      if (!MiscUtil.objectsAreEquals(this.motherHin, motherHin))
      {
         this.motherHin = motherHin;
         setUpdated();
      }
   }

   @Override
   public Integer getLastProfileVersion()
   {
      return lastProfileVersion;
   }

   public void setLastProfileVersion(Integer lastProfileVersion)
   {
      this.lastProfileVersion = lastProfileVersion;
      setUpdated();
   }

   @Override
   public Integer getTreatingProfessionnal()
   {
      return treatingProfessionnal;
   }

   public void setTreatingProfessionnal(Integer treatingProfessionnal)
   {
      this.treatingProfessionnal = treatingProfessionnal;
      setUpdated();
   }

   @Override
   public boolean equals(Object obj)
   {
      boolean equals = false;
      if (obj instanceof XPatient)
      {
         if (this.getId() == null)
            equals = super.equals(obj);
         else
            equals = this.hashCode() == obj.hashCode();
      }
      return equals;
   }

   @Override
   public int hashCode()
   {
      int hashCode = 0;
      if (this.getId() == null)
         hashCode = super.hashCode();
      else
         hashCode = ("XPatient" + this.getId().hashCode()).hashCode();
      return hashCode;
   }

   @Override
   public XPatient clone()
   {
      XPatient c = (XPatient) super.clone();
      c.id = id;
      c.healthInsuranceNumber = healthInsuranceNumber;
      c.patientRecordNumber = patientRecordNumber;
      c.bloodType = bloodType;
      c.messageAppointment = messageAppointment;
      c.lastVerificationDate = lastVerificationDate == null ? null : lastVerificationDate.clone();
      c.lastActivityDate = lastActivityDate == null ? null : lastActivityDate.clone();
      c.expirationCAM = expirationCAM;
      c.fatherName = fatherName;
      c.spouseName = spouseName;
      c.motherName = motherName;
      c.tutorName = tutorName;
      c.tutorId = tutorId;
      c.fatherId = fatherId;
      c.motherId = motherId;
      c.lastProfileVersion = lastProfileVersion;
      c.isSensible = isSensible;
      c.isScanned = isScanned;
      c.treatingProfessionnal = treatingProfessionnal;
      c.b2binfos = b2binfos;
      c.b2bInformation = b2bInformation == null ? null : b2bInformation.clone();
      c.mustDeleteFutureAppointmentAndReccallOnDelete = mustDeleteFutureAppointmentAndReccallOnDelete;
      c.inactiveDate = inactiveDate == null ? null : inactiveDate.clone();
      c.inactiveRaison = inactiveRaison;
      c.custodyTerms = custodyTerms;
      c.consentRecording = consentRecording;
      c.consentRecordingDate = consentRecordingDate;
      c.consentRecordingIdPerson = consentRecordingIdPerson;

      if (mother != null)
         c.mother = mother.clone();
      if (father != null)
         c.father = father.clone();
      if (tutor != null)
         c.tutor = tutor.clone();

      if (consents != null)
      {
         c.consents = new String[consents.length];
         System.arraycopy(consents, 0, c.consents, 0, consents.length);
      }

      if (identifiers != null)
      {
         c.identifiers = new String[identifiers.length];
         System.arraycopy(identifiers, 0, c.identifiers, 0, identifiers.length);
      }

      if (patProfs != null)
      {
         c.patProfs = new String[patProfs.length];
         System.arraycopy(patProfs, 0, c.patProfs, 0, patProfs.length);
      }

      if (lstConsentement != null)
      {
         c.lstConsentement = lstConsentement.deepClone();
      }

      if (lstPatientIdentifier != null)
      {
         c.lstPatientIdentifier = this.lstPatientIdentifier.deepClone();
      }
      if (lstPatientProfessionnal != null)
      {
         c.lstPatientProfessionnal = this.lstPatientProfessionnal.deepClone();
      }

      if (lstPatientAlerts != null)
      {
         c.lstPatientAlerts = this.lstPatientAlerts.deepClone();
      }

      if (allIds != null)
         c.allIds = new IntAVLTreeSet(allIds);

      c.niu = niu;
      c.sofyAuthorized = sofyAuthorized;
      c.sofySelfCheckin = sofySelfCheckin;
      c.sofyGuardianAccess = sofyGuardianAccess;

      return c;
   }

	public void setGuardianAccessAccepted(Integer idGuardian)
	{
		short guardianAccess = getSofyGuardianAccess();
		if (isGuardianValid(getMother(), idGuardian))
		{
			setSofyGuardianAccess((short)(guardianAccess | 0x80));
		}
		else if (isGuardianValid(getFather(), idGuardian))
		{
			setSofyGuardianAccess((short)(guardianAccess | 0x100));
		}
		else if (isGuardianValid(getTutor(), idGuardian))
		{
			setSofyGuardianAccess((short)(guardianAccess | 0x200));
		}
	}

	public boolean getGuardianAccessAccepted(Integer idGuardian)
	{
		int guardianAccess = getSofyGuardianAccess();
		if (isGuardianValid(getMother(), idGuardian))
		{
			return (guardianAccess & 0x80) != 0;
		}
		else if (isGuardianValid(getFather(), idGuardian))
		{
			return (guardianAccess & 0x100) != 0;
		}
		else if (isGuardianValid(getTutor(), idGuardian))
		{
			return (guardianAccess & 0x200) != 0;
		}
		return false;
	}

	public void setGuardianAccessLocked(Integer idGuardian)
	{
		int guardianAccess = getSofyGuardianAccess();
		if (isGuardianValid(getMother(), idGuardian))
		{
			setSofyGuardianAccess((short) (guardianAccess | 0x10));
		}
		else if (isGuardianValid(getFather(), idGuardian))
		{
			setSofyGuardianAccess((short) (guardianAccess | 0x20));
		}
		else if (isGuardianValid(getTutor(), idGuardian))
		{
			setSofyGuardianAccess((short) (guardianAccess | 0x40));
		}
	}

	public void removeGuardianAccess(Integer idGuardian)
	{
		int guardianAccess = getSofyGuardianAccess();
		if (isGuardianValid(getMother(), idGuardian))
		{
			setSofyGuardianAccess((short) (guardianAccess & ~0x1));
		}
		else if (isGuardianValid(getFather(), idGuardian))
		{
			setSofyGuardianAccess((short) (guardianAccess & ~0x2));
		}
		else if (isGuardianValid(getTutor(), idGuardian))
		{
			setSofyGuardianAccess((short) (guardianAccess & ~0x4));
		}
	}

	public boolean getGuardianAccessLocked(Integer idGuardian)
	{
		int guardianAccess = getSofyGuardianAccess();
		if (isGuardianValid(getMother(), idGuardian))
		{
			return (guardianAccess & 0x10) != 0;
		}
		else if (isGuardianValid(getFather(), idGuardian))
		{
			return (guardianAccess & 0x20) != 0;
		}
		else if (isGuardianValid(getTutor(), idGuardian))
		{
			return (guardianAccess & 0x40) != 0;
		}
		return false;
	}

	public static boolean isDependentWithSofyAccess(Integer idGuardian, XPatient child)
	{
		Short age = child.getAge();
		short sofyGuardianAccess = child.getSofyGuardianAccess();
		if (isGuardianValid(child.getMother(), idGuardian) && hasSofyAccess(0, sofyGuardianAccess, age))
			return true;
		else if (isGuardianValid(child.getFather(), idGuardian) && hasSofyAccess(1, sofyGuardianAccess, age))
			return true;
		else if (isGuardianValid(child.getTutor(), idGuardian) && hasSofyAccess(2, sofyGuardianAccess, age))
			return true;
		return false;
	}

	public static boolean isGuardianValid(XPatient guardian, Integer idGuardian)
	{
		return guardian != null && guardian.getId() != null && guardian.getId().equals(idGuardian);
	}

	/** cursor: 0 = mother, 1 = father, 2 = tutor */
	public static boolean hasSofyAccess(int cursor, short sofyGuardianAccess, Short age)
	{
		return (sofyGuardianAccess & (1 << cursor)) != 0 && patientLessThan14OrPermanentAccess(sofyGuardianAccess, age);
	}

	public static boolean hasPermanentSofyAccess(short sofyGuardianAccess)
	{
		return (sofyGuardianAccess & 8) != 0;
	}

	public static boolean patientLessThan14OrPermanentAccess(short sofyGuardianAccess, Short age)
	{
		return (age != null && age <= 14) || hasPermanentSofyAccess(sofyGuardianAccess);
	}

	@Override
   public String toString()
   {
      String ret = str;
      if (ret == null)
      {
         if (this.isNewOrNewUpdated())
         {
            if (StringUtils.isBlank(this.getLastName()) && StringUtils.isBlank(this.getFirstName()))
               ret = Messages.getString("NOUVEAU_CLIENT");
            else
               ret = this.getNameBirthdateSex();
         }
         else
            ret = this.getNameBirthdateSex();
      }
      return ret;
   }

   @Override
   public String getNiu()
   {
      return niu;
   }

   public void setNiu(String niu)
   {
      this.niu = niu;
      setUpdated();
   }

   @Override
   public List<Integer> getAllIds()
   {
      return allIds == null ? null : Arrays.asList(allIds.toArray(new Integer[allIds.size()]));
   }

   public void setAllIds(List<Integer> allIds)
   {
      this.allIds = new IntAVLTreeSet(allIds);
   }

   @Override
   public XPatientB2b getB2bInformation()
   {
      return b2bInformation;
   }

   public void setB2bInformation(XPatientB2b b2bInformation)
   {
      this.b2bInformation = b2bInformation;
      setUpdated();
   }

   @Override
   public Boolean getIsSensible()
   {
      return isSensible;
   }

   public void setIsSensible(Boolean isSensible)
   {
      this.isSensible = isSensible;
      setUpdated();
   }

   @Override
   public Boolean getIsScanned()
   {
      return isScanned;
   }

   public void setIsScanned(Boolean isScanned)
   {
      this.isScanned = isScanned;
      setUpdated();
   }

   @Override
   public IEditableDataObjectList<XPatientValue> getLstPatientAlerts()
   {
      return lstPatientAlerts;
   }

   public void setLstPatientAlerts(IEditableDataObjectList<XPatientValue> patientAlerts)
   {
      this.lstPatientAlerts = patientAlerts;
   }

   @Override
   public String getCustodyTerms()
   {
      return custodyTerms;
   }

   public void setCustodyTerms(String custodyTerms)
   {
      this.custodyTerms = custodyTerms;
      setUpdated();
   }

   @Override
   public XPatient getMother()
   {
      return mother;
   }

   public void setMother(XPatient mother)
   {
      this.mother = mother;
      boolean notEqualsIds = !MiscUtil.objectsAreEquals(motherId, mother == null ? null : mother.getId());
      if (mother != null && mother.getId() != null)
         motherId = mother.getId();
      else
         motherId = null;
      if (notEqualsIds)
         setUpdated();
   }

   @Override
   public XPatient getFather()
   {
      return father;
   }

   public void setFather(XPatient father)
   {
      this.father = father;
      boolean notEqualsIds = !MiscUtil.objectsAreEquals(fatherId, father == null ? null : father.getId());
      if (father != null && father.getId() != null)
         fatherId = father.getId();
      else
         fatherId = null;
      if (notEqualsIds)
         setUpdated();
   }

   @Override
   public XPatient getTutor()
   {
      return tutor;
   }

   public void setTutor(XPatient tutor)
   {
      this.tutor = tutor;
      boolean notEqualsIds = !MiscUtil.objectsAreEquals(tutorId, tutor == null ? null : tutor.getId());
      if (tutor != null && tutor.getId() != null)
         tutorId = tutor.getId();
      else
         tutorId = null;
      if (notEqualsIds)
         setUpdated();
   }

   @Override
   public String getTutorName()
   {
      return tutorName;
   }

   public void setTutorName(String tutorName)
   {
      if (!MiscUtil.objectsAreEquals(this.tutorName, tutorName))
      {
         this.tutorName = tutorName;
         setUpdated();
      }
   }

   @Override
   public Integer getMotherId()
   {
      return motherId;
   }

   public void setMotherId(Integer motherId)
   {
      this.motherId = motherId;
   }

   @Override
   public Integer getFatherId()
   {
      return fatherId;
   }

   public void setFatherId(Integer fatherId)
   {
      this.fatherId = fatherId;
   }

   @Override
   public Integer getTutorId()
   {
      return tutorId;
   }

   public void setTutorId(Integer tutorId)
   {
      this.tutorId = tutorId;
   }

   /** Les professionnels du patients */
   @Override
   public IEditableDataObjectList<XPatientProfessionnal> getLstPatientProfessionnal()
   {
      return lstPatientProfessionnal;
   }

   public void setLstPatientProfessionnal(IEditableDataObjectList<XPatientProfessionnal> lstPatientProfessionnal)
   {
      this.lstPatientProfessionnal = lstPatientProfessionnal;
   }

   @Override
   public IPartialDate getInactiveDate()
   {
      return inactiveDate;
   }

   public void setInactiveDate(IPartialDate inactiveDate)
   {
      this.inactiveDate = PartialDate.from(LocalDate.from(inactiveDate));
   }

   @Override
   public XPatientInactiveRaison getInactiveRaison()
   {
      return inactiveRaison;
   }

   public void setInactiveRaison(XPatientInactiveRaison inactiveRaison)
   {
      this.inactiveRaison = inactiveRaison;
   }

   @Override
   public Boolean getSofyAuthorized()
   {
      return sofyAuthorized;
   }

   public void setSofyAuthorized(Boolean sofyAuthorized)
   {
      this.sofyAuthorized = sofyAuthorized;
      setUpdated();
   }

   @Override
   public Boolean getSofySelfCheckin()
   {
      return sofySelfCheckin;
   }

   public void setSofySelfCheckin(Boolean sofySelfCheckin)
   {
      this.sofySelfCheckin = sofySelfCheckin;
      setUpdated();
   }

   @Override
   public short getSofyGuardianAccess()
   {
      return sofyGuardianAccess;
   }

   public void setSofyGuardianAccess(short sofyGuardianAccess)
   {
      this.sofyGuardianAccess = sofyGuardianAccess;
      setUpdated();
   }

   /**
    * @return the consentRecording
    */
   public final Integer getConsentRecording()
   {
      return consentRecording;
   }

   /**
    * @param consentRecording
    *           the consentRecording to set
    */
   public final void setConsentRecording(Integer consentRecording)
   {
      this.consentRecording = consentRecording;
   }

   /**
    * @return the consentRecordingDate
    */
   public final String getConsentRecordingDate()
   {
      return consentRecordingDate;
   }

   /**
    * @param consentRecordingDate
    *           the consentRecordingDate to set
    */
   public final void setConsentRecordingDate(String consentRecordingDate)
   {
      this.consentRecordingDate = consentRecordingDate;
   }

   /**
    * @return the consentRecordingIdPerson
    */
   public final Integer getConsentRecordingIdPerson()
   {
      return consentRecordingIdPerson;
   }

   /**
    * @param consentRecordingIdPerson
    *           the consentRecordingIdPerson to set
    */
   public final void setConsentRecordingIdPerson(Integer consentRecordingIdPerson)
   {
      this.consentRecordingIdPerson = consentRecordingIdPerson;
   }

   public XIaData getIaEncData()
   {
      return iaEncData;
   }

   public void setIaEncData(XIaData iaEncData)
   {
      this.iaEncData = iaEncData;
   }

   public Integer getIdSofyLink()
   {
      return idSofyLink;
   }

   public void setIdSofyLink(Integer idSofyLink)
   {
      this.idSofyLink = idSofyLink;
   }

	@Override
	public boolean hasActiveConsentement(Integer idUser, int right)
	{
		boolean showToAll = true;
		IEditableDataObjectList<XConsentement> list = this.lstConsentement;
		if (list != null && list.size() > 0)
		{
			showToAll = false;
			for (XConsentement consentement : list)
			{
				if (idUser != null && idUser.equals(consentement.getIdUserAnchor()))
				{
					if (consentement.hasRight(right))
					{
						return true;
					}

				}
			}
		}
		return showToAll;
	}

	@Override
   public final boolean getShowToAllAndConsent(XConsentement consent, Integer idUser)
	{
      if (consent == null)
         throw new NullPointerException("consent");

		boolean showToAll = true;
      IEditableDataObjectList<XConsentement> list = this.lstConsentement;
		if (list != null && list.size() > 0)
		{
			showToAll = false;
			for (XConsentement consentement : list)
			{
				if (idUser != null && idUser.equals(consentement.getIdUserAnchor()))
				{
               consent.droits = consentement.droits;
               consent.datetimeStart = consentement.datetimeStart;
					return showToAll;
				}
			}
		}
		return showToAll;
   }

   /**
    * Sorts ascending by getId; both ids must be non-null, because compareTo is called on the first
    * one.
    */
   public static Comparator<IDataObject> idComparator = new Comparator<IDataObject>()
   {
      @SuppressWarnings("boxing")
      @Override
      public int compare(IDataObject o1, IDataObject o2)
      {
         return o1.getId().compareTo(o2.getId());
      }
   };

   /**
    * Orders by NAM, with a blank NAM treated as null and nulls first, then by last name, first
    * name and birth date as a day count since 1970. So a patient without a NAM sorts before any
    * patient that has one.
    */
   public static Comparator<XPatient> namNameDdnComparator = new Comparator<XPatient>()
   {
      @Override
      public int compare(XPatient o1, XPatient o2)
      {
         String n1 = StringUtils.isBlank(o1.getHealthInsuranceNumber()) ? null : o1.getHealthInsuranceNumber();
         String n2 = StringUtils.isBlank(o2.getHealthInsuranceNumber()) ? null : o2.getHealthInsuranceNumber();
         int c1 = Comparators.compareAscNullsFirst(n1, n2);
         if (c1 == 0)
         {
            c1 = Comparators.compareAscNullsFirst(o1.getLastName(), o2.getLastName());
            if (c1 == 0)
            {
               c1 = Comparators.compareAscNullsFirst(o1.getFirstName(), o2.getFirstName());
               if (c1 == 0)
               {
                  c1 = Comparators.compareAscNullsFirst(o1.getBirthDate() == null ? null : new Integer(o1.getBirthDate().dayFrom1970),
                     o2.getBirthDate() == null ? null : new Integer(o2.getBirthDate().dayFrom1970));
               }
            }
         }
         return c1;
      }
   };

   public static void generateSousObjectFromStringArrays(XPatient patient)
   {
      GenericDataMapping gdm = new GenericDataMapping();
      if (patient.sites != null && patient.sites.length > 0)
      {
			gdm.setList(patient.getLstSites(), XPersonSite.class, null, patient.sites);
			for (XPersonSite site : patient.getLstSites())
         {
            site.setNeutral();
         }
         patient.sites = null;
      }
      if (patient.consents != null && patient.consents.length > 0)
      {
			gdm.setList(patient.lstConsentement, XConsentement.class, null, patient.consents);
			for (XConsentement consent : patient.getConsentement())
			{
				consent.setNeutral();
         }
         patient.consents = null;
      }
      if (StringUtils.isNotEmpty(patient.b2binfos))
      {
         List<XPatientB2b> lstTemp = new ArrayList<XPatientB2b>();
			// The B2B row is mapped together with XVulnerability items, and only the first mapped
			// entry is kept as b2bInformation.
			gdm.setList(lstTemp, XPatientB2b.class, XVulnerability.class, new String[]
         {
				patient.b2binfos
         });
			if (!lstTemp.isEmpty())
			{
				// When the representative is the patient themselves, the link is removed and the
				// type becomes SO. This comparison requires a non-null patient id.
				if (patient.getId().equals(lstTemp.get(0).getIdPatientRepresentative()))
				{
					lstTemp.get(0).idPatientRepresentative = null;
					lstTemp.get(0).patientRepresentativeType = XPatientRepresentativeType.SO;
				}
				lstTemp.get(0).setNeutral();
            for (XVulnerability xVuln : lstTemp.get(0).getVulnerabilities())
            {
               xVuln.setNeutral();
            }
            patient.b2bInformation = lstTemp.get(0);
         }
         patient.b2binfos = null;
      }
      if (patient.identifiers != null && patient.identifiers.length > 0)
      {
			gdm.setList(patient.lstPatientIdentifier, XPatientIdentifier.class, null, patient.identifiers);
			for (XPatientIdentifier xc : patient.getLstPatientIdentifier())
         {
            xc.setNeutral();
				xc.getType().setNeutral();
         }
			// Sorting by id needs a non-null id on each identifier.
			Collections.sort(patient.getLstPatientIdentifier(), XPatient.idComparator);

         patient.identifiers = null;
      }
      if (patient.patProfs != null && patient.patProfs.length > 0)
      {
			gdm.setList(patient.lstPatientProfessionnal, XPatientProfessionnal.class, null, patient.patProfs);
			for (XPatientProfessionnal xc : patient.getLstPatientProfessionnal())
         {
            xc.setNeutral();
         }
			Collections.sort(patient.getLstPatientProfessionnal(), XPatient.idComparator);

         patient.patProfs = null;
      }
      if (patient.patValues != null && patient.patValues.length > 0)
      {
         // patValues are mapped into a temporary list, and only the "patient_alert" entries are
         // expanded into the patient's alert list; the source entries themselves are never added.
         IEditableDataObjectList<XPatientValue> ptVal = new EditableDataObjectList<XPatientValue>();
			gdm.setList(ptVal, XPatientValue.class, null, patient.patValues);
			List<XPatientValue> listLastPharmaUpdate = new ArrayList<XPatientValue>();
         List<XPatientValue> listAlertes = new ArrayList<XPatientValue>();
         for (XPatientValue xc : ptVal)
         {
            xc.setNeutral();
            if ("patient_alert".equals(xc.getKey()))
            {
               listAlertes.add(xc);
               continue;
            }
				if ("last_pharma_update".equals(xc.getKey()))
				{
					listLastPharmaUpdate.add(xc);
				}
         }

         // The first character of an alert value is the separator of the alerts that follow
         for (XPatientValue pv : listAlertes)
         {
            // Blank values and values shorter than 2 characters are skipped. Example: pv id 100
            // with value ";x;y" gives alerts "x" and "y" with ids 100 and 101. Trailing empty
            // pieces are dropped by split, so ";a;" gives only "a", while ";;a" gives "" and "a".
            if (pv == null || ((StringUtils.isBlank(pv.getValue()) || pv.getValue().length() < 2)))
               continue;
            String splitter = pv.getValue().substring(0, 1);
            // Wrapping the separator in a character class makes most single characters match
            // literally, for example "[|]" or "[.]".
            String[] split = pv.getValue().substring(1).split("[" + splitter + "]");
            int count = 0;
            for (String s : split)
            {
               XPatientValue xpv = new XPatientValue(pv.getKey(), s);
               xpv.id = pv.getId() + count++;
               xpv.idPatientAnchor = pv.idPatientAnchor != null ? pv.idPatientAnchor : null;
               patient.getLstPatientAlerts().add(xpv);
            }
         }
         // Sorts the whole alert list, including any alerts already in it, by id.
         Collections.sort(patient.getLstPatientAlerts(), XPatient.idComparator);

         patient.patValues = null;
      }
   }

   @Override
   public XInscriptionStatus getB2bStatus()
   {
      if (this.b2bInformation != null && this.b2bInformation.status != null)
         return this.b2bInformation.status;
      return XInscriptionStatus.NON_INSCRIT;
   }

   @Override
   public XDisabilityCode getXDisabilityCode(int i)
   {
      if (b2bInformation != null && b2bInformation.getVulnerabilities() != null && b2bInformation.getVulnerabilities().size() > i)
         return b2bInformation.getVulnerabilities().get(i).getDisCode();
      return XDisabilityCode.C00;
   }

   @Override
   public LocalDate getXDisabilityDate(int i)
   {
      if (b2bInformation != null && b2bInformation.getVulnerabilities() != null && b2bInformation.getVulnerabilities().size() > i)
         return b2bInformation.getVulnerabilities().get(i).getDate();
      return null;
   }

   @Override
   public XDisabilityCode getB2bDisabilityCode1()
   {
      return getXDisabilityCode(0);
   }

   @Override
   public XDisabilityCode getB2bDisabilityCode2()
   {
      return getXDisabilityCode(1);
   }

   @Override
   public XDisabilityCode getB2bDisabilityCode3()
   {
      return getXDisabilityCode(2);
   }

   @Override
   public LocalDate getB2bDisabilityDate1()
   {
      return getXDisabilityDate(0);
   }

   @Override
   public LocalDate getB2bDisabilityDate2()
   {
      return getXDisabilityDate(1);
   }

   @Override
   public LocalDate getB2bDisabilityDate3()
   {
      return getXDisabilityDate(2);
   }

	public static String getFormatedHealthInsuranceNumber(String s)
	{
		String number = "";
		if (s != null)
		{
			String healthInsuranceNumber = s.trim();
			if (healthInsuranceNumber != null && healthInsuranceNumber.length() == 12)
				number = healthInsuranceNumber.substring(0, 4) + " " + healthInsuranceNumber.substring(4, 8) + " " + healthInsuranceNumber.substring(8, 12);
			else if (healthInsuranceNumber != null && healthInsuranceNumber.length() == 9)
				number = healthInsuranceNumber.substring(0, 3) + " " + healthInsuranceNumber.substring(3, 6) + " " + healthInsuranceNumber.substring(6, 9);
			else
				number = healthInsuranceNumber;
		}
		return number;
	}

	public static String getFormatedExpirationCAM(String s)
	{
		String number = "";
		if (s != null && s.length() == 4)
		{
			number = s.substring(0, 2) + "/" + s.substring(2, 4);
		}
		return number;
	}

	public static boolean isExpiredCAM(String s, LocalDate referenceDate)
	{
		boolean expired = false;
		if (StringUtils.isNotBlank(s) && s.length() == 4)
		{
			try
			{
				int an = Integer.parseInt("20" + s.substring(0, 2));
				int mois = Integer.parseInt(s.substring(2, 4));
				if (mois < 0 || mois > 12)
					return false;
				LocalDate date = LocalDate.from(1, mois, an);
				if (referenceDate.dayFrom1970 == date.dayFrom1970 || referenceDate.after(date))
				{
					expired = true;
				}
				else
				{
					return false;
				}
			}
			catch (Exception e)
			{
				return true;
			}
		}
		return expired;
	}

}
