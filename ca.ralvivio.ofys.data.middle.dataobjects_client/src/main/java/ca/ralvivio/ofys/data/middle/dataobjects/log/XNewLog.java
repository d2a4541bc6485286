/*
 * Carries the fields for a log entry to be created: action kind, object kind, patient id, data
 * type, data id and text. Three constructors fill different subsets and the setters let any field
 * change later; the fields themselves are declared at the end of the class.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.log;

import java.io.Serializable;

public final class XNewLog implements Serializable {
	private static final long serialVersionUID = 1L;

	public XNewLog(XLogType1 type1, Integer type2, Integer dataIdPatient, XLogTypeData dataType, Integer dataId, String dataText) {
		this.type1 = type1;
		// Converts the int through XLogType2.from with no task type, so a null or unknown value
		// leaves type2 null and no interview remap happens; 102 becomes medNoteFromNoteSOAP.
		this.type2 = XLogType2.from(type2, null);
		this.dataIdPatient = dataIdPatient;
		this.dataType = dataType;
		this.dataId = dataId;
		this.dataText = dataText;
	}

	public XNewLog(XLogType1 type1, XLogType2 type2, Integer dataIdPatient, XLogTypeData dataType, Integer dataId, String dataText) {
		this.type1 = type1;
		this.type2 = type2;
		this.dataIdPatient = dataIdPatient;
		this.dataType = dataType;
		this.dataId = dataId;
		this.dataText = dataText;
	}

	/**
	 * Leaves dataIdPatient and dataText null.
	 */
	public XNewLog(XLogType1 type1, XLogType2 type2, XLogTypeData dataType, Integer dataId) {
		this.type1 = type1;
		this.type2 = type2;
		this.dataType = dataType;
		this.dataId = dataId;
	}

	/**
	 * Leaves every field null until set.
	 */
	public XNewLog() {

	}

	public XLogType1 getType1() {
		return this.type1;
	}

	public void setType1(XLogType1 type1) {
		this.type1 = type1;
	}

	public XLogType2 getType2() {
		return this.type2;
	}

	public void setType2(XLogType2 type2) {
		this.type2 = type2;
	}

	public Integer getDataIdPatient() {
		return this.dataIdPatient;
	}

	public void setDataIdPatient(Integer dataIdPatient) {
		this.dataIdPatient = dataIdPatient;
	}

	public XLogTypeData getDataType() {
		return this.dataType;
	}

	public void setDataType(XLogTypeData dataType) {
		this.dataType = dataType;
	}

	public Integer getDataId() {
		return this.dataId;
	}

	public void setDataId(Integer dataId) {
		this.dataId = dataId;
	}

	public String getDataText() {
		return this.dataText;
	}

	public void setDataText(String dataText) {
		this.dataText = dataText;
	}

	
	/**
	 * Includes dataText in full.
	 */
	@Override
	public String toString() {
		return "XNewLog [type1=" + type1 + ", type2=" + type2 + ", dataIdPatient=" + dataIdPatient + ", dataType=" + dataType + ", dataId=" + dataId
				+ ", dataText=" + dataText + "]";
	}

	private XLogType1 type1;
	private XLogType2 type2;
	private Integer dataIdPatient;
	private XLogTypeData dataType;
	private Integer dataId;

	private String dataText;

}
