/*
 * A plain Composite created with SWT.NONE under the given parent, adding nothing more.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MultiTableViewer extends Composite
{

    public MultiTableViewer(Composite parent)
    {
        super(parent, SWT.NONE);
    }

}
