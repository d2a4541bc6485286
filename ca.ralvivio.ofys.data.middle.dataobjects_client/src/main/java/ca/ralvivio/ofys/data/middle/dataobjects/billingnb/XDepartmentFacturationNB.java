/*
 * Extends XCode with a department type and a zone area, and publishes two parallel arrays that
 * pair each department's text with its one-letter code from XDepartmentType.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;

public final class XDepartmentFacturationNB extends XCode {
	private static final long	serialVersionUID	= 1L;

	/**
	 * These texts are read from Messages once, at class initialization, using the same keys as
	 * XDepartmentType's toString.
	 */
	private static final String	CABINET				= Messages.getString("DepartmentFacturationControl.CABINET");					//$NON-NLS-1$
	private static final String	URGENCE				= Messages.getString("DepartmentFacturationControl.URGENCE");					//$NON-NLS-1$
	private static final String	SOINS_INTENSIFS		= Messages.getString("DepartmentFacturationControl.SOINS_INTENSIFS");			//$NON-NLS-1$
	private static final String	HOP_ETAGES			= Messages.getString("DepartmentFacturationControl.HOP_ETAGES");				//$NON-NLS-1$
	private static final String	HOP_PSYCHIATRIE		= Messages.getString("DepartmentFacturationControl.HOP_PSYCHIATRIE");			//$NON-NLS-1$
	private static final String	CLINIQUE_EXTERNE	= Messages.getString("DepartmentFacturationControl.CLINIQUE_EXTERNE");		//$NON-NLS-1$

	/**
	 * Index i here matches index i of TYPE_DEPARTMENT_CODE; the order differs from XDepartmentType
	 * values, e.g. index 2 is SOINS_INTENSIFS, whose value is 5.
	 */
	public static final String[]	TYPE_DEPARTMENT_TEXT	= new String[] { XDepartmentFacturationNB.CABINET,
			XDepartmentFacturationNB.URGENCE,
			XDepartmentFacturationNB.SOINS_INTENSIFS, XDepartmentFacturationNB.HOP_ETAGES, XDepartmentFacturationNB.HOP_PSYCHIATRIE,
			XDepartmentFacturationNB.CLINIQUE_EXTERNE };
	/**
	 * Built from the enum codes, so reordering one array without the other breaks the pairing;
	 * index 0 gives CABINET's "C".
	 */
	public static final String[]	TYPE_DEPARTMENT_CODE	= new String[] { XDepartmentType.CABINET.getCode(),
			XDepartmentType.URGENCE.getCode(), XDepartmentType.SOINS_INTENSIFS.getCode(), XDepartmentType.HOP_ETAGES.getCode(),
			XDepartmentType.HOP_PSYCHIATRIE
			.getCode(), XDepartmentType.CLINIQUE_EXTERNE.getCode() };

	private XDepartmentType				typeDepartment;
	private Integer							zoneArea;

	public XDepartmentType getTypeDepartment() {
		return this.typeDepartment;
	}

	public void setTypeDepartment(final XDepartmentType type) {
		this.typeDepartment = type;
	}

	public Integer getZoneArea() {
		return this.zoneArea;
	}

	public void setZoneArea(final Integer zoneArea) {
		this.zoneArea = zoneArea;
	}

}
