/*
 * Client model of a professional's NB billing numbers and their sequences, copied to and from
 * XProfessionnalFacturationNB. The constructor and convertc both go through init. x or convertx
 * build a new X object, filling the base fields through the parent before the billing fields.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.billingnb.XProfessionnalFacturationNB;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public class CProfessionnalFacturationNB extends CEditableDataObject {

	private static final long serialVersionUID = 1L;
	public Integer id;
	public String noBilling;
	public String noBillingOutOfProvince;
	public String noGroup;
	public Integer noBillingSeq;
	public Integer noBillingOutOfProvinceSeq;

	public CProfessionnalFacturationNB() {

	}

	public CProfessionnalFacturationNB(XProfessionnalFacturationNB factu) {
		init(factu);
	}

	public void init(final XProfessionnalFacturationNB factu) {
		id = factu.id;
		noBilling = factu.noBilling;
		noBillingOutOfProvince = factu.noBillingOutOfProvince;
		noGroup = factu.noGroup;
		noBillingSeq = factu.noBillingSeq;
		noBillingOutOfProvinceSeq = factu.noBillingOutOfProvinceSeq;
	}

	public XProfessionnalFacturationNB x() {
		XProfessionnalFacturationNB res = new XProfessionnalFacturationNB();
		super.x(res);
		res.id = id;
		res.noBilling = noBilling;
		res.noBillingOutOfProvince = noBillingOutOfProvince;
		res.noGroup = noGroup;
		res.noBillingSeq = noBillingSeq;
		res.noBillingOutOfProvinceSeq = noBillingOutOfProvinceSeq;

		return res;
	}

	/**
	 * An argument of another type fails the cast with ClassCastException; otherwise this same
	 * instance is updated and returned.
	 */
	public <T> CEditableDataObject convertc(T arg) {
		XProfessionnalFacturationNB x = XProfessionnalFacturationNB.class.cast(arg);
		init(x);
		return this;
	}

	public XProfessionnalFacturationNB convertx() {
		return x();
	}

}
