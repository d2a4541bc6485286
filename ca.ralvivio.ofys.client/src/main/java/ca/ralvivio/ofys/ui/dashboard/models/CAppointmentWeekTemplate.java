/*
 * Client-side copy of a weekly appointment template that holds one optional day template per
 * weekday. The constructor passes the source to the parent, then init copies the scalar fields and
 * wraps each non-null day in a CAppointmentDateTemplate. x reverses this by calling x on each
 * present day, and convertc and convertx go through init and x.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public class CAppointmentWeekTemplate extends CEditableDataObject {
	
	private static final long serialVersionUID = 1L;
	public Integer id;
	public String note;
	public Integer professionnal;
	public Boolean isDeleted;
	/**
	 * A weekday slot may be null, meaning no template for that day; init and x both keep the null
	 * as it is.
	 */
	public CAppointmentDateTemplate sunday;
	public CAppointmentDateTemplate monday;
	public CAppointmentDateTemplate tuesday;
	public CAppointmentDateTemplate wednesday;
	public CAppointmentDateTemplate thursday;
	public CAppointmentDateTemplate friday;
	public CAppointmentDateTemplate saturday;
	
	public CAppointmentWeekTemplate() {
		super();
	}
	
	public CAppointmentWeekTemplate(XAppointmentWeekTemplate source) {
		super(source);
		init(source);
	}
	
	/**
	 * Unlike the other models here, init does not call the parent's init, so refilling through
	 * convertc updates only the fields set below.
	 */
	public void init(XAppointmentWeekTemplate source) {

		id = source.getId();
		note = source.getNote();
		professionnal = source.getProfessionnal();
		isDeleted = source.getIsDeleted();
		sunday = source.getSunday() == null ? null : new CAppointmentDateTemplate(source.getSunday());
		monday = source.getMonday() == null ? null : new CAppointmentDateTemplate(source.getMonday());
		tuesday = source.getTuesday() == null ? null : new CAppointmentDateTemplate(source.getTuesday());
		wednesday = source.getWednesday() == null ? null : new CAppointmentDateTemplate(source.getWednesday());
		thursday = source.getThursday() == null ? null : new CAppointmentDateTemplate(source.getThursday());
		friday = source.getFriday() == null ? null : new CAppointmentDateTemplate(source.getFriday());
		saturday = source.getSaturday() == null ? null : new CAppointmentDateTemplate(source.getSaturday());

	}

	public XAppointmentWeekTemplate x() {
		XAppointmentWeekTemplate res = new XAppointmentWeekTemplate();
		// super.x copies the inherited editable-object state into res before the template's own
		// fields are set.
		super.x(res);

		res.setId(id);
		res.setNote(note);
		res.setProfessionnal(professionnal);
		res.setIsDeleted(isDeleted);
		res.setSunday(sunday == null ? null : sunday.x());
		res.setMonday(monday == null ? null : monday.x());
		res.setTuesday(tuesday == null ? null : tuesday.x());
		res.setWednesday(wednesday == null ? null : wednesday.x());
		res.setThursday(thursday == null ? null : thursday.x());
		res.setFriday(friday == null ? null : friday.x());
		res.setSaturday(saturday == null ? null : saturday.x());


		return res;

	}
	
	@Override
	public <T> CEditableDataObject convertc(T type) {
		// Class.cast rejects any other type with ClassCastException; otherwise the object is
		// refilled in place and returned.
		XAppointmentWeekTemplate x = XAppointmentWeekTemplate.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XAppointmentWeekTemplate convertx() {
		return x();
	}

}
