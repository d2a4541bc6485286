/*
 * Employee form of the client person model: it fills id, type and number from an XEmployee on top
 * of the person fields, and x() builds an XEmployee the same way.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.employee.XEmployeeType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public class CEmployee extends CPerson {

	private static final long serialVersionUID = 1L;

	public CEmployee() {
		
	}

	public CEmployee(XEmployee employee) {
		super(employee);
		// The super constructor receives the employee first, then init runs super.init again
		// before copying the employee fields.
		init(employee);
	}
	
	public void init(XEmployee employee) {
		super.init(employee);
		this.id = employee.id;
		this.type = employee.type;
		this.number = employee.number;
	}
	
	public XEmployee x() {
		XEmployee x = new XEmployee();
		super.x(x);
		x.id = id;
		x.type = type;
		x.number = number;
		return x;
	}
	
	@Override
	public <T> CEditableDataObject convertc(T type) {
		XEmployee x = XEmployee.class.cast(type);
		init(x);
		return this;
	}
	
	@Override
	public XEmployee convertx() {
		return x();
	}

	public Integer id;
	public XEmployeeType type;
	public String number;

}
