/*
 * Base class for tree nodes whose content arrives asynchronously through callbacks. The first
 * getChildren call starts loadListAsync and returns the current children array at once. The
 * ICallback from getCallback later passes the result, or null on an error, to loadResponse, which
 * sends it to the subclass handler by key and asks the plugin to refresh this node in the SWT
 * thread. Two flags make sure a list load starts only once until its response arrives.
 */
package ca.ralvivio.ofys.ui.menu.treeelements;

import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.JustLogStatusHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class CallbackElement extends AbstractTreeElement {

    /**
     * Keys that tell loadResponse whether a response is a child count or a child list.
     */
    protected static final int COUNT_CALL = 0;
    protected static final int LIST_CALL = 1;

    /**
     * Working list of children; setChilds keeps it and the inherited children array in step.
     */
    private List<ITreeElements> childs = new ArrayList<ITreeElements>();

    /**
     * Loading is set when a list request starts, and loaded is set once its response has been
     * handled. Together they block repeated requests.
     */
    private boolean isChildrenLoading;

    private boolean isChildrenLoaded;

    public CallbackElement() {
    }

    public CallbackElement(final ITreeElements parent, final String text, final String imageName, final List<? extends AbstractTreeElement> listChilds) {
        super(parent, text, imageName, (List) listChilds);
    }

    public CallbackElement(final ITreeElements parent) {
        super(parent);
    }

    public abstract void initAsLoading();

    /**
     * Returns the children array unchanged, even while loading; the refresh after the response
     * shows the loaded children.
     */
    @Override
    public Object[] getChildren() {
        if (notLoaded()) {
            isChildrenLoading = true;
            loadListAsync();
        }
        return children;
    }

    private boolean notLoaded() {
        if (!isChildrenLoaded && !isChildrenLoading) {
            return true;
        }
        return false;
    }

    public abstract void loadListAsync();

    public abstract void loadCountAsync();

    /**
     * Any key, including an unknown one, still triggers a tree refresh of this node.
     */
    public final void loadResponse(final int key, final Object response) {
        if (key == COUNT_CALL) {
            loadCountResponse(response);
        } else if (key == LIST_CALL) {
            // The flags are updated in finally, so a failing handler still marks the list as
            // loaded and no new request is started.
            try {
                loadListResponse(response);
            } finally {
                isChildrenLoaded = true;
                isChildrenLoading = false;
            }
        }
        DossierPlugin.getDefault().refreshTreeInSwtThread(this);
    }

    public abstract void loadCountResponse(Object response);

    public abstract void loadListResponse(Object response);

    public void removeLoadingElements(final List<ITreeElements> list) {
        removeElementByClass(list, LoadingElement.class);
    }

    /**
     * Matches subclasses too, so passing LoadingElement.class removes every placeholder in the
     * list.
     */
    public void removeElementByClass(final List<ITreeElements> list, final Class<?> c) {
        if (list != null && list.size() > 0) {
            final Iterator<ITreeElements> iterator = list.iterator();
            while (iterator.hasNext()) {
                final ITreeElements e = iterator.next();
                if (c.isAssignableFrom(e.getClass())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns the first element whose class is c or a subclass of it, or null for a null or empty
     * list or when nothing matches.
     */
    public <T extends ITreeElements>T getByClass(final List<ITreeElements> list, final Class<T> c) {
        if (list != null && list.size() > 0) {
            for (final Iterator<ITreeElements> iterator = list.iterator(); iterator.hasNext();) {
                final ITreeElements e = iterator.next();
                if (c.isAssignableFrom(e.getClass())) {
                    return (T) e;
                }
            }
        }
        return null;
    }

    /**
     * An element that matches several of the given classes is added once for each match. A null or
     * empty list gives an immutable empty list.
     */
    public List<ITreeElements> findByClass(final List<ITreeElements> list, final Class<?>... classes) {
        if (list != null && list.size() > 0) {
            final List<ITreeElements> list2 = new ArrayList<ITreeElements>(classes.length);
            for (final ITreeElements e : list) {
                for (final Class<?> c : classes) {
                    if (c.isAssignableFrom(e.getClass())) {
                        list2.add(e);
                    }
                }
            }
            return list2;
        }
        return Collections.emptyList();
    }

    protected String getLoadingTextFlag() {
        return new StringBuilder(" (").append(Messages.getString("CHARGEMENT")).append(")").toString();
    }

    /**
     * Passes one response on to each direct child that is itself a CallbackElement, and each such
     * child refreshes itself.
     */
    public void forwardResponseToChildren(final int key, final Object response) {
        for (final ITreeElements e : childs) {
            if (e instanceof CallbackElement) {
                ((CallbackElement) e).loadResponse(key, response);
            }
        }
    }

    /**
     * Null responses, null payloads and exceptions all reach loadResponse as null, so subclass
     * handlers must accept null.
     */
    public ICallback getCallback(final int key) {
        return new Callback(new JustLogStatusHandler()) {

            @Override
            public void responseReceived(final ReturnObject response) {
                if (response == null || response.getObj() == null) {
                    loadResponse(key, null);
                } else {
                    loadResponse(key, response.getObj());
                }
            }


            @Override
            public void exception(final Exception e) {
                loadResponse(key, null);
            }
        };
    }

    /**
     * Also rebuilds the array that getChildren returns, so later reads show the new list.
     */
    protected void setChilds(final List<ITreeElements> list) {
        childs = list;
        children = childs.toArray(new ITreeElements[childs.size()]);
    }

    protected List<ITreeElements> getChilds() {
        return childs;
    }

    public boolean isChildrenLoaded() {
        return isChildrenLoaded;
    }

    public void setChildrenLoaded(final boolean isChildrenLoaded) {
        this.isChildrenLoaded = isChildrenLoaded;
    }

}
