/*
 * Client-side, editable copy of an XContactInformation holding an id, contact type, contact value,
 * note and importance. init copies the transfer object's public fields in, and x builds a new one
 * from them.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public class CContactInformation extends CEditableDataObject {

	private static final long serialVersionUID = 1L;

	public Integer id;
	public Integer typeContact;
	public String contact;
	public String note;
	public Short importance;

	public CContactInformation() {
	}

	public CContactInformation(XContactInformation contact) {
		init(contact);
	}

	/**
	 * The source must not be null: reading contact.id after super.init throws a
	 * NullPointerException.
	 */
	private void init(XContactInformation contact) {
		super.init(contact);

		this.id = contact.id;
		this.typeContact = contact.typeContact;
		this.contact = contact.contact;
		this.note = contact.note;
		this.importance = contact.importance;

	}

	/**
	 * Casts and reloads this same object rather than creating a new one; any argument that is not
	 * an XContactInformation throws ClassCastException.
	 */
	@Override
	public <T> CEditableDataObject convertc(T obj) {
		XContactInformation contact = XContactInformation.class.cast(obj);
		init(contact);

		return this;
	}

	/**
	 * Null-safe factory: null in gives null out.
	 */
	public static CContactInformation c(XContactInformation x) {
		return x == null ? null : new CContactInformation(x);
	}

	public XContactInformation x() {
		XContactInformation x = new XContactInformation();
		super.x(x);

		x.id = id;
		x.typeContact = typeContact;
		x.contact = contact;
		x.note = note;
		// Default importance when none is set
		x.importance = importance != null ? importance : 50;

		return x;
	}

	@Override
	public XContactInformation convertx() {
		return x();
	}

}
