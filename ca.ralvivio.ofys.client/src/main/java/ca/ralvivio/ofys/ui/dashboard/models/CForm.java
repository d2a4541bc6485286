/*
 * Copies an XBaseEform's id, anchor, name, code, language and numeric type into a serializable
 * client form. For an XEform it also keeps the html, with two resource links switched from http to
 * https.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEform;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class CForm implements Serializable {
	private static final long serialVersionUID = 1L;
	public CForm(){}
	public CForm(XBaseEform e){
		this.id = e.getId();
		this.idAnchor = e.getIdAnchor();
		this.name = e.getName();
		this.code = e.getCode();
		this.language = e.getLanguage();
		// A form without a type is printed as an exception stack trace, and the constructor
		// returns early, leaving type at 0 and html null.
		if( e.getType() == null) {
			new Exception( e.toString()).printStackTrace();
			return;
		}
		this.type = e.getType().value;
		// Rewrites the form's resource links from http to https
		if( e instanceof XEform && ( ( XEform) e).getHtml() != null) {
			// Each replacement changes at most the first two occurrences of its link.
			this.html = StringUtils.replace( ( ( XEform) e).getHtml(), "http://forms-host.example/formulaires/res/header.js", "https://forms-host.example/formulaires/res/header.js", 2);
			this.html = StringUtils.replace( this.html, "http://forms-host.example/formulaires/res/logo.css", "https://forms-host.example/formulaires/res/logo.css", 2);
		}
	}

	public Integer id;
	public Integer idAnchor;
	public String name;
	public String code;
	public int type;
	public String language;
	public String html;

	/**
	 * code and html are left out of this text.
	 */
	@Override
	public String toString() {
		return "CForm [id=" + id + ", idAnchor=" + idAnchor + ", name=" + name + ", type=" + type + ", language="
				+ language + "]";
	}

}
