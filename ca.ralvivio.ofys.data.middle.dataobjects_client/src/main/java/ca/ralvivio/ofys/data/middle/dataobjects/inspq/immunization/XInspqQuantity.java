/*
 * Serializable quantity made of a value kept as a string rather than a number and a coded unit,
 * with plain accessors and a text form that shows both.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import java.io.Serializable;

public class XInspqQuantity implements Serializable{
	private static final long serialVersionUID = 1L;
	private String value;
	private XInspqCode unit;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public XInspqCode getUnit() {
		return unit;
	}
	
	public void setUnit(XInspqCode unit) {
		this.unit = unit;
	}
	
	@Override
	public String toString() {
	    return "XInspqQuantity [value=" + value + ", unit=" + unit + "]";
	}

}
