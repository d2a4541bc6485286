/*
 * List-level description of an e-form whose plain setters record no change, since the class is an
 * IDataObject rather than an editable one. Identity rests on id alone, and subclasses inherit
 * equals, hashCode and clone.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

/**
 * An e-form as the form lists show it: its id, the anchor (the id shared by all the versions of
 * the same form), its name, code, language and type. XEform adds the html body. Two forms with the
 * same id are equal.
 */
public class XBaseEform implements IDataObject {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer idAnchor;
	private String name;
	private String code;
	private String language;
	private XEformType type;

	public XBaseEform() {
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdAnchor() {
		return idAnchor;
	}

	public void setIdAnchor(Integer idAnchor) {
		this.idAnchor = idAnchor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public XEformType getType() {
		return type;
	}

	public void setType(XEformType type) {
		this.type = type;
	}

	/**
	 * @deprecated does nothing
	 */
	@Override
	@Deprecated
	public void initialize() {
	}

	@Override
	public XBaseEform clone() {
		try {
			// Shallow field-by-field copy from Object.clone(); a CloneNotSupportedException is
			// rethrown as InternalError, so callers need not catch it.
			return (XBaseEform) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Uses instanceof, so an XBaseEform and an object of a subclass with the same id compare
		// equal.
		return obj instanceof XBaseEform && id != null && id.equals(((XBaseEform) obj).getId());
	}

	@Override
	public int hashCode() {
		// Id 7 hashes as the string "XEform7"; a form without an id uses its identity hash, which
		// matches equals.
		return id == null ? System.identityHashCode(this) : ("XEform" + id).hashCode();
	}

	@Override
	public String toString() {
		return "XBaseEform [id=" + id + ", idAnchor=" + idAnchor + ", name=" + name + ", type=" + type + "]";
	}
}
