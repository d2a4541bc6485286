/*
 * Holds one key/value string pair attached to a patient through idPatientAnchor. Kryo serializes
 * its own fields first and then the superclass state, and reads them back in exactly the same
 * order. Objects with an id compare and hash by id alone. Of the setters, only setValue marks the
 * object updated.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class XPatientValue extends EditableDataObject implements KryoSerializable {

	public static String[] fields = new String[] {
			"id", "version",
			"idPatientAnchor",
			"key", "value"
	};
	
	private static final long serialVersionUID = 1L;

	public XPatientValue () {
	}

	@Override
	public void write (Kryo k,
					   Output o) {
		// The order here (id, key, value, idPatientAnchor, then super) must match read exactly, or
		// values would land in the wrong fields. Each nullable field passes through MiscUtil here
		// and back through it in read.
		o.writeInt (MiscUtil.fromInt (this.id));
		o.writeString (MiscUtil.fromString (this.key));
		o.writeString (MiscUtil.fromString (this.value));
		o.writeInt (MiscUtil.fromInt (this.idPatientAnchor));
		super.write (k, o);
	}

	@Override
	public void read (Kryo k,
					  Input i) {
		this.id = MiscUtil.toInt (i.readInt ());
		this.key = MiscUtil.toString (i.readString ());
		this.value = MiscUtil.toString (i.readString ());
		this.idPatientAnchor = MiscUtil.toInt (i.readInt ());
		super.read (k, i);
	}

	public XPatientValue (String key,
						  String value) {
		// Sets only key and value; id and idPatientAnchor stay null.
		this.key = key;
		this.value = value;
	}
	
	@Override
	public void initialize () {
		// Marks the object new, then resets key and value to empty strings. Because setValue also
		// calls setUpdated, both state calls reach the superclass.
		this.setNew ();
		this.setKey ("");
		this.setValue ("");
	}

	public Integer getId () {
		return this.id;
	}
	
	@Override
	public void setId (Integer id) {
		this.id = id;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		// Unlike setValue, this setter does not mark the object updated.
		this.key = key;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
		this.setUpdated ();
	}

	public Integer getIdPatientAnchor() {
		return idPatientAnchor;
	}

	public void setIdPatientAnchor(Integer idPatientAnchor) {
		this.idPatientAnchor = idPatientAnchor;
	}

	public Integer id;

	public String key;

	public String value;

	public Integer idPatientAnchor;
	
    @Override
	public boolean equals (Object o) {
		
		if (o == null)
			return false;
		
		if (o instanceof XPatientValue) {
			// Follows the same rule as hashCode: an object with an id equals any other with the
			// same id, while one without an id defers to the superclass.
			if (this.getId () == null)
				return super.equals (o);
			else	
				return this.hashCode () == o.hashCode ();
		} else {
			return false;
		}
		
    }

	@Override
	public int hashCode () {
		int h;
		
		// With id 7, the hash is that of the string "XPatientValue7".
		if (this.getId () == null)
			h = super.hashCode ();
		else
			h = 
					(
							"XPatientValue" +
							this.getId ().hashCode ()
					).hashCode ();
		
		return h;
	}

	@Override
	public String toString () {
		return String.format ("XPatientValue [id=%s, key=%s, value=%s, idPatientAnchor=%s]",
				this.getId (),
				this.getKey (),
				this.getValue (),
				this.getIdPatientAnchor ());
	}
	
	@Override
	public XPatientValue clone() {
		XPatientValue p = (XPatientValue) super.clone ();
		
		// Strings and Integers are immutable, so copying the references gives an independent copy.
		p.id              = this.id;
		p.key             = this.key;
		p.value           = this.value;
		p.idPatientAnchor = this.idPatientAnchor;
		
		return p;
	}
	
}
