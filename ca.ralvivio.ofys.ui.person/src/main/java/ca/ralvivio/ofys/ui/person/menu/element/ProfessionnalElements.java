/*
 * Represents a professional as a node in the dossier tree, providing its label, icon, decorators
 * and the editor or search view to open, and keeping itself current through the application
 * notification system. In the encounter perspective the constructor schedules an asynchronous
 * expansion of the node, and in every perspective it registers a listener that reloads a matching
 * updated professional from the plugin cache and refreshes the tree. A null id marks a
 * new-professional entry and an id of -1 an add entry that opens the search view; neither has
 * children. Children are fetched from extensions on every call rather than cached.
 */
package ca.ralvivio.ofys.ui.person.menu.element;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserDashboardCounts;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.util.MiscUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;

/**
 * ProfessionnalElements
 *
 */
public class ProfessionnalElements extends AbstractTreeElement {
	private static final Logger logger;
	static {
		logger = Logger.getLogger (ProfessionnalElements.class.getName ());
	}

	private XUserDashboardCounts userCnts = null;

	// details about the professionnal
	private XBaseProfessionnal professionnal;

	// the editor input
	private EditorInput editorInput;
	/**
	 * Records whether the encounter perspective was active when the node was built; it is fixed at
	 * construction and never updated.
	 */
	protected final boolean usingTabletPerspective;
	/**
	 * Held as a field so the instance registered with the notification system stays reachable from
	 * this node.
	 */
	protected final IConsumerListener consumerListener;
	/**
	 * @param parent
	 */
	public ProfessionnalElements(ITreeElements parent,
			XBaseProfessionnal professionnal) {
		super(parent);
		this.professionnal = professionnal;

		// Pour le professionnel, on ouvre sans clique par défaut dans
		// la perspective de tablette.
		IWorkbenchPage page = BaseView.getPage ();
		// A workbench page must be available at construction; a null perspective makes the node
		// count as outside the encounter perspective.
		IPerspectiveDescriptor persp = page.getPerspective ();
		if (persp != null &&
				persp.getId ().equals ("ca.ralvivio.ofys.ui.menu.EncounterPerspective")) {
			usingTabletPerspective = true;
			// perspective de tablette
			Display.getDefault ().asyncExec (new Runnable () {
				@Override
				public void run () {
					// Deferred to the UI thread with asyncExec; the disposed check covers a tree
					// that was closed before the runnable executes.
					TreeViewer tv = DossierPlugin.getDefault ().getTreeViewer ();
					Tree tree = tv.getTree ();
					if (tree == null || tree.isDisposed ())
						return; // on ne fait rien
					tv.setExpandedState (ProfessionnalElements.this, true);
				}});
		}
		else {
			usingTabletPerspective = false;
		}
		
		
		this.consumerListener = new IConsumerListener () {
			
			@Override
			public void handleOther(Notification notification) {
				
			}
			
			@Override
			public void handle (DataObjectUpdatedNotification notification) {
				try {
					if (notification == null)
						return;
					
					// Two payload types are accepted: a base professional is compared directly,
					// and a full professional is first wrapped in an XBaseProfessionnal so both
					// are compared against the held type; any other object is ignored.
					if (notification.getObject () instanceof XBaseProfessionnal) {
						XBaseProfessionnal professionnal = (XBaseProfessionnal) notification.getObject ();
						if (professionnal.equals (ProfessionnalElements.this.professionnal)) {
							// The cached copy replaces the held one before the refresh so the tree
							// redraws with the current name, code and decorators.
							updateProfessionnalFromCache  ();
							DossierPlugin.getDefault ().refreshTreeInSwtThread (ProfessionnalElements.this);
						}
					}
					else if (notification.getObject () instanceof XProfessionnal) {
						XProfessionnal professionnal = (XProfessionnal) notification.getObject ();
						if (new XBaseProfessionnal (professionnal).equals (ProfessionnalElements.this.professionnal)) {
							updateProfessionnalFromCache  ();
							DossierPlugin.getDefault ().refreshTreeInSwtThread (ProfessionnalElements.this);
						}
						
					}
				}
				catch (Exception e) {
					// Any exception is logged at SEVERE and not rethrown to the notification
					// system.
					logger.log(Level.SEVERE, "Error in ProfessionnalElements.handle", e);
				}
			}

			// Looks the professional up by id in the plugin cache and keeps the current object
			// when the lookup returns null; professionnal here is the outer field, not the local
			// of handle.
			private void updateProfessionnalFromCache() {
				if (professionnal != null) {
					XBaseProfessionnal baseProf = PersonUiPlugin.getDefault()
							.getBaseProfessionnal(professionnal.getId());
					if (baseProf != null) {
						ProfessionnalElements.this.professionnal = baseProf;
					}
				}
			}
			
			@Override
			public void forceRefresh() {
				// A forced refresh reloads and redraws only while a professional is held.
				try {
					if (professionnal != null) {
						updateProfessionnalFromCache ();
						DossierPlugin.getDefault ().refreshTreeInSwtThread (ProfessionnalElements.this);
					}
				}
				catch (Exception e) {
					logger.log(Level.SEVERE, "Error in ProfessionnalElements.forceRefresh", e);
				}
			}
		};
		
		// Registration happens at the end of the constructor, so every instance, placeholder
		// entries included, listens for updates.
		Application.get ().getGlobalInstances ().getNotificationSystem ().addListener (consumerListener);
	}

	/**
	 * getChildren
	 *
	 * @return an array of children
	 */
	@Override
	public Object[] getChildren() {
		System.out.println ("PatientRootElement.getChildren");
		// Unlike PatientElements, the list is rebuilt from extensions on each call, and null is
		// returned for nodes without children.
		if (hasChildren ()) {
			System.out.println ("this.children == null");
			List<ITreeElements> listChild = getChildrenByExtension();
			return listChild.toArray (new ITreeElements [listChild.size ()]);
		}

		return null;
	}

	/**
	 * has Children
	 *
	 * @return boolean has children of not
	 */
	@Override
	public boolean hasChildren() {
		// Both a null id and the -1 sentinel mean no children: null marks a new entry and -1 the
		// add entry that opens the search view.
		if (this.professionnal == null ||
				this.professionnal.getId() == null ||
				this.professionnal.getId().intValue() == -1)
			return false;

		return true;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#getText()
	 */
	@Override
	public String getText() {
		String text = "";

		// A null id shows the localized new-professional label; otherwise name and code are joined
		// by " : ", so code 123 gives the name followed by " : 123", and this includes the -1
		// entry.
		if (this.professionnal.getId() == null)
			text = Messages.getString("NOUVEAU_PROFESSIONNEL");
		else
			text = this.professionnal.getName() + " : "+this.professionnal.getCode();

		return text;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#getImage()
	 */
	@Override
	public Image getImage() {
		return ResourceGetter.getImage ("images/stethoscope-icon16.png");
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#getEditorClass()
	 */
	@Override
	public String getEditorClass() {
		String editor = "ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalMultiEditor";

		// Only the -1 entry switches away from the multi-editor; the returned string then names
		// the search view behind a VIEW: prefix instead of an editor class.
		if (this.professionnal.getId() != null &&
				this.professionnal.getId().intValue() == -1)
			// add a new, for doubleclick, launches the search!
			editor = "VIEW:ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchView";

		return editor;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#getEditorInput()
	 */
	@Override
	public IEditorInput getEditorInput() {
		// Input is refused with null unless the user holds EDIT_PROF or the node's professional
		// equals the session's professional; each accepted call replaces the stored editorInput.
		if (!Application.get ().getGlobalInstances().hasRight(XRight.EDIT_PROF) && 
				(professionnal == null || !MiscUtil.areObjectsEquals (PersonUiPlugin.getDefault().getSessionProfessionnal(), professionnal)))
			return null;

		this.editorInput = new EditorInput(this.professionnal);
		return this.editorInput;
	}

	@Override
	public XImageDecorator getDecorators() {
		// A new entry gets a decorator with only the add image set instead of the professional's
		// own decorators.
		if (this.professionnal.getId() == null)
			return new XImageDecorator (null, null, null, "ajouter_decorator.gif");

		return this.professionnal.getDecorators();
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#getProfessionnal()
	 * @return the professionnal
	 */
	public XBaseProfessionnal getProfessionnal() {
		return this.professionnal;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#showContextMenu(org.eclipse.swt.widgets.Control)
	 */
	@Override
	public void showContextMenu(Control control) {
		// Contributed items are added to the control first, and the control's menu is then
		// cleared.
		extendsContextMenuWithContributions(control);
		control.setMenu(null);
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#hashCode()
	 */
	@Override
	public int hashCode() {
		this.professionnal.hashCode ();
		// The hash joins the parent hash, the professional hash (or the hash of a fixed string
		// when null) and the class name; equals compares only the type and this value.
		int professionnalHash = (this.professionnal == null) ? "ProfessionnalNull".hashCode () : this.professionnal.hashCode ();
		return new String (this.getParent ().hashCode () + " " +
				professionnalHash + " " +
				this.getClass ().getName ()).hashCode ();
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;

		if (toCompare instanceof ProfessionnalElements &&
				toCompare.hashCode () == this.hashCode ())
			ret = true;

		return ret;
	}
	
	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
		
	}
	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}

}
