/*
 * Declares a factory that builds a new editor part from an existing part and a configuration
 * element.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.IEditorPart;

public interface IEditorPartFactory {
	
	IEditorPart newEditorPart(IEditorPart part, IConfigurationElement element);

}
