/*
 * Serializable holder of web search criteria for professionals: a name-or-code text, a province
 * and a one-or-none flag, all three listed by toString.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import java.io.Serializable;

public final class XProfessionnalWebCriteria implements Serializable {

	private static final long serialVersionUID = 1L;
	public String nameOrCode;
	public XWebSearchProvince webProvince;
	public boolean returnOneOrNone;
	@Override
	public String toString() {
		return "XProfessionnalWebCriteria [nameOrCode=" + nameOrCode + ", webProvince=" + webProvince
				+ ", returnOneOrNone=" + returnOneOrNone + "]";
	}
	
	
}
