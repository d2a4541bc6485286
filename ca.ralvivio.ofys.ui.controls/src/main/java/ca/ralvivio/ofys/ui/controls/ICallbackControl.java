/*
 * Control that shows an item of type A as loading, as loaded with its result, or as in error.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface ICallbackControl<A> extends IControl {

	void showAsLoading(A t) throws Exception;

	void showAsLoaded(A t, ReturnObject result) throws Exception;

	void showAsError(A t);

}
