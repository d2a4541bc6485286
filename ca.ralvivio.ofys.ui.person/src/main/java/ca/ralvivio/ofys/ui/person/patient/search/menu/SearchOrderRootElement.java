/*
 * Tree node listing saved search orders, loaded lazily from the server. The first getChildren call
 * starts an asynchronous fetch and shows a placeholder. The callback, or the failure path, builds
 * the child array through fillChildren and asks the views to refresh, after which getChildren
 * returns the cached array.
 */
package ca.ralvivio.ofys.ui.person.patient.search.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CommonAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchOrder;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;

public class SearchOrderRootElement extends AbstractTreeElement {
    private static final Logger logger =
        Logger.getLogger("ca.ralvivio.ofys.ui.person.patient.search.menu.SearchOrderRootElement");

    /**
     * Stays null until the first fetch completes or fails. Afterwards it is never reset here, so
     * the list is fetched once per instance.
     */
    private ITreeElements[] children;

    public SearchOrderRootElement(ITreeElements parent) {
        super(parent);
    }
    
    public String getText() {
        return Messages.getString("LISTE_DES_DEMANDES");
    }

    /**
     * While loading, the user sees the new-order entry plus a LoadingElement. This placeholder is
     * returned even when find has already set children through its failure path.
     */
    public Object[] getChildren() {
        if(children == null) {
            find();
            return new ITreeElements[] { new NewSearchOrderElement(this), new LoadingElement(this) };
        } else
            return children;
    }

    /**
     * The callback casts the response object to a list of XSearchOrder and passes it to
     * fillChildren. On either kind of exception the callback is killed and fillChildren(null)
     * leaves an empty list, so the node is not stuck on the loading placeholder.
     */
    private void find() {
        JobCallback callback = new JobCallback() {
            @SuppressWarnings("unchecked")
            public void responseReceived(ReturnObject response) {
                fillChildren((List<XSearchOrder>)response.getObj());
            }
        };

        try {
            CommonAccessorClient.getInstance().findSearchOrder(Application.get().getGlobalInstances().getSession(),
                callback);
        } catch(CannotConnectToServerException e) {
            MessageUtil.cannotConnectToServerExceptionMsg();
            if(callback != null && !callback.killed())
                callback.kill();
            fillChildren(null);
        } catch(Exception e) {
            logger.log(Level.SEVERE, "", e);
            callback.kill();
            fillChildren(null);
        }
    }

    /**
     * Builds the new-order entry followed by three literal-labelled groups: done, not done and
     * all. For example, three orders with two done give New, Exécutés (2), Non Exécutés (1), Tous
     * (3). A null list gives no children at all, not even the new-order entry.
     */
    private void fillChildren(List<XSearchOrder> list) {
        if(list != null) {
            List<ITreeElements> listChild = new ArrayList<ITreeElements>(list.size());
            listChild.add(new NewSearchOrderElement(this));

            List<AbstractTreeElement> listDone = new ArrayList<AbstractTreeElement>();
            List<AbstractTreeElement> listNotDone = new ArrayList<AbstractTreeElement>();
            List<AbstractTreeElement> listAll = new ArrayList<AbstractTreeElement>();

            for(XSearchOrder e: list) {
                // Only Boolean.TRUE counts as done. A null or false flag puts the order in the
                // not-done group.
                if(Boolean.TRUE.equals(e.getIsDone())) {
                    listDone.add(new SearchOrderElement(this, e));
                } else {
                    listNotDone.add(new SearchOrderElement(this, e));
                }
                // Every order also gets a second, separate SearchOrderElement instance in the
                // "all" group, so each order appears in two groups.
                listAll.add(new SearchOrderElement(this, e));
            }
            listChild.add(new AbstractTreeElement(this, "Exécutés", "images/search-icon16.png", listDone));
            listChild.add(new AbstractTreeElement(this, "Non Exécutés", "images/search-icon16.png", listNotDone));
            listChild.add(new AbstractTreeElement(this, "Tous", "images/search-icon16.png", listAll));

            children = listChild.toArray(new ITreeElements[listChild.size()]);
        } else {
            children = new ITreeElements[0];
        }
        
        // Refreshing makes the viewer query getChildren again, which now returns the filled array.
        IntroPlugin.getDefault().refreshViews(this);
    }

    /**
     * Always true, so the node can be expanded before anything is loaded, and expanding it is what
     * triggers the fetch.
     */
    public boolean hasChildren() {
        return true;
    }

    public Image getImage() {
        return ResourceGetter.getImage("images/search-icon16.png");
    }
}
