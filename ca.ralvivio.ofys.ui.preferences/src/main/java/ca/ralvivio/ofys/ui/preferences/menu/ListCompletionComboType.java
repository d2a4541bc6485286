/*
 * Tree node that lists completion-combo types fetched asynchronously from the server. A
 * getChildren call with nothing cached starts a request and returns a single loading placeholder.
 * When the callback arrives, reponseGetCompletionComboTypes stores the filtered children and
 * refreshes the views, and from then on getChildren returns that cache. Failures return an empty
 * array and leave the cache unset, so a later call asks again.
 */
package ca.ralvivio.ofys.ui.preferences.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionComboType;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListCompletionComboType implements ITreeElements {
	private ITreeElements parent;
	/**
	 * Cached child nodes; null means no response has been stored yet.
	 */
	private ITreeElements[] children;

	public ListCompletionComboType(ITreeElements parent) {
		super();
		this.parent = parent;
	}

	@Override
	public Object[] getChildren() {
		// Once set, the cache is returned from here on; nothing in this class clears it.
		if (this.children != null) {
			return this.children;
		}

		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			final JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()) {
				@Override
				public void responseReceived(ReturnObject response) {
					reponseGetCompletionComboTypes(response);
				}
			};

			try {
				CompletionComboAccessorClient.getInstance().getCompletionComboTypes(session, callback);
				// The placeholder is returned at once; until the response arrives, each call
				// through here starts another request.
				return new ITreeElements[] { new LoadingElement(this) };
			}
			catch (CannotConnectToServerException e) {
				MessageUtil.cannotConnectToServerExceptionMsg();
				// The callback is killed unless it already is, then control falls through to the
				// empty array.
				if ((callback != null) && (!callback.killed())) {
					callback.kill();
				}
			}
			catch (Exception e) {
				Log.severe(e);
				if ((callback != null) && (!callback.killed())) {
					callback.kill();
				}
			}
		}
		return new ITreeElements[0];
	}

	@SuppressWarnings("unchecked")
	protected void reponseGetCompletionComboTypes(ReturnObject response) {
		// A missing response or payload yields an empty cache rather than null, which ends the
		// loading state.
		if ((response == null) || (response.getObj() == null)) {
			this.children = new ITreeElements[0];
		}
		else {
			// The payload is taken to be a list of types; any other type fails with
			// ClassCastException here.
			List<XCompletionComboType> list = (List<XCompletionComboType>) response.getObj();

			List<ITreeElements> elements = new ArrayList<ITreeElements>(list.size());
			for (int i = 0; i < list.size(); i++) {
				XCompletionComboType type = list.get(i);
				// Null entries and types not flagged for preferences are dropped; for example,
				// three types with one hidden give two child nodes.
				if ((type != null) && (type.isShowInPreferences())) {
					elements.add(new CompletionComboTypeElements(this, type));
				}
			}
			this.children = elements.toArray(new ITreeElements[elements.size()]);
		}
		// The views are refreshed for this node after the cache is set, in both branches.
		IntroPlugin.getDefault().refreshViews(this);
	}

	@Override
	public Object getParent() {
		return this.parent;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("LISTECOMPLETIONCOMBO");
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/assistant.gif");
	}

	@Override
	public String getEditorClass() {
		return null;
	}

	@Override
	public IEditorInput getEditorInput() {
		return null;
	}

	@Override
	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
	}

	public void setParent(ITreeElements parent) {
		this.parent = parent;
	}

	@Override
	public void showContextMenu(Control control) {
	}

	@Override
	public int hashCode() {
		// The hash uses only the parent and the class name, so two instances under the same parent
		// are equal whatever their caches hold.
		return (new String(parent.hashCode() + " " + this.getClass().getName())).hashCode();
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		if ((toCompare instanceof ListCompletionComboType) && (toCompare.hashCode() == this.hashCode()))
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
