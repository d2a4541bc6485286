/*
 * Builds the root of the dossier menu tree from the extensions registered under MENU_ID.
 * getChildren runs only when a session exists and delegates to addExtensions, which sorts the
 * registry entries by their position in menuOrderList and asks each root entry's factory for its
 * tree elements. menuOrderList, given at construction, decides both which entries count as roots
 * and the order in which they appear. Every other tree method returns a fixed value, so this
 * object acts only as an invisible root node.
 */
package ca.ralvivio.ofys.ui.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsFactory;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class BaseInput implements ITreeElements {
	private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(DossierView.class.getName());
	/**
	 * Ids of the root menu entries, in display order; entries whose id is not listed are never
	 * added.
	 */
	protected List<String> menuOrderList = new ArrayList<String>();
	/**
	 * Returned as-is by getChildrenNumberForPastille; -1 until a caller assigns it.
	 */
	public int childrenNumber = -1;

	public BaseInput(final List<String> menuOrderList) {
		super();
		this.menuOrderList = menuOrderList;
	}

	static private final String MENU_ID = "ca.ralvivio.ofys.ui.menu.menuelements";
	
	/**
	 * Returns null when there is no session. Otherwise it returns an array, possibly empty,
	 * holding whatever elements were collected.
	 */
	public Object[] getChildren() {
		ITreeElements[] child = null;
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			ArrayList<ITreeElements> lstChilds = new ArrayList<ITreeElements>();
			// Build the root children from the registered extension points
			try {
				//
				// Run Plugin Extension if present ...
				//
				addExtensions(lstChilds);
			} catch (RuntimeException e) {
				// Because the array is built in finally, a failure after some elements were added
				// still returns those elements.
				logger.log(Level.SEVERE, "Failed to addExtensions to DossiewView",e );
			} finally {
				child = new ITreeElements[lstChilds.size()]; 
				for (int i = 0; i < child.length; i++) {
					child[i] = lstChilds.get(i);
				}
			}
		}
		return child;
	}

	private void addExtensions(ArrayList<ITreeElements> lstChilds) {
		IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(MENU_ID);
		// Elements listed in menuOrderList come first, in list order; the others follow
		Arrays.sort(config, new Comparator<IConfigurationElement>() {
			@Override
			public int compare(IConfigurationElement o1, IConfigurationElement o2) {
				int indexO1 = menuOrderList.indexOf(o1.getAttribute("id"));
				int indexO2 = menuOrderList.indexOf(o2.getAttribute("id"));
				if((indexO1 != -1 && indexO2 != -1) || (indexO1== -1 && indexO2 == -1)){
					return indexO1-indexO2;
				} else if(indexO1 == -1) {
					return 1;
				}
				else if(indexO2 == -1){
					return -1;
				}
				return 0;
			}
		});
		for (IConfigurationElement e : config) {
			try {
				String parentId = e.getAttribute("parentId");
				String id = e.getAttribute("id");
				// Only entries with a blank parentId whose id is listed become root children;
				// nested entries are left to the factories.
				if (StringUtils.isBlank(parentId) && menuOrderList.contains(id)) {
					// Root element
					final Object factory = e.createExecutableExtension("factoryClass");
					if (!(factory instanceof ITreeElementsFactory)) {
						throw new RuntimeException(
								"ca.ralvivio.ofys.ui.dossiermenu.menuelements menu class must be instanceof ITreeElementsFactory " + factory);
					}
					List<? extends ITreeElements> elements = ((ITreeElementsFactory) factory)
							.newITreeElements(this, e);
					if (elements != null) {
						lstChilds.addAll(elements);
					}
				}
			} catch (final Exception iex) {
				logger.log(java.util.logging.Level.WARNING,
						"Failed to load extension " + e.getAttribute("id"), iex);
			}
		}

	}

	public Object getParent() {
		return null;
	}

	public boolean hasChildren() {
		return true;
	}

	public String getText() {
		return "Root";
	}

	@Override
	public Image getImage() {
		return null;
	}

	public String getEditorClass() {
		return null;
	}

	public IEditorInput getEditorInput() {
		return null;
	}

	@Override
	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
	}

	@Override
	public void showContextMenu(Control control) {
	}

	/**
	 * Every BaseInput is equal to every other, so the constant hash code keeps equals and hashCode
	 * consistent.
	 */
	@Override
	public int hashCode() {
		return 1;
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		if (toCompare instanceof BaseInput) {
			ret = true;
		}
		return ret;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public int getChildrenNumberForPastille() {
		return childrenNumber;
	}

}
