/*
 * Client model of a user's DSQ preferences: a token alias and four code strings for context,
 * processing, processing mode and response mode. init and convertc load them from an
 * XDsqUserPreferences, convertx writes them into a new one, and clone copies them into a new
 * instance.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XDsqUserPreferences;

public final class CDsqUserPreferences extends CEditableDataObject {

	private static final long serialVersionUID = 1L;


	/**
	 * Strings are immutable, so sharing the five references still gives a copy that is unaffected
	 * by later setter calls on this object.
	 */
	@Override
	public CDsqUserPreferences clone() {
		CDsqUserPreferences c = new CDsqUserPreferences();
		
		c.dsqContext = this.dsqContext;
		c.dsqProcessingCode = this.dsqProcessingCode;
		c.dsqProcessingModeCode = this.dsqProcessingModeCode;
		c.dsqResponseModeCode = this.dsqResponseModeCode;
		c.dsqTokenAlias = this.dsqTokenAlias;
		
		return c;
	}

	public String getDsqContext() {
		return dsqContext;
	}

	public void setDsqContext(String dsqContext) {
		this.dsqContext = dsqContext;
	}

	public String getDsqProcessingCode() {
		return dsqProcessingCode;
	}

	public void setDsqProcessingCode(String dsqProcessingCode) {
		this.dsqProcessingCode = dsqProcessingCode;
	}

	public String getDsqProcessingModeCode() {
		return dsqProcessingModeCode;
	}

	public void setDsqProcessingModeCode(String dsqProcessingModeCode) {
		this.dsqProcessingModeCode = dsqProcessingModeCode;
	}

	public String getDsqResponseModeCode() {
		return dsqResponseModeCode;
	}

	public void setDsqResponseModeCode(String dsqResponseModeCode) {
		this.dsqResponseModeCode = dsqResponseModeCode;
	}

	public String getDsqTokenAlias() {
		return dsqTokenAlias;
	}
	
	public void setDsqTokenAlias(String alias) {
		dsqTokenAlias = alias;
	}
	
	@Override
	public String toString() {
		return "CDsqUserPreferences [dsqTokenAlias=" + dsqTokenAlias + ", dsqContext=" + dsqContext + ", dsqProcessingCode="
				+ dsqProcessingCode + ", dsqProcessingModeCode=" + dsqProcessingModeCode + ", dsqResponseModeCode="
				+ dsqResponseModeCode + "]";
	}

	
	/**
	 * super.init runs first so the base fields are loaded before the five preference strings are
	 * copied.
	 */
	public void init(XDsqUserPreferences x) {
		super.init(x);
		dsqContext  = x.dsqContext ;
		dsqProcessingCode  = x.dsqProcessingCode ;
		dsqProcessingModeCode  = x.dsqProcessingModeCode ;
		dsqResponseModeCode  = x.dsqResponseModeCode ;
		dsqTokenAlias  = x.dsqTokenAlias ;
	}
	
	@Override
	public <T> CEditableDataObject convertc(T type) {
		XDsqUserPreferences x = XDsqUserPreferences.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XDsqUserPreferences convertx() {
			XDsqUserPreferences x = new XDsqUserPreferences();
			x.dsqContext  = dsqContext;
			x.dsqProcessingCode  = dsqProcessingCode;
			x.dsqProcessingModeCode  = dsqProcessingModeCode;
			x.dsqResponseModeCode  = dsqResponseModeCode;
			x.dsqTokenAlias  = dsqTokenAlias;
		return x;
	}

	public String dsqTokenAlias;
	public String dsqContext;
	public String dsqProcessingCode;
	public String dsqProcessingModeCode;
	public String dsqResponseModeCode;
	
			
}
