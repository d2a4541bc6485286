/*
 * Carries a list of integer ids together with a class object and a display text. All three are set
 * by the single three-argument constructor and can be replaced through setters. Unlike
 * XPatientRecallListContainer, its setters do not call setUpdated(), and it defines no equals,
 * hashCode or clone of its own.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatientListContainer;

import java.util.List;

public class XPatientRecallListIdContainer extends XBasePatientListContainer {
	private static final long serialVersionUID = 1L;

	private List<Integer> ids;
	private Class<?> referingClass;
	private String displayText;

	public List<Integer> getIds() {
		return ids;
	}

	public void setIds(List<Integer> ids) {
		this.ids = ids;
	}

	public Class<?> getReferingClass() {
		return referingClass;
	}

	public void setReferingClass(Class<?> referingClass) {
		this.referingClass = referingClass;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String type) {
		this.displayText = type;
	}

	public XPatientRecallListIdContainer(List<Integer> ids, Class<?> referingClass, String displayText) {
		this.ids = ids;
		this.referingClass = referingClass;
		this.displayText = displayText;
	}
}
