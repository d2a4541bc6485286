/*
 * Light reference to a data object made of id, target class and display text, with equality on
 * class and id. clone is a plain field copy, and initialize has no effect.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

/**
 * Stands for a data object known only by its id and class (e.g. a search result, a tree node) until
 * the editor that opens it loads it from the server. It carries the text to show meanwhile. Two of
 * them are equal when they name the same class and id.
 */
public final class IDDataObject implements IDataObject {
	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * Part of equality with the id, so the same id under two classes gives two distinct objects.
	 */
	private final Class<?> referingClass;
	private final String displayText;

	public IDDataObject(Integer id, Class<?> referingClass, String displayText) {
		this.id = id;
		this.referingClass = referingClass;
		this.displayText = displayText;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The class of the object this id stands for.
	 */
	public Class<?> getReferingClass() {
		return referingClass;
	}

	public String getDisplayText() {
		return displayText;
	}

	/**
	 * @deprecated does nothing
	 */
	@Override
	@Deprecated
	public void initialize() {
	}

	@Override
	public IDDataObject clone() {
		try {
			return (IDDataObject) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IDDataObject)) {
			return false;
		}
		IDDataObject o = (IDDataObject) obj;
		// Both ids and both classes must be non-null. Two instances without an id are equal only
		// when they are the same instance.
		return id != null && id.equals(o.id) && referingClass != null && referingClass.equals(o.referingClass);
	}

	@Override
	public int hashCode() {
		// For example class XCity with id 42 hashes the string of the class's full name followed
		// by "42". Without an id the identity hash keeps it consistent with equals.
		return id == null ? System.identityHashCode(this) : ((referingClass == null ? "" : referingClass.getName()) + id).hashCode();
	}

	@Override
	public String toString() {
		// Without display text, for example class XCity and id 42 give "XCity 42", and a null
		// class gives "? 42".
		return displayText != null ? displayText : (referingClass == null ? "?" : referingClass.getSimpleName()) + " " + id;
	}
}
