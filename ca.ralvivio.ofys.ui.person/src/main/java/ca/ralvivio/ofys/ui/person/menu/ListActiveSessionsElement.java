/*
 * A tree node that loads active sessions from the server on demand. The first getChildren call
 * shows a loading placeholder and starts an asynchronous request. The response replaces the
 * placeholder with sorted ActiveSessionElement nodes, and the views are refreshed. childs is the
 * editable list and children is the array the tree reads; the array is rebuilt from the list after
 * every change.
 */
package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.LoginAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.middle.dataobjects.XActiveSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;

public class ListActiveSessionsElement extends AbstractTreeElement {
    
    private static final Logger logger = Logger.getLogger(ListActiveSessionsElement.class.getName());
    
    /**
     * Stays null until fillChildren runs, so removeFromChildren assumes loading has already
     * finished.
     */
    private List<ITreeElements> childs;
    private ITreeElements[] children;
    
    public ListActiveSessionsElement(ITreeElements parent) {
        super(parent);
    }

    public Object[] getChildren() {
        // A null array means nothing has been loaded yet. Nothing in this class sets it back to
        // null, so the request is sent only once.
        if (this.children == null) {
            this.children = new ITreeElements[] { new LoadingElement(this) };
            this.find();
        }
        return this.children;
    }

    private void find() {
        Callback callback = new Callback(DefaultStatusHandler.getInstance()) {
            public void responseReceived(ReturnObject response) {
                // The response payload is cast unchecked to a list of sessions.
                fillChildren((List<XActiveSession>) response.getObj());
            }
        };
        try {
            LoginAccessorClient.getInstance().findActiveSessions(Application.get().getGlobalInstances().getSession(), callback);
        } catch (CannotConnectToServerException ex) {
            logger.log(Level.INFO, "Failed to find active sessions", ex);
            // On failure the callback is killed if it is still alive, then an empty list replaces
            // the loading placeholder.
            if (callback != null && !callback.killed()) callback.kill();
            this.fillChildren(null);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to find active sessions", ex);
            if (callback != null && !callback.killed()) callback.kill();
            this.fillChildren(null);
        }
    }

    protected void fillChildren(List<XActiveSession> activesSessions) {
        // A null list, from a failed request, becomes empty, so the node shows no children instead
        // of the placeholder.
        if (activesSessions == null) {
            activesSessions = new ArrayList<XActiveSession>();
        }
        this.childs = new ArrayList<ITreeElements>();
        // Sorts the given list in place by each user's person name, text or empty string, looking
        // up both users on every comparison. For example, sessions of users resolving to
        // "Bertrand" and "Alice" end up as Alice, then Bertrand.
        Collections.sort(activesSessions, new Comparator<XActiveSession>() {

            @Override
            public int compare(XActiveSession o1, XActiveSession o2) {
                XBaseUser user1 = PersonUiPlugin.getDefault().getUser(o1.userId);
                XBaseUser user2 = PersonUiPlugin.getDefault().getUser(o2.userId);
                return StringUtils.compareAscii(user1.getPersonNameOrTextOrEmpty(), user2.getPersonNameOrTextOrEmpty());
            }
            
        });
        for (XActiveSession session : activesSessions) {
            this.childs.add(new ActiveSessionElement(this, session));
        }
        this.children = this.childs.toArray(new ITreeElements[this.childs.size()]);
        // Refreshes the views so the tree redraws this node with its new children.
        IntroPlugin.getDefault().refreshViews(this);
    }
    
    protected void removeFromChildren(ActiveSessionElement element) {
        // Removal relies on ActiveSessionElement.equals, which compares hash values.
        this.childs.remove(element);
        this.children = this.childs.toArray(new ITreeElements[this.childs.size()]);
        IntroPlugin.getDefault().refreshViews(this);
    }

    public boolean hasChildren() {
        // Always true, so the tree shows an expander before the sessions have loaded.
        return true;
    }

    public String getText() {
        return "Liste des sessions actives";
    }

    public Image getImage() {
        return ResourceGetter.getImage("images/person_lock.gif");
    }
}
