/*
 * Client model of a professional, built on CPerson and copied field by field to and from
 * XProfessionnal. init first lets the parent copy the person data, then copies identifiers,
 * licence, flags and billing data. x does the reverse into a new XProfessionnal and hands it to
 * the parent's x last. The replacement list and the facturationNB record are rebuilt as C objects
 * and stay null when the source is null; the other values are copied as they are.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.RxVigilanceLicenceType;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;

import java.util.ArrayList;

public class CProfessional extends CPerson {

	private static final long serialVersionUID = 1L;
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
	public boolean isHubSynchro;
	public boolean useAppointment;
	public String encounterHeader;
	public Boolean isOnCallProfessionnal;
	public String noAgenceRamq;
	public String noGroup;
	public CProfessionnalFacturationNB facturationNB;
	public ArrayList<CPersonReplacement> listReplacements;
	public String b2bUserIdRamq;
	public String billingName;


	public CProfessional() {

	}

	public CProfessional(final XProfessionnal employee) {
		super(employee);
		init(employee);
	}
	/**
	 * Also reached through convertc, so it overwrites every field, including setting
	 * listReplacements and facturationNB to null when the source has none.
	 */
	public void init(final XProfessionnal employee) {
		super.init(employee);

		id = employee.id;
		code = employee.code;

		codeRamq = employee.codeRamq;
		codeCollege = employee.codeCollege;
		type = employee.type;
		rxvLicence = employee.rxvLicence;
		isProfTx = employee.isProfTx;
		isSetSeenManual = employee.isSetSeenManual;
		isHubSynchro = employee.isHubSynchro;
		isOnCallProfessionnal = employee.isOnCallProfessionnal;
		useAppointment = employee.useAppointment;
		speciality = employee.speciality;
		encounterHeader = employee.encounterHeader;
		noAgenceRamq = employee.noAgenceRamq;
		noGroup = employee.noGroup;
		// Wraps each replacement in a CPersonReplacement through CEditableDataObjectList; x turns
		// the list back with CEditableDataObjectList.x.
		listReplacements = employee.listReplacements == null ? null : new CEditableDataObjectList<CPersonReplacement>(employee.listReplacements, CPersonReplacement.class);
		facturationNB = employee.facturationNB == null ? null : new CProfessionnalFacturationNB(employee.facturationNB);
		b2bUserIdRamq = employee.b2bUserIdRamq == null ? null : employee.b2bUserIdRamq;
		billingName = employee.billingName == null ? null : employee.billingName;

	}

	public XProfessionnal x() {
		XProfessionnal x = new XProfessionnal();
		x.id = id;
		x.code = code;
		x.codeRamq = codeRamq;
		x.codeCollege = codeCollege;
		x.type = type;
		x.rxvLicence = rxvLicence;
		x.isProfTx = isProfTx;
		x.isSetSeenManual = isSetSeenManual;
		x.isHubSynchro = isHubSynchro;
		x.isOnCallProfessionnal = isOnCallProfessionnal;
		x.useAppointment = useAppointment;
		x.speciality = speciality;
		x.encounterHeader = encounterHeader;
		x.noAgenceRamq = noAgenceRamq;
		x.noGroup = noGroup;
		x.listReplacements = this.listReplacements == null ? null : CEditableDataObjectList.x(this.listReplacements);
		x.facturationNB = this.facturationNB == null ? null : this.facturationNB.x();
		x.b2bUserIdRamq = b2bUserIdRamq == null ? null : b2bUserIdRamq;
		x.billingName = billingName == null ? null : billingName;
		// The parent fills its own person fields into the same object after the professional
		// fields are set.
		super.x(x);
		return x;
	}

	/**
	 * Casts the argument to XProfessionnal, so any other type throws ClassCastException; otherwise
	 * it refreshes this instance in place and returns it.
	 */
	public <T> CEditableDataObject convertc(T arg) {
		XProfessionnal x = XProfessionnal.class.cast(arg);
		init(x);
		return this;
	}

	public XProfessionnal convertx() {
		return x();
	}

}
