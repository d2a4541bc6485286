/*
 * Base class for tree nodes whose children and context-menu entries come from Eclipse extension
 * points. getChildrenByExtension scans MENU_ID contributions whose parentId names this node's
 * runtime class, a superclass of it, or an interface it declares directly, and collects the child
 * nodes that each contributed factory builds. extendsContextMenuWithContributions scans
 * CONTEXT_MENU_ID contributions whose targetId is exactly this class name and lets each one add
 * entries to the given control. A CoreException ends either scan with a logged warning, while a
 * contribution of the wrong type throws a RuntimeException.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractTreeElement implements ITreeElements {

	public static final String CONTEXT_MENU_ID = "ca.ralvivio.ofys.ui.dossiermenu.contextmenu";
	public static final String MENU_ID = "ca.ralvivio.ofys.ui.dossiermenu.menuelements";
	private static final Logger logger = Logger.getLogger(AbstractTreeElement.class.getName());
	/**
	 * The constructor requires a parent and the field is final, so getParent never returns null.
	 */
	private final ITreeElements parent;

	public AbstractTreeElement(final ITreeElements parent) {
		if (parent == null) {
			throw new NullPointerException("parent");
		}
		this.parent = parent;
	}
	
	@Override
	public Object getParent() {
		return parent;
	}

	protected List<ITreeElements> getChildrenByExtension() {
		List<ITreeElements> lstChilds = new ArrayList<ITreeElements>();
		IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(
				MENU_ID);
		// The try wraps the whole loop, so one CoreException from createExecutableExtension stops
		// the scan and returns only the children gathered before it.
		try {
			for (IConfigurationElement e : config) {
				String parentId = e.getAttribute("parentId");
				// getClass() gives the runtime subclass, so a contribution keyed on a base class
				// name applies to every subclass of it.
				if (parentIdEquals(getClass(), parentId)) {
					Object factory = e.createExecutableExtension("factoryClass");
					if (factory instanceof ITreeElementsFactory) {
						List<? extends ITreeElements> element = ((ITreeElementsFactory) factory).newITreeElements(this,
								e);
						// A factory may return null to contribute no children.
						if (element != null) {
							lstChilds.addAll(element);
						}
					} else {
						throw new RuntimeException(MENU_ID + " menu class must be instanceof "
								+ ITreeElementsFactory.class.getSimpleName() + " " + factory);
					}
				}
			}
		} catch (CoreException ex) {
			logger.log(Level.WARNING, "Failed to load children extensions for " + this.getClass().getName(), ex);
		}
		return lstChilds;
	}

	/**
	 * Walks the superclass chain from clazz up to Object, then checks only the interfaces that
	 * clazz itself declares. For example, parentId "java.lang.Object" matches every class, but an
	 * interface implemented only by a superclass does not match.
	 */
	private static boolean parentIdEquals(Class<?> clazz, String parentId) {
		if (parentId == null) {
			return false;
		}
		Class<?> current = clazz;
		while (current != null) {
			if (current.getName().equals(parentId)) {
				return true;
			}
			current = current.getSuperclass();
		}
		for (Class<?> iface : clazz.getInterfaces()) {
			if (iface.getName().equals(parentId)) {
				return true;
			}
		}
		return false;
	}

	public void extendsContextMenuWithContributions(Control control) {
		IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(
				CONTEXT_MENU_ID);
		try {
			for (IConfigurationElement e : config) {
				String targetId = e.getAttribute("targetId");
				// This is an exact name match, so unlike getChildrenByExtension it ignores
				// contributions that target a superclass.
				if (this.getClass().getName().equals(targetId)) {
					Object instance = e.createExecutableExtension("class");
					if (instance instanceof ITreeElementsContextMenuContribution) {
						((ITreeElementsContextMenuContribution) instance).contributeContextMenuTo(this, control);
					} else {
						throw new RuntimeException("ca.ralvivio.ofys.ui.menu.contextmenu"
								+ " class attribute must be instanceof "
								+ ITreeElementsContextMenuContribution.class.getSimpleName() + " "
								+ instance);
					}
				}
			}
		} catch (CoreException ex) {
			logger.log(Level.WARNING, "Failed to extendsContextMenuWithContributions for " + this.getClass().getName(), ex);
		}
	}
}
