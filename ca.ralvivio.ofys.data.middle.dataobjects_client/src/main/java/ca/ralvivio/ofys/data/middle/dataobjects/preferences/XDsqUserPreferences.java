/*
 * Editable data object holding five string settings for one user; each setter marks it updated. It
 * carries no identity of its own: getId returns null and setId does nothing, so instances are
 * found through the user key in XAllDsqUserPreferences.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public final class XDsqUserPreferences extends EditableDataObject {

	private static final long serialVersionUID = 1L;
	public String dsqTokenAlias;
	public String dsqContext;
	public String dsqProcessingCode;
	public String dsqProcessingModeCode;
	public String dsqResponseModeCode;

	@Override
	public XDsqUserPreferences clone() {
		// The five fields are copied explicitly onto the object from super.clone. Strings are
		// immutable, so sharing the references keeps the original and the clone independent.
		XDsqUserPreferences c = (XDsqUserPreferences) super.clone();
		c.dsqContext = this.dsqContext;
		c.dsqProcessingCode = this.dsqProcessingCode;
		c.dsqProcessingModeCode = this.dsqProcessingModeCode;
		c.dsqResponseModeCode = this.dsqResponseModeCode;
		c.dsqTokenAlias = this.dsqTokenAlias;
		return c;
	}

	public String getDsqContext() {
		return this.dsqContext;
	}

	/**
	 * Like every setter here, this calls setUpdated even when the new value equals the old one.
	 */
	public void setDsqContext(String dsqContext) {
		this.dsqContext = dsqContext;
		this.setUpdated();
	}

	public String getDsqProcessingCode() {
		return this.dsqProcessingCode;
	}

	public void setDsqProcessingCode(String dsqProcessingCode) {
		this.dsqProcessingCode = dsqProcessingCode;
		this.setUpdated();
	}

	public String getDsqProcessingModeCode() {
		return this.dsqProcessingModeCode;
	}

	public void setDsqProcessingModeCode(String dsqProcessingModeCode) {
		this.dsqProcessingModeCode = dsqProcessingModeCode;
		this.setUpdated();
	}

	public String getDsqResponseModeCode() {
		return this.dsqResponseModeCode;
	}

	public void setDsqResponseModeCode(String dsqResponseModeCode) {
		this.dsqResponseModeCode = dsqResponseModeCode;
		this.setUpdated();
	}

	public String getDsqTokenAlias() {
		return this.dsqTokenAlias;
	}

	public void setDsqTokenAlias(String alias) {
		this.dsqTokenAlias = alias;
		this.setUpdated();
	}

	@Override
	@Deprecated
	public Integer getId() {
		return null;
	}

	@Override
	@Deprecated
	public void setId(Integer id) {
	}

	@Override
	public String toString() {
		return "XDsqUserPreferences [dsqTokenAlias=" + this.dsqTokenAlias + ", dsqContext=" + this.dsqContext
				+ ", dsqProcessingCode=" + this.dsqProcessingCode + ", dsqProcessingModeCode="
				+ this.dsqProcessingModeCode + ", dsqResponseModeCode=" + this.dsqResponseModeCode + "]";
	}

}
