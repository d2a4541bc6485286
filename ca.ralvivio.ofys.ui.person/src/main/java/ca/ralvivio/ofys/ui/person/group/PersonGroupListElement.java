/*
 * Tree node that lists person groups. When a session exists, getChildren returns the extension
 * children, then the create-group entry, then one PersonGroupElement per group in stream order.
 * Without a session it returns an empty array. The constructor registers a notification listener
 * that asks DossierPlugin to refresh this node on the SWT thread when a person group is updated or
 * a refresh is forced.
 */
package ca.ralvivio.ofys.ui.person.group;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;

public class PersonGroupListElement extends AbstractTreeElement {
	private static final Logger logger = Logger.getLogger(PersonGroupListElement.class.getName());
	/**
	 * Only updates whose object is an XPersonGroup cause a refresh, and other notifications are
	 * ignored. Refresh errors are logged as SEVERE and swallowed, so they don't propagate back
	 * into the notification system.
	 */
	private final IConsumerListener consumerListener = new IConsumerListener() {
		@Override
		public void handle(DataObjectUpdatedNotification notification) {
			try {
				if (notification != null && notification.getObject() instanceof XPersonGroup) {
					DossierPlugin.getDefault().refreshTreeInSwtThread(PersonGroupListElement.this);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error in PersonGroupListElement.handle", e);
				// Nothing to do here, it should work, but if it doesn't then go on
			}
		}
		@Override
		public void handleOther(Notification notification) {
			// nothing here
		}
		@Override
		public void forceRefresh() {
			try {
				DossierPlugin.getDefault().refreshTreeInSwtThread(PersonGroupListElement.this);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error in PersonGroupListElement.forceRefresh", e);
				// Nothing to do here, it should work, but if it doesn't then go on
			}
		}
	};

	public PersonGroupListElement(ITreeElements parent) {
		super(parent);
		// Registration happens per instance, so every node created adds its own listener.
		Application.get().getGlobalInstances().getNotificationSystem().addListener(consumerListener);
	}

	@Override
	public Object[] getChildren() {
		List<ITreeElements> lstChilds = new ArrayList<>();
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			lstChilds.addAll(getChildrenByExtension());
			lstChilds.add(new NewPersonGroupElement(this));
			// Uses getAllPersonGroups, whereas PersonGroupComboForSelection uses
			// getActivePersonGroups. forEachOrdered keeps the stream's order in the tree.
			Application.get().getPersonPluginController().getAllPersonGroups()
				.forEachOrdered(group->lstChilds.add(new PersonGroupElement(this, group)));
		}
		ITreeElements[] child = new ITreeElements[lstChilds.size()];
		for(int i = 0; i < child.length; i++)
			child[i] = lstChilds.get(i);
		return child;

	}

	@Override
	public boolean hasChildren() {
		// This returns true without looking at the session, so the node can be expanded even when
		// getChildren would return an empty array.
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("GROUPE_DE_PERSONNES");
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/persons-icon16.png");
	}
}
