/*
 * Serializable, cloneable report category holding an id, a key and labels in three languages,
 * exposed through read-only getters.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import java.io.Serializable;

public class XReportCategory implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	public Integer id;
	public String key;
	public String french;
	public String english;
	public String espanol;

	public XReportCategory() {}
	
	public Integer getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getFrench() {
		return french;
	}

	public String getEnglish() {
		return english;
	}

	public String getEspanol() {
		return espanol;
	}

	@Override
	public XReportCategory clone() {
		try {
			XReportCategory c = (XReportCategory)super.clone();
			c.key = key;
			c.french = french;
			c.english = english;
			c.espanol = espanol;
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
