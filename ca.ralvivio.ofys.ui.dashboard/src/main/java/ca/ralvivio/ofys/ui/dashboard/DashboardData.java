/*
 * Data object whose equality and hash ignore id, so every instance matches every other; clone
 * copies id and toString gives the localized label.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

/**
 * Editor input data of the dashboard. There is one dashboard, so all instances are equal: opening
 * it again brings back the open dashboard editor.
 */
public class DashboardData implements IDataObject {

	private static final long serialVersionUID = 1L;

	private Integer id;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public void initialize() {
	}

	@Override
	public Object clone() {
		DashboardData copy = new DashboardData();
		// id is the only state to copy.
		copy.id = id;
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DashboardData;
	}

	@Override
	public int hashCode() {
		// The class hash is the same for every instance, which equals needs because all instances
		// are equal.
		return DashboardData.class.hashCode();
	}

	@Override
	public String toString() {
		return Messages.getString("DASHBOARD");
	}
}
