/*
 * Wraps one billing resource as an Eclipse editor input, so that a workbench editor can be opened
 * on it. The display name is formatted once, in the constructor. The tooltip is formatted again on
 * every call, with all ten formatter flags set to true. The input reports that it exists only when
 * the resource and its id are both non-null, and it supplies no image, persistable element or
 * adapter.
 */
package ca.ralvivio.ofys.ui.ressource.editor;

import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.ui.ressource.BillingRessourceFormatter;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BillingEditorInput implements IEditorInput {

	private XBillingRessource billingRessource;
	private String name;
	
	public BillingEditorInput(XBillingRessource br) {
		this.billingRessource = br;
		// The name is computed once here, so later changes to the resource do not change what
		// getName returns.
		this.name = BillingRessourceFormatter.format(br);
	}
	
	public boolean exists() {
		if (billingRessource==null||billingRessource.getId()==null)
			return false;
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return name;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		if (billingRessource!=null) {
			return BillingRessourceFormatter.format(billingRessource, true, true, true, true, true, true, true, true, true, true);
		}
		return "";
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

}
