/*
 * Client-side patient model that copies a server XPatient into public fields and lists, and
 * rebuilds an equivalent XPatient from them through x(). init does the inbound copy: it wraps each
 * child list in a CEditableDataObjectList, looks up the treating professional's display name, and
 * recursively builds mother, father and tutor as CPatient objects. It also unpacks the guardian
 * access bit mask into boolean flags, which x() packs back. A shared static cache keyed by patient
 * id lets convertc return an already built instance instead of filling in a new one.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CIaData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.Age;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.LocalDate;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;

import java.sql.Date;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CPatient extends CPerson {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every instance. It holds at most 100 entries, drops an entry 10 seconds after its
	 * last access, and keeps values through soft references so the garbage collector may reclaim
	 * them under memory pressure.
	 */
	public static @NonNull Cache<Integer, CPatient> cacheCPatient = Caffeine.newBuilder()
			.maximumSize(100)
			.expireAfterAccess(Duration.ofSeconds(10))
			.initialCapacity(100)
			.softValues()
			.build();

	public ArrayList<CConsentement> lstConsentement;
	public ArrayList<CPatientIdentifier> lstPatientIdentifier;
	public ArrayList<CPatientProfessionnal> lstPatientProfessionnal;

	/**
	 * Filled from pat.getId() together with idPatient, so both carry the same value after init.
	 */
	public java.lang.Integer id;
	public int uid;
	public java.lang.Integer idPatient;
	public String niu;
	/**
	 * Converted back by x() into an IntAVLTreeSet, which sorts the ids and collapses duplicates.
	 */
	public List<Integer> allIds;
	public java.lang.String healthInsuranceNumber;
	public java.lang.String patientRecordNumber;
	public java.lang.Short bloodType;
	public java.lang.String messageAppointment;
	public String lastVerificationDate;
	public String lastActivityDate;
	public java.lang.String expirationCAM;
	public String spouseName;
	public java.lang.String fatherName;
	public String motherName;
	public java.lang.String fatherHin;
	public java.lang.String motherHin;
	public java.lang.String tutorName;
	public java.lang.Integer lastProfileVersion;
	public java.lang.Integer treatingProfessionnal;
	public java.lang.String txProfName;
	public java.lang.String txProfCode;
	public java.lang.Boolean isSensible;
	public java.lang.Boolean isScanned;
	public java.lang.String custodyTerms;
	public java.lang.Integer consentRecording;
	public String consentRecordingDate;
	public Integer consentRecordingIdPerson;
	public CIaData iaEncData;

	public ArrayList<CPatientValue> lstPatientAlerts;

	public Integer motherId;
	public Integer fatherId;
	public Integer tutorId;

	public CPatient mother;
	public CPatient father;
	public CPatient tutor;

	public String inactiveDate;
	public Integer inactiveRaison;

	//Determine s'il faut supprimer si archive les rendez-vous à venir et les récalls de ce patient
	public Boolean mustDeleteFutureAppointmentAndRecallOnDelete = false;


	/**
	 * Informations relié à la convention B2b pour ce patient
	 */
	public CPatientB2b b2bInformation;

	public Boolean sofyAuthorized;
	public Boolean sofySelfCheckin;
	public Integer idSofyLink;

	/**
	 * The ten boolean flags below mirror bits of the guardian access mask. Mother, father and
	 * tutor access are bits 1, 2 and 4, and permanent access is bit 8. The locked flags are bits
	 * 16, 32 and 64, and the granted flags are bits 128, 256 and 512.
	 */
	public boolean motherSofyAccess;
	public boolean motherSofyAccessLocked;
	public boolean motherSofyAccessGranted;
	public boolean fatherSofyAccess;
	public boolean fatherSofyAccessLocked;
	public boolean fatherSofyAccessGranted;
	public boolean tutorSofyAccess;
	public boolean tutorSofyAccessLocked;
	public boolean tutorSofyAccessGranted;
	public boolean permanentSofyAccess;

	public CPatient() {
		super();
	}

	public CPatient(XPatient pat) {
		super(pat);
		this.init(pat);
	}

	/**
	 * Can be called on an existing instance, as convertc does, and overwrites every copied field.
	 * super.init must run first because the deceased-age branch below replaces the age values it
	 * sets.
	 */
	public void init(XPatient pat) {
		super.init(pat);
		this.uid = Utils.getNewAtomicInteger();
		this.className = CPatient.class.getSimpleName();
		// The raw List casts let the server object lists go into the wrapper, which is given the
		// client class to build each element from.
		this.lstConsentement = new CEditableDataObjectList<>((List) pat.lstConsentement, CConsentement.class);
		this.lstPatientIdentifier = new CEditableDataObjectList<>((List) pat.lstPatientIdentifier, CPatientIdentifier.class);
		this.lstPatientProfessionnal = new CEditableDataObjectList<>((List) pat.lstPatientProfessionnal, CPatientProfessionnal.class);
		this.lstPatientAlerts = new CEditableDataObjectList<>((List) pat.lstPatientAlerts, CPatientValue.class);

		this.id = pat.getId();
		this.idPatient = pat.getId();
		this.niu = pat.niu;
		this.allIds = pat.getAllIds();
		this.healthInsuranceNumber = pat.healthInsuranceNumber;
		this.patientRecordNumber = pat.patientRecordNumber;
		this.bloodType = pat.getBloodType();
		this.messageAppointment = pat.messageAppointment;
		this.lastVerificationDate = Utils.IPToNullableHyStr(pat.lastVerificationDate);
		this.lastActivityDate = Utils.IPToNullableHyStr(pat.lastActivityDate);
		this.expirationCAM = pat.expirationCAM;
		this.fatherName = pat.fatherName;
		this.spouseName = pat.spouseName;
		this.motherName = pat.motherName;
		this.tutorName = pat.tutorName;
		this.fatherHin = pat.fatherHin;
		this.motherHin = pat.motherHin;
		this.lastProfileVersion = pat.getLastProfileVersion();
		this.treatingProfessionnal = pat.getTreatingProfessionnal();
		// The base professional lookup is tried first. If it throws, the full professional lookup
		// is tried instead, and if that also throws, the stack trace is printed and txProfName and
		// txProfCode keep their previous values. A found professional is shown as "Last First",
		// with " MD" appended when the type is MD_OMNIPRATICIEN or MD_SPECIALISTE.
		if (this.treatingProfessionnal != null) {
			try {
				XBaseProfessionnal professionnal = Application.get().getPersonPluginController().getBaseProfessionnal(this.treatingProfessionnal);
				this.txProfName = professionnal == null ? null : professionnal.lastName + " " + professionnal.firstName + (XProfessionnalType.MD_OMNIPRATICIEN.equals(professionnal.getProfessionalType()) || XProfessionnalType.MD_SPECIALISTE.equals(professionnal.getProfessionalType()) ? " MD" : "");
				this.txProfCode = professionnal == null ? null : professionnal.getCode();
			} catch (Exception ex) {
				try {
					XProfessionnal professionnal = Application.get().getPersonPluginController().getProfessionnal(this.treatingProfessionnal);
					this.txProfName = professionnal == null ? null : professionnal.lastName + " " + professionnal.firstName + (XProfessionnalType.MD_OMNIPRATICIEN.equals(professionnal.getProfessionnalType()) || XProfessionnalType.MD_SPECIALISTE.equals(professionnal.getProfessionnalType()) ? " MD" : "");
					this.txProfCode = professionnal == null ? null : professionnal.getCode();
				} catch (Exception ex1) {
					ex1.printStackTrace();
				}
			}
		}
		this.isSensible = pat.isSensible;
		this.isScanned = pat.isScanned;
		this.custodyTerms = pat.custodyTerms;
		this.consentRecording = pat.consentRecording;
		this.consentRecordingDate = pat.consentRecordingDate;
		this.consentRecordingIdPerson = pat.consentRecordingIdPerson;
		this.iaEncData = pat.iaEncData == null ? null : new CIaData(pat.iaEncData);
		// Each guardian becomes a full CPatient through the constructor, so it runs its own
		// lookups and guardian recursion and gets its own uid.
		this.mother = null == pat.mother ? null : new CPatient(pat.mother);
		this.father = null == pat.father ? null : new CPatient(pat.father);
		this.tutor = null == pat.tutor ? null : new CPatient(pat.tutor);

		this.motherId = pat.getMotherId();
		this.fatherId = pat.getFatherId();
		this.tutorId = pat.getTutorId();

		this.inactiveDate = Utils.IPToNullableHyStr(pat.getInactiveDate());
		// inactiveRaison keeps only the numeric value. For the DCD reason with both dates known,
		// the age is measured up to the inactive date instead of today.
		if (pat.getInactiveRaison() != null) {
			this.inactiveRaison = pat.getInactiveRaison().value;
			if (XPatientInactiveRaison.DCD.equals(pat.getInactiveRaison()) && pat.getInactiveDate() != null && pat.getBirthDate() != null) {
				LocalDate ldDeces = LocalDate.from(pat.getInactiveDate());
				this.age = this.getAgeAtASpecificDate(pat.getBirthDate(), ldDeces);
				this.age = pat.getAge();
				// The " (DCD)" suffix is added after the nicely formatted age string.
				this.oAge = new Age(pat.getBirthDate(), ldDeces);
				this.ageStr = oAge.toStringNice() + " (DCD)";
			}
		}
		this.mustDeleteFutureAppointmentAndRecallOnDelete = pat.mustDeleteFutureAppointmentAndReccallOnDelete;

		this.sofyAuthorized = pat.sofyAuthorized;

		this.sofySelfCheckin = pat.sofySelfCheckin;

		this.idSofyLink = pat.idSofyLink;

		this.b2bInformation = pat.getB2bInformation() == null ? null : new CPatientB2b(pat.getB2bInformation());

		// permanentSofyAccess is decoded first because it gates every other flag. For a patient
		// older than 14, or with an unknown age, and without bit 8, all nine guardian flags come
		// out false whatever their bits say. Example: a mask of 9 with age 20 gives only permanent
		// and mother access, but the same mask of 1 with age 20 gives nothing.
		this.permanentSofyAccess = (pat.getSofyGuardianAccess() & 8) != 0;
		boolean patientLessThan14OrPermanentAccess = pat.age != null && pat.age <= 14 || this.permanentSofyAccess;
		this.motherSofyAccess = (pat.getSofyGuardianAccess() & 1) != 0 && patientLessThan14OrPermanentAccess;
		this.fatherSofyAccess = (pat.getSofyGuardianAccess() & 2) != 0 && patientLessThan14OrPermanentAccess;
		this.tutorSofyAccess = (pat.getSofyGuardianAccess() & 4) != 0 && patientLessThan14OrPermanentAccess;

		this.motherSofyAccessLocked = (pat.getSofyGuardianAccess() & 16) != 0 && patientLessThan14OrPermanentAccess;
		this.fatherSofyAccessLocked = (pat.getSofyGuardianAccess() & 32) != 0 && patientLessThan14OrPermanentAccess;
		this.tutorSofyAccessLocked = (pat.getSofyGuardianAccess() & 64) != 0 && patientLessThan14OrPermanentAccess;

		this.motherSofyAccessGranted = (pat.getSofyGuardianAccess() & 128) != 0 && patientLessThan14OrPermanentAccess;
		this.fatherSofyAccessGranted = (pat.getSofyGuardianAccess() & 256) != 0 && patientLessThan14OrPermanentAccess;
		this.tutorSofyAccessGranted = (pat.getSofyGuardianAccess() & 512) != 0 && patientLessThan14OrPermanentAccess;
	}

	/**
	 * Subtracts the birth year from the base year, then removes one if the birthday has not yet
	 * come in the base year. Example: a birth date of 2000-06-15 with a base of 2020-03-01 gives
	 * 20, minus one because March is before June 15, so 19. A null base throws, while a null
	 * birthdate returns null.
	 */
	public static Short getAgeAtASpecificDate(LocalDate birthdate, LocalDate base) {
		if (base == null) {
			throw new NullPointerException("base");
		}
		if (birthdate == null) {
			return null;
		}

		LocalDate today = base;
		short age = (short) (today.year - birthdate.year);
		if (today.before(birthdate.withYear(today.year))) {
			age--;
		}
		return age;
	}

	/**
	 * Builds a new XPatient. super.x fills the inherited part first, then each client field is
	 * converted back to its server form.
	 */
	public XPatient x() {
		XPatient res = new XPatient();
		super.x(res);
		if (this.inactiveDate != null) {
			// inactiveDate is expected in yyyy-MM-dd form, the same form the Utils string
			// conversion in init is read against here.
			LocalDate temp = Utils.strToLocalDate(this.inactiveDate, "yyyy-MM-dd");
			res.setInactiveDate(temp);
		}
		res.setInactiveRaison(XPatientInactiveRaison.from(this.inactiveRaison));

		res.mustDeleteFutureAppointmentAndReccallOnDelete = this.mustDeleteFutureAppointmentAndRecallOnDelete;

		res.lstSites = CEditableDataObjectList.x(lstSites);
		res.lstPatientAlerts = CEditableDataObjectList.x(lstPatientAlerts);
		res.lstPatientProfessionnal = CEditableDataObjectList.x(lstPatientProfessionnal);
		res.lstPatientIdentifier = CEditableDataObjectList.x(lstPatientIdentifier);
		res.lstConsentement = CEditableDataObjectList.x(lstConsentement);
		res.iaEncData = CIaData.x(iaEncData);
		res.id = MiscUtil.fromInt(this.id);
		res.niu = this.niu;
		res.allIds = this.allIds == null ? new IntAVLTreeSet() : new IntAVLTreeSet(this.allIds);
		res.healthInsuranceNumber = this.healthInsuranceNumber;
		res.patientRecordNumber = this.patientRecordNumber;
		res.bloodType = this.bloodType;
		res.messageAppointment = this.messageAppointment;

		// Null or empty date strings leave the server date unset. Any other value goes through
		// java.sql.Date.valueOf, which accepts only yyyy-[m]m-[d]d text and otherwise throws
		// IllegalArgumentException.
		if (!"".equals(lastVerificationDate) && this.lastVerificationDate != null) {
			res.lastVerificationDate = Utils.dateToLocalDate(Date.valueOf(this.lastVerificationDate));
		}
		if (!"".equals(lastActivityDate) && this.lastActivityDate != null) {
			res.lastActivityDate = Utils.dateToLocalDate(Date.valueOf(this.lastActivityDate));
		}
		// A five-character value has the part before the dash joined to the part after it, so
		// "03-27" becomes "0327". Values of any other length are passed through unchanged.
		if (expirationCAM != null && expirationCAM.length() == 5) {
			String[] temp = this.expirationCAM.split("-");
			res.expirationCAM = temp[0] + temp[1];
		} else {
			res.expirationCAM = this.expirationCAM;
		}
		res.fatherName = this.fatherName;
		res.spouseName = this.spouseName;
		res.motherName = this.motherName;
		res.fatherHin = this.fatherHin;
		res.motherHin = this.motherHin;
		res.tutorName = this.tutorName;
		res.motherId = this.motherId;
		res.fatherId = this.fatherId;
		res.tutorId = this.tutorId;
		res.lastProfileVersion = MiscUtil.fromInt(this.lastProfileVersion);
		res.treatingProfessionnal = this.treatingProfessionnal;
		res.isSensible = this.isSensible;
		res.isScanned = this.isScanned;
		res.custodyTerms = this.custodyTerms;
		res.consentRecording = this.consentRecording;
		res.consentRecordingDate = this.consentRecordingDate;
		res.consentRecordingIdPerson = this.consentRecordingIdPerson;
		res.sofyAuthorized = this.sofyAuthorized;
		res.sofySelfCheckin = this.sofySelfCheckin;
		if (b2bInformation != null) {
			res.b2bInformation = this.b2bInformation.x();
		}

		// Builds ten binary digits, from the most significant bit (tutor granted, 512) down to
		// mother access (1), which is the reverse of the bit order read in init. Example:
		// permanent and mother access alone give "0000001001", which parses to 9.
		String binarySofyGuardianAccess =
				((this.tutorSofyAccessGranted ? "1" : "0") +
						(this.fatherSofyAccessGranted ? "1" : "0") +
						(this.motherSofyAccessGranted ? "1" : "0") +
						(this.tutorSofyAccessLocked ? "1" : "0") +
						(this.fatherSofyAccessLocked ? "1" : "0") +
						(this.motherSofyAccessLocked ? "1" : "0") +
						(this.permanentSofyAccess ? "1" : "0") +
						(this.tutorSofyAccess ? "1" : "0") +
						(this.fatherSofyAccess ? "1" : "0") +
						(this.motherSofyAccess ? "1" : "0"));

		res.sofyGuardianAccess = (short) Integer.parseInt(binarySofyGuardianAccess, 2);

		return res;
	}

	/**
	 * Null-tolerant factory: a null input gives null instead of an object.
	 */
	public static CPatient c(XPatient x) {
		return x == null ? null : new CPatient(x);
	}

	/**
	 * Returns the cached instance for this patient id when one exists, leaving this object
	 * untouched. Otherwise it initialises this object from the XPatient and caches it, so later
	 * conversions of the same id within the expiry window share one instance.
	 */
	@Override
	public <T> CEditableDataObject convertc(T type) {
		XPatient x = XPatient.class.cast(type);
		CPatient c = this.cacheCPatient.getIfPresent(x.getId());
		if (c != null) {
			return c;
		}
		this.init(x);
		this.cacheCPatient.put(x.getId(), this);
		return this;
	}

	@Override
	public XPatient convertx() {
		return this.x();
	}

	/**
	 * Converts each element in order into a new list. A null list, or a null element, throws
	 * NullPointerException.
	 */
	public static List<XPatient> cToXList(List<CPatient> list) {
		List<XPatient> xl = new ArrayList<>();
		for (CPatient c: list) {
			xl.add(c.x());
		}
		return xl;
	}
}
