/*
 * Client-side, editable copy of an XClientPreferences transfer object that holds clinic-wide
 * settings such as appointment hours, calendar and status colors, password rules, session timeouts
 * and feature switches. init pulls values from an XClientPreferences into the public fields, and x
 * builds a fresh XClientPreferences from them; convertc and convertx make their round trip through
 * these two methods. On each pass the message user, the on-call professional and the two
 * appointment type lists are converted to or from their client types. The other values are
 * assigned as the getters return them or as read from public fields. Both directions hand
 * base-class state to CEditableDataObject first.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionPrintFormat;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XDeviseSymbol;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XFormatDate;

import java.util.TimeZone;

public class CClientPreferences extends CEditableDataObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Set on each instance to the simple class name "CClientPreferences"; neither init nor x reads
	 * or writes it.
	 */
	public String className = CClientPreferences.class.getSimpleName();

	public Integer id;
	public CBaseUser messageUser;
	public Integer lotByProfessionnal;
	public Integer errorLogCounter;

	public Integer appointmentBaseTime;
	public Integer appointmentStartHour;
	public Integer appointmentEndHour;
	public String headerPrescription;
	public String footerPrescription;
	public String headerPrescriptionLineTwo;
	public String defaultRegionalCode;
	public Integer patientRecordNumberLength;
	public Integer patientRecordNumberAuto;
	public Integer isDieseTempNumber;
	public Integer returnListLength;
	/**
	 * Neither init nor x touches this field or azimuthDefaultProfessionnal below, so both keep
	 * whatever was assigned directly and do not travel in the round trip.
	 */
	public Integer azimuthUseTreatingProfessionnal;
	public CBaseProfessionnal azimuthDefaultProfessionnal;
	public CBaseProfessionnal onCallProfessionnal;
	public XPrescriptionPrintFormat defaultPrescriptionPrintFormat;

	/**
	 * Color fields are int arrays passed through unchanged in both directions: init stores the
	 * array the getter returns, and x hands that same array reference to the setter.
	 */
	public int[] colorCalendarSchedule;
	public int[] colorCalendarBackground;
	public int[] colorDayHours;
	public int[] colorDayBackground;
	/**
	 * These three starting triples are replaced during construction, because the constructor calls
	 * init, which assigns the source's values even when they are null. For example, a source whose
	 * getColorAppointmentStatusSaving() returns null leaves this field null rather than {0, 255,
	 * 255}.
	 */
	public int[] colorAppointmentStatusSaving  = new int[]{0, 255, 255};
	public int[] colorAppointmentStatusError = new int[]{255, 0, 0};
	public int[] colorAppointmentStatusNormal  = new int[]{100, 100, 255};
	public int[] colorAppointmentStateNormal;
	public int[] colorAppointmentStateMessage;
	public int[] colorAppointmentStateConfirmed;
	public int[] colorAppointmentStateConfirmEnvoi;
	public int[] colorAppointmentStateConfirmRecue;
	public int[] colorAppointmentStateCancelRecue;
	public int[] colorAppointmentStateMoved;
	public int[] colorAppointmentStateNoAnswer;
	public int[] colorAppointmentStateWantAppointmentAhead;
	public int[] colorAppointmentStateLineBusy;
	public int[] colorAppointmentStateVoicemail;
	public int[] colorAppointmentStateNoService;
	public int[] colorPatientStateNone;
	public int[] colorPatientStateArrived;
	public int[] colorPatientStateSeen;
	public int[] colorPatientStateCancelled;
	public int[] colorPatientStateNotCame;
	public int[] colorPatientStatePlaced;
	public int[] colorPatientStateSeenInf;
	public int[] colorPatientStateSeenRes;
	public int[] colorPatientStateTrie;
	public int[] colorPatientStateAttenteRev;
	
	public boolean isMultiplePatientWindows;

	/**
	 * Built from the source's public lists in init and turned back with CEditableDataObjectList.x
	 * in x.
	 */
	public CEditableDataObjectList<CAppointmentPeriodType> appointmentPeriodTypes;
	public CEditableDataObjectList<CAppointmentType> appointmentTypes;

	/**
	 * passwordRegexpGu is loaded from a static field of XClientPreferences, not from the source
	 * instance, and x does not write it back; passwordRegexp is the per-source value that makes
	 * the round trip.
	 */
	public String passwordRegexpGu;
	public String passwordRegexp;
	public Integer numberOldPasswords;
	public Integer numberReusePasswords;
	public Integer numberOfPasswordErrorBeforeLock;
	public Integer mustChangePasswordDelay;
	public Integer passwordChangeFrequency;
	public Integer userExpirationWeeks;

	public TimeZone timeZone;
	public boolean isDsqEnabled;
	public Integer inactionTimer;

	public Integer adminRoleSessionTimeout;
	public Integer secretaryRoleSessionTimeout;
	public Integer healthcareProviderRoleSessionTimeout;
	public Integer medicalSecretaryRoleSessionTimeout;
	public boolean forceAutologOnDomains;

	public XFormatDate formatDate;
	public XDeviseSymbol deviseSymbol;
	public String taxNo;
	public String billedNote;

	/**
	 * Unlike the three sofy flags below, these two are Boolean wrappers, so a null from the source
	 * survives init and is handed back to the setters as null.
	 */
	public Boolean  sofyEnabled;
	public Boolean  sofyAuthorizeAllPatient;
	public boolean sofyAuthorizeSelfCheckin;
	public boolean sofyAuthorizeSelfCheckinProfile;
	public boolean sofyAuthorizeSelfCheckinProfileEdit;
	
	public boolean isAllowPrivateBlockNote;
	public boolean isAllowPrivateEncNote;
	
	public boolean hubEnabled;
	public boolean twoFactorEnforced;
	public boolean needPin;
	public boolean aiEnabled;

	/**
	 * Builds the object entirely through init, so x must not be null: reading x.getId() throws a
	 * NullPointerException at the latest.
	 */
	public CClientPreferences(XClientPreferences x) {
		init(x);
	}

	/**
	 * Public, so a caller can refresh an existing object in place. Every field it assigns is
	 * overwritten, even with null, and fields it does not assign keep their earlier values.
	 */
	public void init(XClientPreferences x) {
		// Base-class state is loaded before the subclass fields, mirroring super.x(res) in x.
		super.init(x);

		id = x.getId();
		// The user is wrapped in a new CBaseUser only when present, so a missing message user
		// stays null.
		messageUser = x.getMessageUser() == null ? null : new CBaseUser(x.getMessageUser());
		lotByProfessionnal = x.getLotByProfessionnal();
		errorLogCounter = x.getErrorLogCounter();
		appointmentBaseTime = x.getAppointmentBaseTime();
		appointmentStartHour = x.getAppointmentStartHour();
		appointmentEndHour = x.getAppointmentEndHour();
		headerPrescription = x.getHeaderPrescription();
		footerPrescription = x.getFooterPrescription();
		headerPrescriptionLineTwo = x.getHeaderPrescriptionLineTwo();
		defaultRegionalCode = x.getDefaultRegionalCode();
		patientRecordNumberLength = x.getPatientRecordNumberLength();
		patientRecordNumberAuto = x.getPatientRecordNumberAuto();
		isDieseTempNumber = x.getIsDieseTempNumber();
		returnListLength = x.getReturnListLength();
		// The on-call professional gets the same null-guarded wrapping, and x later turns it back
		// with xbase.
		onCallProfessionnal = x.getOnCallProfessionnal() == null ? null : new CBaseProfessionnal(x.getOnCallProfessionnal());
		defaultPrescriptionPrintFormat = x.getDefaultPrescriptionPrintFormat();
		colorCalendarSchedule = x.getColorCalendarSchedule();
		colorCalendarBackground = x.getColorCalendarBackground();
		colorDayHours = x.getColorDayHours();
		colorDayBackground = x.getColorDayBackground();

		colorAppointmentStatusSaving = x.getColorAppointmentStatusSaving();
		colorAppointmentStatusError = x.getColorAppointmentStatusError();
		colorAppointmentStatusNormal = x.getColorAppointmentStatusNormal();

		colorAppointmentStateNormal = x.getColorAppointmentStateNormal();
		colorAppointmentStateMessage = x.getColorAppointmentStateMessage();
		colorAppointmentStateConfirmed = x.getColorAppointmentStateConfirmed();
		colorAppointmentStateConfirmEnvoi = x.getColorAppointmentStateConfirmEnvoi();
		colorAppointmentStateConfirmRecue = x.getColorAppointmentStateConfirmRecue();
		colorAppointmentStateCancelRecue = x.getColorAppointmentStateCancelRecue();
		colorAppointmentStateMoved = x.getColorAppointmentStateMoved();
		colorAppointmentStateNoAnswer = x.getColorAppointmentStateNoAnswer();
		colorAppointmentStateWantAppointmentAhead = x.getColorAppointmentStateWantAppointmentAhead();
		colorAppointmentStateLineBusy = x.getColorAppointmentStateLineBusy();
		colorAppointmentStateVoicemail = x.getColorAppointmentStateVoicemail();
		colorAppointmentStateNoService = x.getColorAppointmentStateNoService();

		colorPatientStateNone = x.getColorPatientStateNone();
		colorPatientStateArrived = x.getColorPatientStateArrived();
		colorPatientStateSeen = x.getColorPatientStateSeen();
		colorPatientStateCancelled = x.getColorPatientStateCancelled();
		colorPatientStateNotCame = x.getColorPatientStateNotCame();
		colorPatientStatePlaced = x.getColorPatientStatePlaced();
		colorPatientStateSeenInf = x.getColorPatientStateSeenInf();
		colorPatientStateSeenRes = x.getColorPatientStateSeenRes();
		colorPatientStateTrie = x.getColorPatientStateTrie();
		colorPatientStateAttenteRev = x.getColorPatientStateAttenteRev();

		// Read straight from the public field rather than through a getter, as are
		// forceAutologOnDomains, the private note flags, and the hub, two-factor and PIN flags
		// below.
		isMultiplePatientWindows = x.isMultiplePatientWindows;
		
		// Each list is rebuilt from the source's public list, with the class argument naming the
		// client element type. A second init call replaces these list objects rather than adding
		// to them.
		appointmentPeriodTypes = new CEditableDataObjectList<>(x.appointmentPeriodTypes, CAppointmentPeriodType.class);
		appointmentTypes = new CEditableDataObjectList<>(x.appointmentTypes, CAppointmentType.class);

		passwordRegexp = x.getPasswordRegexp();
		passwordRegexpGu = XClientPreferences.passwordRegexpGu;
		numberOldPasswords = x.getNumberOldPasswords();
		numberReusePasswords = x.getNumberReusePasswords();
		numberOfPasswordErrorBeforeLock = x.getNumberOfPasswordErrorBeforeLock();
		mustChangePasswordDelay = x.getMustChangePasswordDelay();
		passwordChangeFrequency = x.getPasswordChangeFrequency();
		userExpirationWeeks = x.getUserExpirationWeeks();

		timeZone = x.getTimeZone();
		isDsqEnabled = x.getIsDsqEnabled();
		inactionTimer = x.getInactionTimer();
		adminRoleSessionTimeout = x.getAdminRoleSessionTimeout();
		secretaryRoleSessionTimeout = x.getSecretaryRoleSessionTimeout();
		healthcareProviderRoleSessionTimeout = x.getHealthcareProviderRoleSessionTimeout();
		medicalSecretaryRoleSessionTimeout = x.getMedicalSecretaryRoleSessionTimeout();
		forceAutologOnDomains = x.forceAutologOnDomains;

		formatDate = x.getFormatDate();
		deviseSymbol = x.getDeviseSymbol();
		taxNo = x.getTaxNo();
		billedNote = x.getBilledNote();

		sofyEnabled = x.getSofyEnabled();
		sofyAuthorizeAllPatient = x.getSofyAuthorizeAllPatient();
		sofyAuthorizeSelfCheckin = x.getSofyAuthorizeSelfCheckin();
		sofyAuthorizeSelfCheckinProfile = x.getSofyAuthorizeSelfCheckinProfile();
		sofyAuthorizeSelfCheckinProfileEdit = x.getSofyAuthorizeSelfCheckinProfileEdit();

		isAllowPrivateBlockNote = x.isAllowPrivateBlockNote;
		isAllowPrivateEncNote = x.isAllowPrivateEncNote;
		
		hubEnabled = x.hubEnabled;
		twoFactorEnforced = x.twoFactorEnforced;
		needPin = x.needPin;
		aiEnabled = x.isAiEnabled();
	}

	/**
	 * Creates a new XClientPreferences on each call and fills it from the current fields. The
	 * nested user, professional and lists are converted anew each time, while arrays and other
	 * objects are handed to the setters as they are.
	 */
	public XClientPreferences x() {
		XClientPreferences res = new XClientPreferences();
		// Copies the base-class state into res first, the counterpart of super.init in init.
		super.x(res);

		res.setId(id);
		// Reverses the CBaseUser wrapping from init, keeping null as null.
		res.setMessageUser(messageUser == null ? null : messageUser.convertx());
		res.setLotByProfessionnal(lotByProfessionnal);
		res.setErrorLogCounter(errorLogCounter);
		res.setAppointmentBaseTime(appointmentBaseTime);
		res.setAppointmentStartHour(appointmentStartHour);
		res.setAppointmentEndHour(appointmentEndHour);
		res.setHeaderPrescription(headerPrescription);
		res.setFooterPrescription(footerPrescription);
		res.setHeaderPrescriptionLineTwo(headerPrescriptionLineTwo);
		res.setDefaultRegionalCode(defaultRegionalCode);
		res.setPatientRecordNumberLength(patientRecordNumberLength);
		res.setPatientRecordNumberAuto(patientRecordNumberAuto);
		res.setIsDieseTempNumber(isDieseTempNumber);
		res.setReturnListLength(returnListLength);

		// The on-call professional is converted with xbase into a fresh XBaseProfessionnal, and
		// null stays null.
		res.setOnCallProfessionnal(onCallProfessionnal == null ? null : onCallProfessionnal.xbase(new XBaseProfessionnal()));

		res.setDefaultPrescriptionPrintFormat(defaultPrescriptionPrintFormat);
		res.setColorCalendarSchedule(colorCalendarSchedule);
		res.setColorCalendarBackground(colorCalendarBackground);
		res.setColorDayHours(colorDayHours);
		res.setColorDayBackground(colorDayBackground);
		res.setColorAppointmentStatusSaving(colorAppointmentStatusSaving);
		res.setColorAppointmentStatusError(colorAppointmentStatusError);
		res.setColorAppointmentStatusNormal(colorAppointmentStatusNormal);

		res.setColorAppointmentStateNormal(colorAppointmentStateNormal);
		res.setColorAppointmentStateMessage(colorAppointmentStateMessage);
		res.setColorAppointmentStateConfirmed(colorAppointmentStateConfirmed);
		res.setColorAppointmentStateConfirmEnvoi(colorAppointmentStateConfirmEnvoi);
		res.setColorAppointmentStateConfirmRecue(colorAppointmentStateConfirmRecue);
		res.setColorAppointmentStateCancelRecue(colorAppointmentStateCancelRecue);
		res.setColorAppointmentStateMoved(colorAppointmentStateMoved);
		res.setColorAppointmentStateNoAnswer(colorAppointmentStateNoAnswer);
		res.setColorAppointmentStateWantAppointmentAhead(colorAppointmentStateWantAppointmentAhead);
		res.setColorAppointmentStateLineBusy(colorAppointmentStateLineBusy);
		res.setColorAppointmentStateVoicemail(colorAppointmentStateVoicemail);
		res.setColorAppointmentStateNoService(colorAppointmentStateNoService);

		res.setColorPatientStateNone(colorPatientStateNone);
		res.setColorPatientStateArrived(colorPatientStateArrived);
		res.setColorPatientStateSeen(colorPatientStateSeen);
		res.setColorPatientStateCancelled(colorPatientStateCancelled);
		res.setColorPatientStateNotCame(colorPatientStateNotCame);
		res.setColorPatientStatePlaced(colorPatientStatePlaced);
		res.setColorPatientStateSeenInf(colorPatientStateSeenInf);
		res.setColorPatientStateSeenRes(colorPatientStateSeenRes);
		res.setColorPatientStateTrie(colorPatientStateTrie);
		res.setColorPatientStateAttenteRev(colorPatientStateAttenteRev);
		
		res.isMultiplePatientWindows = isMultiplePatientWindows;

		// The static CEditableDataObjectList.x turns each client list back into the form stored on
		// XClientPreferences.
		res.appointmentPeriodTypes = CEditableDataObjectList.x(appointmentPeriodTypes);
		res.appointmentTypes = CEditableDataObjectList.x(appointmentTypes);

		res.setPasswordRegexp(passwordRegexp);
		res.setNumberOldPasswords(numberOldPasswords);
		res.setNumberReusePasswords(numberReusePasswords);
		res.setNumberOfPasswordErrorBeforeLock(numberOfPasswordErrorBeforeLock);
		res.setMustChangePasswordDelay(mustChangePasswordDelay);
		res.setPasswordChangeFrequency(passwordChangeFrequency);
		res.setUserExpirationWeeks(userExpirationWeeks);

		res.setTimeZone(timeZone);
		// isDsqEnabled and forceAutologOnDomains are written through public fields; the
		// neighboring values go through setters.
		res.isDsqEnabled = isDsqEnabled;
		res.setInactionTimer(inactionTimer);
		res.setAdminRoleSessionTimeout(adminRoleSessionTimeout);
		res.setSecretaryRoleSessionTimeout(secretaryRoleSessionTimeout);
		res.setHealthcareProviderRoleSessionTimeout(healthcareProviderRoleSessionTimeout);
		res.setMedicalSecretaryRoleSessionTimeout(medicalSecretaryRoleSessionTimeout);
		res.forceAutologOnDomains = forceAutologOnDomains;

		res.setFormatDate(formatDate);
		res.setDeviseSymbol(deviseSymbol);
		res.setTaxNo(taxNo);
		res.setBilledNote(billedNote);

		res.setSofyEnabled(sofyEnabled);
		res.setSofyAuthorizeAllPatient(sofyAuthorizeAllPatient);
		res.setSofyAuthorizeSelfCheckin(sofyAuthorizeSelfCheckin);
		res.setSofyAuthorizeSelfCheckinProfile(sofyAuthorizeSelfCheckinProfile);
		res.setSofyAuthorizeSelfCheckinProfileEdit(sofyAuthorizeSelfCheckinProfileEdit);
		res.setAllowPrivateBlockNote(isAllowPrivateBlockNote);
		res.setAllowPrivateEncNote(isAllowPrivateEncNote);
		
		res.setHubEnabled(hubEnabled);
		res.setTwoFactorEnforced(twoFactorEnforced);
		res.setNeedPin(needPin);
		res.setAiEnabled(aiEnabled);

		return res;
	}
	
	
	/**
	 * Casts the argument to XClientPreferences, so any other type throws ClassCastException. It
	 * then reloads this same object through init and returns it rather than a new instance; a null
	 * argument passes the cast and then fails inside init.
	 */
	@Override
	public <T> CEditableDataObject convertc(T type) {
		XClientPreferences x = XClientPreferences.class.cast(type);
		init(x);

		return this;
	}

	/**
	 * Delegates to x, so each call returns a new XClientPreferences.
	 */
	@Override
	public XClientPreferences convertx() {
		return x();
	}


}
