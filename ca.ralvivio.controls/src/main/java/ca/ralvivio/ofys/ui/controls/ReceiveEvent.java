/*
 * Wraps a received data object in an SWT Event so it can travel through normal listener dispatch
 * in the event's data field.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

import org.eclipse.swt.widgets.Event;

public class ReceiveEvent extends Event
{
    private static final long serialVersionUID = 1L;


    public ReceiveEvent(IDataObject receivedObject)
    {
        this.data=receivedObject;
    }

}
