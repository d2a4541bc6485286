/*
 * Extends the person model with a professional's codes, flags, contact details, billing data,
 * specialty and type. The constructor lets the parent copy the person fields and then runs init()
 * for the professional fields. xbase() first writes the person fields through the parent and then
 * the professional ones, and toX() supplies a fresh target for it. A list helper converts many
 * transfer objects at once.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.billingnb.XProfessionnalFacturationNB;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;

import java.util.ArrayList;
import java.util.List;

public class CBaseProfessionnal extends CBasePerson {
	public String code;
	public String codeRamq;
	public String codeCollege;
	public String noAgenceRamq;
	public String noGroup;
	public boolean useAppointment; //non nullable
	public boolean isProfTx;
	public boolean isUser;
	public boolean isStagiaire;
	public boolean isHubSynchro;
	public String note;
	public String cityName;
	public String street;
	public String tel;
	public String telnote;
	public String fax;
	public XProfessionnalFacturationNB facturationNB;
	public Integer speciality;
	public XProfessionnalType professionalType;

	/**
	 * A null list gives null; otherwise the result has one model per element in the same order,
	 * and an empty input gives an empty list.
	 */
	public static List<CBaseProfessionnal> XBaseProffessionalListToC(List<XBaseProfessionnal> xList) {
		if (xList == null) {
			return null;
		}
		List<CBaseProfessionnal> res = new ArrayList<>();
		for (int i = 0; i < xList.size(); i++) {
			res.add(new CBaseProfessionnal(xList.get(i)));
		}
		return res;
	}

	public CBaseProfessionnal(XBaseProfessionnal prof) {
		super(prof);
		// The parent constructor already tolerates null, but init() dereferences prof, so it only
		// runs for a non-null source.
		if (prof != null) {
			init(prof);
		}
	}

	public void init(XBaseProfessionnal prof) {
		// className is overwritten here, so the value set by the person parent is replaced with
		// the name of this subclass.
		this.className = CBaseProfessionnal.class.getSimpleName();
		this.code = prof.code;
		this.codeRamq = prof.codeRamq;
		this.codeCollege = prof.codeCollege;
		this.noAgenceRamq = prof.noAgenceRamq;
		this.noGroup = prof.noGroup;
		this.useAppointment = prof.useAppointment;
		this.isProfTx = prof.isProfTx;
		this.isUser = prof.isUser;
		this.isStagiaire = prof.isStagiaire;
		this.note = prof.note;
		this.cityName = prof.cityName;
		this.street = prof.street;
		this.tel = prof.tel;
		this.telnote = prof.telnote;
		this.fax = prof.fax;
		this.facturationNB = prof.facturationNB;
		this.speciality = prof.speciality;
		this.professionalType = prof.professionalType;
		this.isHubSynchro = prof.isHubSynchro;
	}
	
	public static CBaseProfessionnal c(XBaseProfessionnal x) {
		return x == null ? null : new CBaseProfessionnal(x);
	}

	/**
	 * The target must be supplied, because fields are set on the passed object itself; toX() is
	 * the entry point that creates one.
	 */
	public XBaseProfessionnal xbase(XBaseProfessionnal prof) {
		super.xbase(prof);
		prof.code = this.code;
		prof.noAgenceRamq = this.noAgenceRamq;
		prof.noGroup = this.noGroup;
		prof.useAppointment = this.useAppointment;
		prof.isProfTx = this.isProfTx;
		prof.isUser = this.isUser;
		prof.isStagiaire = this.isStagiaire;
		prof.note = this.note;
		prof.cityName = this.cityName;
		prof.street = this.street;
		prof.tel = this.tel;
		prof.telnote = this.telnote;
		prof.fax = this.fax;
		prof.facturationNB = this.facturationNB;
		prof.speciality = this.speciality;
		prof.professionalType = this.professionalType;
		prof.isHubSynchro = this.isHubSynchro;
		return prof;
	}
	public static XBaseProfessionnal toX(CBaseProfessionnal c) {
		XBaseProfessionnal res = new XBaseProfessionnal();
		c.xbase(res);
		return res;
	}

}
