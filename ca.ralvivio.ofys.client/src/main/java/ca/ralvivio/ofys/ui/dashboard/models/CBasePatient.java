/*
 * Wraps a patient transfer object as a client-side model: the constructor copies the person fields
 * through the parent and the patient fields directly, and x() builds a fresh transfer object from
 * this model, normalizing the card expiration value on the way out.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.util.MiscUtil;

import java.util.List;

public class CBasePatient extends CBasePerson {
	
	public String patientRecordNumber;
	public Integer treatingProfessionnal;
	public String healthInsuranceNumber;
	public String expirationCAM;
	public List<Integer> allIds;
	public Boolean isSensible;
	public CBasePatient(XBasePatient pat) {
		super(pat);
		this.patientRecordNumber = pat.patientRecordNumber;
		this.treatingProfessionnal = pat.treatingProfessionnal;
		this.healthInsuranceNumber = pat.healthInsuranceNumber;
		this.expirationCAM = pat.expirationCAM;
		this.allIds = pat.allIds;
		this.isSensible = pat.isSensible;
	}
	/**
	 * Null-tolerant factory: a null source yields null instead of a model.
	 */
	public static CBasePatient c(XBasePatient x) {
		return x == null ? null : new CBasePatient(x);
	}
	public XBasePatient x() {
		XBasePatient res = new XBasePatient();
		super.xbase(res);
		res.id = MiscUtil.fromInt(this.id);
		res.healthInsuranceNumber = this.healthInsuranceNumber;
		res.patientRecordNumber = this.patientRecordNumber;
		// A hyphenated 5-character value is sent without its separator
		if (expirationCAM != null && this.expirationCAM.length() == 5) {
			// For example "12-34" splits into "12" and "34", which are rejoined as "1234".
			String[] temp = this.expirationCAM.split("-");
			res.expirationCAM = temp[0] + temp[1];
		} else {
			res.expirationCAM = this.expirationCAM;
		}
		res.treatingProfessionnal = this.treatingProfessionnal;
		res.isSensible = this.isSensible;
		res.allIds = this.allIds;
		return res;
	}
}
