/*
 * Lists request kinds by integer code, pairing each with the XVisualizatorType used to display it;
 * because it is an IVisualizatorTypeConverter, XProfessionnalRequest.getVisualizatorType can
 * return a constant directly.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.request;

import ca.ralvivio.ofys.data.middle.dataobjects.IVisualizatorTypeConverter;
import ca.ralvivio.ofys.data.middle.dataobjects.XVisualizatorType;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XRequestType implements EnumWithValue<XRequestType>, IVisualizatorTypeConverter {
	IMAGE(1,XVisualizatorType.IMAGE),
	EFORM(2,XVisualizatorType.EFORM),
	CONSULTATION(3,XVisualizatorType.CONSULTATION),
	ENCOUNTER(4,XVisualizatorType.ENCOUNTER);

	private int value;
	private XVisualizatorType xvt;
	
	private XRequestType(int value,XVisualizatorType xvt) {
		this.value = value;
		this.xvt = xvt;
	}

	@Override
	public int getValue() {
		return this.value;
	}
	
	public XVisualizatorType asXVisualisatorType() {
		return this.xvt;
	}
	
	/**
	 * Returns the constant whose code equals id, so 3 gives CONSULTATION; null or an unmatched
	 * code gives null.
	 */
	public static XRequestType from(Integer id) {
		if(id != null) {
			for(XRequestType v : XRequestType.values()) {
				if(v.value == id.intValue()) {
					return v;
				}
			}
		}
		return null;
	}

	@Override
	public XRequestType fromValue(Integer id) {
		return XRequestType.from(id);
	}

}
