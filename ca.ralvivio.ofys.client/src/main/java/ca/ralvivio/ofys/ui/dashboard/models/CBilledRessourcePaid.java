/*
 * Holds one payment record on the client side and moves it to and from XBilledRessourcePaid.
 * convertc casts its argument and hands it to init, which lets the superclass copy inherited state
 * first and then copies each of the six payment fields. convertx does the reverse into a fresh X
 * object. Each copy is by reference, so both sides share the same BigDecimal, mode and note
 * objects.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessourcePaid;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XModePaiement;

import java.math.BigDecimal;

public class CBilledRessourcePaid extends CEditableDataObject{

	private static final long serialVersionUID = 1L;
	
	public Integer id;
	public BigDecimal paid;
	public XModePaiement modePaiement;
	public String note;
	/**
	 * Starts as FALSE for a new object, but init overwrites it with whatever x carries, null
	 * included.
	 */
	public Boolean isDeleted = Boolean.FALSE; 
	public Long createdDatetime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public BigDecimal getPaid() {
		return paid;
	}

	public void setPaid(BigDecimal paid) {
		this.paid = paid;
	}

	public XModePaiement getModePaiement() {
		return modePaiement;
	}

	public void setModePaiement(XModePaiement modePaiement) {
		this.modePaiement = modePaiement;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Long getCreatedDatetime() {
		return createdDatetime;
	}

	public void setCreatedDatetime(Long createdDatetime) {
		this.createdDatetime = createdDatetime;
	}
	
	public void init(XBilledRessourcePaid x){
		super.init(x);
		id = x.id;
		paid = x.paid;
		modePaiement = x.modePaiement;
		note = x.note;
		isDeleted = x.isDeleted;
		createdDatetime = x.createdDatetime;
	}

	@Override
	public <T> CEditableDataObject convertc(T type) {
		// Throws ClassCastException when type is not an XBilledRessourcePaid.
		XBilledRessourcePaid x = XBilledRessourcePaid.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XBilledRessourcePaid convertx() {
		XBilledRessourcePaid x = new XBilledRessourcePaid();
		
		// Runs before the field copies, so these assignments win over anything super.x writes to
		// the same fields.
		super.x(x);
		x.id = id;
		x.paid = paid;
		x.modePaiement = modePaiement;
		x.note = note;
		x.isDeleted = isDeleted;
		x.createdDatetime = createdDatetime;
		
		return x;
	}
	
}
