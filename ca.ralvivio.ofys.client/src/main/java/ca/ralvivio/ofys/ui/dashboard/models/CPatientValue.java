/*
 * Key/value entry tied to a patient, copied field by field to and from XPatientValue. The copy
 * runs after the base class's init on the way in and after the base class's x on the way out.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;

public class CPatientValue
	extends
		CEditableDataObject
{
	private static final long serialVersionUID = 1L;

	public CPatientValue()
	{
		super();
	}

	/**
	 * The implicit super() runs before init fills the base and own fields.
	 */
	public CPatientValue(final XPatientValue patientValue)
	{
		init(patientValue);

	}

	private void init(XPatientValue patientValue)
	{
		super.init(patientValue);

		this.id = patientValue.id;
		this.key = patientValue.key;
		this.value = patientValue.value;
		this.idPatientAnchor = patientValue.idPatientAnchor;

	}

	/**
	 * Builds a new XPatientValue on every call.
	 */
	public XPatientValue x()
	{
		final XPatientValue x = new XPatientValue();

		super.x(x);

		x.id = id;
		x.key = key;
		x.value = value;
		x.idPatientAnchor = idPatientAnchor;

		return x;
	}

	public Integer id;
	public String	key;
	public String	value;
	/**
	 * Patient this value belongs to, copied unchanged both ways.
	 */
	public Integer idPatientAnchor;

	@Override
	public <T> CEditableDataObject convertc(T type)
	{
		// Class.cast throws ClassCastException for anything other than an XPatientValue.
		final XPatientValue x = XPatientValue.class.cast(type);
		init(x);

		return this;
	}

	@Override
	public XPatientValue convertx()
	{
		return x();
	}

}
