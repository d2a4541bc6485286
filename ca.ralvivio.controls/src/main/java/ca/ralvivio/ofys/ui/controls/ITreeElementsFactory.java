/*
 * Declares a factory that produces the child tree elements of a parent from a configuration
 * element.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public interface ITreeElementsFactory {

	
	public List<? extends ITreeElements> newITreeElements(ITreeElements parent, IConfigurationElement imageDescriptorFactory);

}
