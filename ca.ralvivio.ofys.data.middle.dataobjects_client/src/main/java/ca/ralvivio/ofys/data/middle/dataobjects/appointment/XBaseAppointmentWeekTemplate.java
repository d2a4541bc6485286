/*
 * Carries an id and a display text for a weekly appointment template. toString returns the text,
 * clone copies both fields, and equality follows the id when set and object identity otherwise.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

public class XBaseAppointmentWeekTemplate implements IDataObject {
	private static final long serialVersionUID = 3864118291957993827L;
	public Integer		   		id;
	public String   			str;
	@Override
	public void initialize() {
	}
	@Override
	public Integer getId() {
		return id;
	}
	@Override
	public void setId(Integer id) {
		this.id = id;
	}
	@Override
	public String toString() {
		return str;
	}
	
	@Override
	public Object clone() {
		XBaseAppointmentWeekTemplate c = new XBaseAppointmentWeekTemplate();
		c.id=this.id;
		c.str=this.str;
		return c;
	}
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof XBaseAppointmentWeekTemplate) {
			if (this.getId() == null) {
				equals = super.equals(obj);
			}
			else {
				// With an id, equality is decided by comparing hash codes, which come from the id
				// alone. Without one, only the same instance is equal.
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}
	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.getId() == null) {
			hashCode = super.hashCode();
		}
		else {
			hashCode = ("XAppointmentWeekTemplate" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}
}
