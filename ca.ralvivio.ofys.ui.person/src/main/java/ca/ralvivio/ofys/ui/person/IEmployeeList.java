/*
 * Tree element holding employees, with add, clear, lookup and a refresh target.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

public interface IEmployeeList extends ITreeElements {

	void addEmployee(XBaseEmployee e);

	ITreeElements getElementToRefresh();

	void clear();

	ITreeElements getEmployee(XBaseEmployee e);

}
