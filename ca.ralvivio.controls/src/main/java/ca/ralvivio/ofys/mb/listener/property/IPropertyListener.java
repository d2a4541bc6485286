/*
 * Callback that receives the numeric id of a property that changed.
 */
package ca.ralvivio.ofys.mb.listener.property;

import ca.ralvivio.ofys.mb.listener.IListener;

public interface IPropertyListener extends IListener {

	public void propertyChanged(int propertyId) ;

}
