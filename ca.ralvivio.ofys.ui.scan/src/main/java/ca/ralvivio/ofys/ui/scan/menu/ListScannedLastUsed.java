/*
 * Tree node listing the images a professional used most recently, across all patients. Children
 * load lazily: the first getChildren installs a LoadingElement and sends
 * findLastUsedBasePatientImage, and the callback's fill replaces the placeholder and asks
 * DossierPlugin to refresh this node. The children and isLoading fields together decide whether
 * another request is sent.
 */
package ca.ralvivio.ofys.ui.scan.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PatientImageAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageContainer;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListScannedLastUsed implements ITreeElements {
	private static final Logger logger = Logger.getLogger(ListScannedLastUsed.class.getName());
	
	private static final String DERNIERS_VUS = Messages.getString("ListScannedLastUsed.DERNIERS_VUS"); //$NON-NLS-1$

	private XScanImageContainer imageContainer;
	private final ITreeElements parent;
	/**
	 * Null until the first load; after that it holds either a placeholder array or the loaded
	 * images.
	 */
	private ITreeElements[] children;
	private boolean isLoading;

	/**
	 * Both arguments are required. The query leaves patient, labels, status and results null, so
	 * only the professional is set.
	 */
	public ListScannedLastUsed(ITreeElements parent, XBaseProfessionnal professionnal)
	{
		if(parent == null)
			throw new NullPointerException("parent"); //$NON-NLS-1$
		
		if(professionnal == null)
			throw new NullPointerException("professionnal"); //$NON-NLS-1$
		
		this.parent = parent;
		this.imageContainer = new XScanImageContainer(25);
		this.imageContainer.setProfessionnal(professionnal);
		this.imageContainer.setPatient(null);
		this.imageContainer.setLabelDefs(null);
		this.imageContainer.setStatus(null);
		this.imageContainer.setResults(null);
	}
	
	/**
	 * While children is null or a load is pending, each call installs a new placeholder and sends
	 * another request.
	 */
	public Object[] getChildren() {
		if(notLoaded())
		{
			fillAsLoading();
		}		
		return children;
	}

	private void fillAsLoading() {
		isLoading = true;
		
		children = new ITreeElements[] {new LoadingElement(this)};
		
		find();
	}

	private boolean notLoaded() {
		return children == null || isLoading;
	}
	
	private void find()
	{
		JobCallback c = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()) { //$NON-NLS-1$
			public void responseReceived(ReturnObject o) {
				// A reply that is null or is not an XScanImageContainer ends as an empty child
				// list, not a lasting placeholder.
				if(o != null && o.getObj() instanceof XScanImageContainer)
				{
					fill((XScanImageContainer)o.getObj());
				}
				else
				{
					fill(null);
				}
			}
			// Errors sent to the callback go through JobCallback's own handling first, then also
			// leave an empty list.
			public void exception(final Exception e) {
				super.exception(e);
				fill(null);
			}
		};
		
		try {
			PatientImageAccessorClient.getInstance().findLastUsedBasePatientImage(ListScannedLastUsed.this.hashCode(), Application.get()
					.getGlobalInstances().getSession(), c, getImageContainer());
		} catch (final CannotConnectToServerException e1) {
			MessageUtil.cannotConnectToServerExceptionMsg();
		} catch(Exception e1)
		{
			logger.log(Level.SEVERE, "Error " + getImageContainer(), e1); //$NON-NLS-1$
		} finally
		{
			c.kill();
		}
	}
	
	private void fill(XScanImageContainer container) {
		if(container != null)
		{
			final List<ITreeElements> listChild = new ArrayList<ITreeElements>(
					container.getBaseImages().length);
			
			// Sorts the reply's array in place with the newest document date first, because the
			// comparison result is negated and a later date sorts before an earlier one.
			Arrays.sort(container.getBaseImages(), new Comparator<XBasePatientImage>() {
				public int compare(XBasePatientImage o1,
						XBasePatientImage o2) {
					return o1.getDocumentDate().compareTo(o2.getDocumentDate()) * -1;
				}
			});
			
			for (XBasePatientImage image : container.getBaseImages()) {
				listChild.add(new PatientImageElements(this, image));
			}
			
			children = listChild.toArray(new ITreeElements[listChild.size()]);
		}
		else
		{
			children = new ITreeElements[] {};
		}
		
		// Cleared only after children has been replaced; DossierPlugin is then asked to refresh
		// the tree for this node.
		isLoading = false;
		DossierPlugin.getDefault().refreshTree(this);
	}

	public String getText() {
		return DERNIERS_VUS;
	}

	public String getTooltipText() {
		return getText();
	}
	
	public Image getImage() {
		return ResourceGetter.getImage("images/print-icon16.png"); //$NON-NLS-1$
	}

	public String getEditorClass() {
		return null;
	}

	public IEditorInput getEditorInput() {
		return null;
	}
	
	public XScanImageContainer getImageContainer() {
		return imageContainer;
	}

	public void showContextMenu(Control control) {
		
	}

	public Object getParent() {
		return parent;
	}

	public boolean hasChildren() {
		return true;
	}

	public XImageDecorator getDecorators() {
		return null;
	}

	public void doKeyListener(Control control, KeyEvent ke) {
		
	}

	public int getChildrenNumberForPastille() {
		return 0;
	}
}
