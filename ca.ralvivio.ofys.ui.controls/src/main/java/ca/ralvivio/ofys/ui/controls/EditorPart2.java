/*
 * Widens EditorPart's protected firePropertyChange to public, so other classes can fire editor
 * property changes.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.ui.part.EditorPart;

public abstract class EditorPart2 extends EditorPart
{
	@Override
	public void firePropertyChange(int propertyId)
	{
		super.firePropertyChange(propertyId);
	}
}
