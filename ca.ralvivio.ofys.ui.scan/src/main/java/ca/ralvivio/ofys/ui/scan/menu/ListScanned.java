/*
 * Base for scan tree nodes that load through PatientImageAccessorClient: a count request on
 * callback index 0 and an image-list request on index 1. Subclasses set countContainer and
 * listContainer before either call. If a send fails, the error is logged and loadResponse is
 * called with the same index and null, so a failure follows the same path as a reply. List replies
 * become PatientImageElements added to the current children.
 */
package ca.ralvivio.ofys.ui.scan.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.PatientImageAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsPastille;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.treeelements.CallbackElement;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public abstract class ListScanned extends CallbackElement implements ITreeElements, ITreeElementsPastille, IFontProvider
{
	private static final Logger logger = Logger.getLogger(ListScanned.class.getName());
	protected static final String A_VOIR = Messages.getString("ListScannedToSeen.A_VOIR"); //$NON-NLS-1$
	protected static final String A_REGLER = Messages.getString("ListResultatsToResolve.A_REGLER"); //$NON-NLS-1$
	protected static final String _a_REGLER = Messages.getString("ListResultatsToSeen._a_REGLER"); //$NON-NLS-1$
	protected static final String TO_SEE = Messages.getString("ListScaned.TO_SEE"); //$NON-NLS-1$

	protected static final String DOCUMENT_SCAN = Messages.getString("ListScaned.DOCUMENT_SCAN"); //$NON-NLS-1$

	protected static final String DOCUMENTS_NUMERISES_A_VOIR = Messages
			.getString("ListScannedToSeen.DOCUMENTS_NUMERISES_A_VOIR"); //$NON-NLS-1$
	protected static final String _RESULTATS_SO = Messages
			.getString("ListScannedToSeen._RESULTATS_SO"); //$NON-NLS-1$
	protected static final String _RESULTATS_NORMAUX = Messages
			.getString("ListScannedToSeen._RESULTATS_NORMAUX"); //$NON-NLS-1$
	protected static final String _RESULTATS_ANORMAUX = Messages
			.getString("ListScannedToSeen._RESULTATS_ANORMAUX"); //$NON-NLS-1$
	protected static final String _RESULTATS_TRES_ANORMAUX = Messages
			.getString("ListScannedToSeen._RESULTATS_TRES_ANORMAUX"); //$NON-NLS-1$

	protected static final String IMPRIMER_LA_LISTE = Messages
	.getString("ListScannedToSeen.IMPRIMER_LA_LISTE"); //$NON-NLS-1$

	protected static final String VOIR_PLUS = Messages.getString("ListScannedToSeen.VOIR_PLUS"); //$NON-NLS-1$
	
	/**
	 * The count request; a subclass must set it before loadCountAsync.
	 */
	protected XScanImageNumberContainer countContainer;
	/**
	 * The list query template; loadListAsync sends the result of cloneWithoutObject, not this
	 * object itself.
	 */
	protected XScanImageContainer listContainer;
	
	public ListScanned(ITreeElements parent)
	{
		super(parent);
	}

	/**
	 * Sends this node's hashCode and the session along with countContainer; the reply goes to
	 * callback index 0.
	 */
	public void loadCountAsync() {
		try 
		{
			PatientImageAccessorClient miac = PatientImageAccessorClient.getInstance();
			miac.getNumber(hashCode(), Application.get().getGlobalInstances()
					.getSession(), countContainer, getCallback(0));
		} 
		catch (Exception e) 
		{
			logger.log(Level.SEVERE, "Failed to get scan count for " + countContainer, e); //$NON-NLS-1$
			loadResponse(0, null);
		}
	}

	/**
	 * Replaces any loading placeholder with one new LoadingElement, so repeated calls show a
	 * single placeholder. It then records the click time and sends the query with callback index
	 * 1.
	 */
	public void loadListAsync() {
		
		ArrayList<ITreeElements> list = new ArrayList<ITreeElements>(getChilds());
		removeLoadingElements(list);
		list.add(new LoadingElement(this));
		setChilds(list);
		
		PersonUiPlugin personUiPlugin = PersonUiPlugin.getDefault();
		personUiPlugin.setTimeItemInPatientClicked(System.currentTimeMillis());
		
		try {
			XScanImageContainer container;
			container = listContainer.cloneWithoutObject();
			PatientImageAccessorClient miac = PatientImageAccessorClient
					.getInstance();
			miac.findBasePatientImage(this.hashCode(), Application.get()
					.getGlobalInstances().getSession(), getCallback(1),
					container);
		} 
		catch (Exception e) 
		{
			logger.log(Level.SEVERE, "Failed to get scan list for " + listContainer, e); //$NON-NLS-1$
			loadResponse(1, null);
		}

	}

	/**
	 * The response must be an XScanImageContainer or null; null keeps the current children without
	 * the placeholders.
	 */
	public void loadListResponse(Object response) {
		XScanImageContainer container = (XScanImageContainer)response;
		setChilds(getElementsFromListResponse(container));
	}

	/**
	 * Starts from a copy of the current children, so with paging the new images are added after
	 * those already shown.
	 */
	protected List<ITreeElements> getElementsFromListResponse(XScanImageContainer container) {
		final List<ITreeElements> listChild = new ArrayList<ITreeElements>(
				getChilds());
		removeLoadingElements(listChild);

		if(container != null) {
			// The patient name is shown on each image only when the reply carries no patient.
			boolean showPatientName = container.getPatient() == null;
			for (XBasePatientImage image : container.getBaseImages()) {
				PatientImageElements e = new PatientImageElements(this, image);
				e.setShowPatientName(showPatientName);
				listChild.add(e);
			}
		}
		
		return listChild;
	}

	public boolean hasChildren() {
		return true;
	}

	public Image getImage() {
		return ResourceGetter.getImage("images/print-icon16.png"); //$NON-NLS-1$
	}

	/**
	 * The hash combines the class name and the parent's hash. equals relies on it, so two
	 * instances of one subclass under the same parent compare equal.
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = this.getClass().getName().hashCode();
		result = PRIME * result
				+ (getParent() == null ? 0 : getParent().hashCode());
		return result;
	}

	public boolean equals(Object toCompare) {

		boolean ret = false;
		if ((toCompare instanceof ListScanned)) {
			if (toCompare.hashCode() == this.hashCode()) {
				ret = true;
			}
		}
		return ret;
	}

	public Color getPastilleColor() {
		return ResourceGetter.getColor(ResourceGetter.GREEN_WARNING_COLOR);
	}
}
