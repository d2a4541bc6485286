/*
 * Tree node listing stored search results, loaded lazily from the server. The first getChildren
 * call starts an asynchronous fetch and shows only a LoadingElement. fillChildren turns the
 * response, or a failure, into a flat array of SearchResultElement nodes and refreshes the views
 * so the cached array replaces the placeholder.
 */
package ca.ralvivio.ofys.ui.person.patient.search.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CommonAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchResult;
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

public class SearchResultRootElement extends AbstractTreeElement {
    private static final Logger logger =
        Logger.getLogger("ca.ralvivio.ofys.ui.person.patient.search.menu.SearchResultRootElement");

    /**
     * Null until the first fetch finishes or fails. It is not reset here, so results are fetched
     * once per instance.
     */
    private ITreeElements[] children;

    public SearchResultRootElement(ITreeElements parent) {
        super(parent);
    }

    public String getText() {
        return Messages.getString("LISTE_DES_RESULTATS");
    }

    public Image getImage() {
        return ResourceGetter.getImage("images/search-icon16.png");
    }

    /**
     * The placeholder is returned even if a failure in find has already filled children.
     */
    public Object[] getChildren() {
        if(children == null) {
            find();
            return new ITreeElements[] { new LoadingElement(this) };
        } else
            return children;
    }

    /**
     * The callback casts the response object to a list of XSearchResult. On any exception the
     * callback is killed and the node ends with an empty child list instead of staying on the
     * placeholder.
     */
    private void find() {
        JobCallback callback = new JobCallback() {
            @SuppressWarnings("unchecked")
            public void responseReceived(ReturnObject response) {
                fillChildren((List<XSearchResult>)response.getObj());
            }
        };

        try {
            CommonAccessorClient.getInstance().findSearchResult(Application.get().getGlobalInstances().getSession(),
                callback);
        } catch(CannotConnectToServerException e) {
            // A connection failure shows the standard message. Other exceptions are only logged.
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
     * One SearchResultElement per result, in the order the server returned them. A null list
     * yields an empty array.
     */
    private void fillChildren(List<XSearchResult> list) {
        if(list != null) {
            List<ITreeElements> listChild = new ArrayList<ITreeElements>(list.size());
            for(XSearchResult e: list) {
                listChild.add(new SearchResultElement(this, e));
            }

            children = listChild.toArray(new ITreeElements[listChild.size()]);
        } else {
            children = new ITreeElements[0];
        }
        
        // Prompts the viewer to ask for children again, now returning the filled array.
        IntroPlugin.getDefault().refreshViews(this);
    }

    /**
     * Always true, so the node can be expanded before loading, and expanding it starts the fetch.
     */
    public boolean hasChildren() {
        return true;
    }
}
