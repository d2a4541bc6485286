/*
 * Serializable request describing one export: the id, the set of fields to output, the patient ids
 * to include and whether the result is Excel. It holds plain state only and applies no checks, so
 * a null fields set or patient list is stored and returned as is.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.export;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public final class XExportOrder implements Serializable{

	private static final long	serialVersionUID	= 1L;
	private Integer id;
	private boolean excel = false;

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	private Set<XExportableField> fields;

	public Set<XExportableField> getFields() {
		return this.fields;
	}

	public void setFields(Set<XExportableField> fields) {
		this.fields = fields;
	}

	/**
	 * Prints only id and fields; patientIds and excel are left out of the text.
	 */
	@Override
	public String toString() {
		return "XExportOrder [id=" + this.id + ", fields=" + this.fields + "]";
	}

	private List<Integer> patientIds;

	public List<Integer> getPatientIds() {
		return this.patientIds;
	}

	public void setPatientIds(List<Integer> patientIds) {
		this.patientIds = patientIds;
	}

	public boolean isExcel() {
		return this.excel;
	}

	public void setExcel(boolean isExcel) {
		this.excel = isExcel;
	}
}
