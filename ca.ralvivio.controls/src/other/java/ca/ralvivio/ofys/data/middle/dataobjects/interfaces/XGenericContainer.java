/*
 * Editable data object holding a list of IDataObject items that starts empty. getId returns null,
 * setId ignores its argument, and save returns null rather than a status.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.MultiStatus;

import java.util.ArrayList;
import java.util.List;

public class XGenericContainer extends EditableDataObject {

	private static final long serialVersionUID = 1L;

	private List<IDataObject> list;

	public XGenericContainer() {
		this.list = new ArrayList<IDataObject>();
	}
	@Override
	public Integer getId() {
		return null;
	}

	@Override
	public void setId(Integer id) {
		
	}

	public List<IDataObject> getList() {
		return list;
	}

	/**
	 * Stores the reference as given, including null, which toString then prints as "null".
	 */
	public void setList(List<IDataObject> list) {
		this.list = list;
	}
	
	@Override
	public String toString() {
		return String.format("XGenericContainer [list=%s]", String.valueOf(list));
	}
	
	@Override
	public MultiStatus save() {
		return null;
	}

}
