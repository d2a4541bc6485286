/*
 * Bundles the search options for lab results into one serializable value: patient, date range, an
 * abnormal-only switch, type and LOINC codes, classified codes, lab type names, and medication
 * AHFS and DIN sets. getCodes and contains query the codes list, and contains also checks
 * labTypeNames by description. hashCode flattens all fields into one string, and equals compares
 * the resulting hashes.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.AHFS;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.DIN;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.ICode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class XLaboResultsCriteria implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer idPatient;
	public LocalDateRange dateRange;
	public boolean onlyAbnormal;
	public String typeCode;
	public String specificTypeCode;
	public String specificLoincCode;
	public List<ICode> codes;
	public Set<String> labTypeNames;
	public Set<AHFS> medicationAhfs;
	public Set<DIN> medicationDins;

	/**
	 * Returns a new list of the codes whose classification is == to c. The list is empty when
	 * codes is null.
	 */
	public List<ICode> getCodes(XCodeClassification c) {
		ArrayList<ICode> list = new ArrayList<>();
		if(this.codes != null) {
			for(ICode code : this.codes) {
				if(code.getClassification() == c) {
					list.add(code);
				}
			}
			
		}
		return list;
	}
	
	/**
	 * A null code never matches. Otherwise a code matches when an entry shares both its
	 * classification and its code string. Failing that, the code's description is looked up in
	 * labTypeNames, and the result is false when that set is null.
	 */
	public boolean contains(ICode code) {
		if(code == null) {
			return false;
		} else if(this.codes != null) {
			for(ICode e : this.codes) {
				if(e.getClassification() == code.getClassification() && e.getCode().equals(code.getCode())) {
					return true;
				}
			}
		}
		
		if(this.labTypeNames != null) {
			return this.labTypeNames.contains(code.getDescription());
		} else {
			return false;
		}
		
	}
	
	public String toString() {
		return "XLaboResultsCriteria [idPatient=" + idPatient + ", dateRange=" + dateRange + ", onlyAbnormal=" + onlyAbnormal + ", typeCode=" + typeCode + ", specificTypeCode=" + specificTypeCode + ", codes=" + codes + ", labTypeNames=" + labTypeNames + ", medicationAhfs=" + medicationAhfs + ", medicationDins=" + medicationDins + "]";
	}

	@Override
	public int hashCode() {
		String result = (this.idPatient == null ? "" : this.idPatient.toString());
		
		// dateRange adds each bound's dayFrom1970 number, or "startnull" and "endnull" for missing
		// bounds. Each bound is cast to LocalDate before being read.
		result += (this.dateRange == null ? "" : (this.dateRange.start == null ? "startnull" : ((LocalDate) this.dateRange.start).dayFrom1970+"") + (this.dateRange.end == null ? "endnull" : ((LocalDate) this.dateRange.end).dayFrom1970+""));
		result += (this.onlyAbnormal? "abn" : "");
		// A null field adds its own field name as a marker. For example, idPatient 7 with
		// onlyAbnormal true and everything else null gives
		// "7abntypeCodespecificTypeCodespecificLoincCodecodeslabTypeNamesmedicationAhfsmedicationDins".
		result += (this.typeCode == null ? "typeCode" : this.typeCode);
		result += (this.specificTypeCode == null ? "specificTypeCode" : this.specificTypeCode);
		result += (this.specificLoincCode == null ? "specificLoincCode" : this.specificLoincCode);
		// Collections are appended as JoinList objects built with an empty first argument, so the
		// hash depends on JoinList's string conversion.
		result += (this.codes == null ? "codes" : new JoinList("", this.codes));
		result += (this.labTypeNames == null ? "labTypeNames" : new JoinList("", this.labTypeNames));
		result += (this.medicationAhfs == null ? "medicationAhfs" : new JoinList("", this.medicationAhfs));
		result += (this.medicationDins == null ? "medicationDins" : new JoinList("", this.medicationDins));

		return result.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Once the classes match, equality is decided by the string-based hash alone.
		if (this.hashCode() != obj.hashCode())
			return false;
		return true;
	}
}
