/*
 * Client-side copy of an appointment type: init copies the source fields from an XAppointmentType,
 * and x builds a fresh XAppointmentType from the current fields. convertc and convertx expose that
 * round trip through the CEditableDataObject contract, and the str label is derived in init
 * instead of copied.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentTypeStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CAppointmentType extends CEditableDataObject {
	
	private static final long serialVersionUID = 1L;
	
	public String className = CAppointmentType.class.getSimpleName();
	
	public Integer id;
	public String code;
	public String french;
	public String english;
	public String espanol;

	/**
	 * Display label filled only by init, from the French name if it is non-empty, else the English
	 * one; x never writes it back.
	 */
	public String str;
	
	public int[] color;
	
	public Integer duree;
	
	public Boolean isDeleted;
	public Boolean isDefault;
	public Integer professionnal;
	
	public String message;
	public Integer survey1Q;
	public EnumSet<XAppointmentTypeStatus> status = EnumSet.noneOf(XAppointmentTypeStatus.class);
	
	public CAppointmentType() {
	}
	
	public CAppointmentType(XAppointmentType source) {
		init(source);
	}
	
	public void init(XAppointmentType source) {
		super.init(source);
		id = source.getId();
		code = source.getCode();
		french = source.getFrench();
		english = source.getEnglish();
		espanol = source.getEspanol();
		color = source.getColor();
		// The source duration becomes an int here and is narrowed back with shortValue in x, so a
		// value must fit in a short to round-trip unchanged.
		duree = source.getDuree().intValue();
		isDeleted = source.getIsDeleted();
		isDefault = source.getIsDefault();
		professionnal = source.getProfessionnal();
		message = source.getMessage();
		survey1Q = source.getSurvey1Q();
		status = source.getStatus();
		
		// Example: french "" and english "Exam" gives str "Exam"; if both are empty, str keeps
		// whatever it held before, which is null on a new object.
		if (!french.equals("")) {
			str  = french;
		} else if (!english.equals("")) {
			str = english;
		} 

	}

	/**
	 * Builds a new list in the same order as the input, with one CAppointmentType per source
	 * element.
	 */
	public static List<CAppointmentType> xtoCList(List<XAppointmentType> lstXAppointmentType) {
		List<CAppointmentType> lstRes = new ArrayList<>();
		for (XAppointmentType appointmentType : lstXAppointmentType) {
			lstRes.add(new CAppointmentType(appointmentType));
		}
		return lstRes;
	}
	
	public XAppointmentType x() {
		final XAppointmentType res = new XAppointmentType();
		super.x(res);
		
		res.setId(id);
		res.setCode(code);
		res.setFrench(french);
		res.setEnglish(english);
		res.setEspanol(espanol);
		res.setColor(color);
		res.setDuree(duree.shortValue());
		res.setIsDeleted(isDeleted);
		res.setIsDefault(isDefault);
		res.setProfessionnal(professionnal);
		res.setMessage(message);
		res.setSurvey1Q(survey1Q);
		res.setStatus(status);
		
		return res;

	}
	@Override
	public <T> CEditableDataObject convertc(T type) {
		// Class.cast throws ClassCastException for anything that is not an XAppointmentType;
		// otherwise this object is refilled in place and returned.
		XAppointmentType x = XAppointmentType.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XAppointmentType convertx() {
		return x();
	}
}
