/*
 * Adds corner overlay icons to tree item labels. decorate casts the element to ITreeElements,
 * reads its XImageDecorator, and for each corner whose image name is set, addDecoration loads the
 * image through ResourceGetter and adds it as an overlay at that corner. The listener methods and
 * dispose do nothing, and isLabelProperty returns false, so no label property change asks for the
 * decoration to be redone.
 */
package ca.ralvivio.ofys.ui.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

public class ImageDecorator implements ILightweightLabelDecorator {

	private final static Logger logger = Logger.getLogger(ImageDecorator.class.getName());

	public void decorate(Object element, IDecoration decoration) {
		// Every element passed in must implement ITreeElements, or this cast throws
		// ClassCastException.
		XImageDecorator decorator = ((ITreeElements)element).getDecorators();
		// A null decorator means the item gets no overlays; this is logged only at fine level.
		if(decorator==null) {
			logger.fine("XImageDecorator is null for element " + element);
			return;
		}

		if(decorator.topRightImageName!=null) {
			addDecoration(decoration, decorator.topRightImageName, IDecoration.TOP_RIGHT);
		}   

		if(decorator.topLeftImageName!=null) {
			addDecoration(decoration, decorator.topLeftImageName, IDecoration.TOP_LEFT);
		}   
		
		if(decorator.bottomRightImageName!=null) {
			addDecoration(decoration,decorator.bottomRightImageName, IDecoration.BOTTOM_RIGHT);
		}   
		
		if(decorator.bottomLeftImageName!=null) {
			addDecoration(decoration,decorator.bottomLeftImageName, IDecoration.BOTTOM_LEFT);
		}   

	}


	private void addDecoration(IDecoration decoration, String s, int location) {
		// Image names without the "images/" prefix are resolved under it
		if(s.startsWith("images/")) {
			// For example "lock.gif" is loaded as "images/lock.gif", while "images/lock.gif" is
			// used unchanged.
			decoration.addOverlay(ImageDescriptor.createFromImage(ResourceGetter.getImage(s)), location);
		} else {
			decoration.addOverlay(ImageDescriptor.createFromImage(ResourceGetter.getImage("images/"+s)), location);
		}
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

}
