/*
 * Callback for a property change that receives an int and an argument object.
 */
package ca.ralvivio.ofys.mb.listener.property;

import ca.ralvivio.ofys.mb.listener.IListener;

public interface IPropertyListener2 extends IListener {

	void propertyChanged(
			int peopleHasChanged
	,		Object parameters
			);

}
