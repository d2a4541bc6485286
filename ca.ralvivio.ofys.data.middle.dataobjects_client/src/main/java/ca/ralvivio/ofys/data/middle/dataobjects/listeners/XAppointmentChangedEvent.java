/*
 * Wraps a changed appointment as an event source; the constructor casts the source to
 * XAppointment, so any other source type throws ClassCastException, and setXAppt does not change
 * getSource.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.listeners;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;

import java.util.EventObject;

public class XAppointmentChangedEvent extends EventObject {

	private static final long serialVersionUID = 6955325902357735618L;
	private XAppointment xAppt;


	public XAppointmentChangedEvent(Object obj) {
		super(obj);
		this.xAppt = (XAppointment) obj;
	}


	public XAppointment getXAppt() {
		return xAppt;
	}


	public void setXAppt(XAppointment xAppt2) {
		this.xAppt = xAppt2;

	}

}
