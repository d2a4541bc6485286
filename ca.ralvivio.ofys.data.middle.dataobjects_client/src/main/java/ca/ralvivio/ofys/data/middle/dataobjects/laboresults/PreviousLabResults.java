/*
 * Serializable bean for one past lab value, with all three fields held as text and filled by the
 * constructor or the setters.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import java.io.Serializable;

/**
 * One earlier value of a lab test of a patient, as the lab history and the e-forms show it: the
 * date of the result (text, "yyyy-MM-dd"), its value (text, as the lab sent it) and its unit.
 */
public final class PreviousLabResults implements Serializable {
	private static final long serialVersionUID = 1L;

	private String date;
	private String val;
	private String unit;

	public PreviousLabResults() {
	}

	public PreviousLabResults(String date, String val, String unit) {
		this.date = date;
		this.val = val;
		this.unit = unit;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * "date : value unit", as listed in the lab history.
	 */
	@Override
	public String toString() {
		String s = date + " : " + val;
		// A null or empty unit drops the trailing space and the unit: with val 5.2 and no unit the
		// text ends in " : 5.2", while with unit mg it ends in " : 5.2 mg". A null date or val
		// prints as null.
		return unit == null || unit.isEmpty() ? s : s + " " + unit;
	}
}
