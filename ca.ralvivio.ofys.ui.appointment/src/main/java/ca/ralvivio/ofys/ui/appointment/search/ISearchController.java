/*
 * Contract between the search UI and the free-period search. Callers start a search with
 * searchAsync and read getResult once the change notification arrives.
 */
package ca.ralvivio.ofys.ui.appointment.search;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodResult;

import java.util.List;

/**
 * Search for free appointment periods. The search runs in the background; listeners registered
 * on the controller through PropertyListenerManager get property 10 when the results change.
 */
public interface ISearchController {

	void searchAsync();

	/**
	 * A copy of the last results; empty before the first answer or after an error.
	 */
	List<XSearchPeriodResult> getResult();
}
