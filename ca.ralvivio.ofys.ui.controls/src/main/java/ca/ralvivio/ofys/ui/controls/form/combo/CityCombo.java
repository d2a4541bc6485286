/*
 * An auto-completing combo of XCity items loaded asynchronously from CompletionComboAccessorClient
 * under the key "city", sorted by name and shown by name. The caller chooses the style, and typed
 * text is limited to 100 characters. Every live combo is kept in a static instances list, leaving
 * it when disposed. One static listener, registered when the class loads, queues a UI-thread
 * refresh on each change notice; it refills every live combo and drops disposed ones. A refill
 * keeps the current selection, or else the typed text.
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CityCombo extends MyCombo<XCity> {
    /**
     * Copy-on-write, so the refresh loop can iterate while dispose listeners remove combos.
     */
    static final List<CityCombo> instances = new CopyOnWriteArrayList<CityCombo>();
    private static final CompletionComboAccessorClient.CompletionComboListener listener = new CompletionComboAccessorClient.CompletionComboListener() {
        private final Runnable refresh = new Runnable() {

            @Override
            public void run() {
                List<Object> toRemoveList = new ArrayList<Object>();
                System.out.println("run");
                for (CityCombo combo: instances) {
                    if (combo == null || combo.getControl().isDisposed()) {
                        toRemoveList.add(combo);
                    } else {
                        combo.fill();
                    }
                }
                instances.removeAll(toRemoveList);
            }
        };

        @Override
        public void shouldRefresh(ICompletionComboItem item) {
            // Any change notice refreshes all instances; the item itself is not examined.
            Display.getDefault().asyncExec(refresh);
        }
    };

    static {
        CompletionComboAccessorClient.addListener("city", listener);
    }

    /**
     * Maximum number of characters accepted in the combo's text.
     */
    private static final int STANDARD_TEXT_LIMIT = 100;

    public CityCombo(Composite parent, int style, FormToolkit toolKit) {
        super(parent, style, toolKit);

        setAutoComplete(true);
        setLabelProvider(new ProviderAR<XCity, String>() {

            @Override
            public String get(XCity city) {
                return city == null || city.getName() == null? "": city.getName();
            }
        });
        // Accepts null and cities whose isDeleted is exactly 0; a city with a null or nonzero
        // isDeleted fails the predicate.
        setDisplayPredicate(new PredicateA<XCity>() {
            @Override
            public boolean evaluate(XCity c) {
                return c == null || (c.getIsDeleted() != null && c.getIsDeleted().intValue() == 0);
            }
        });
        setTextLimit(STANDARD_TEXT_LIMIT);

        fill();
        instances.add(this);
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                instances.remove(CityCombo.this);
            }
        });
    }

    protected void fill() {
        // Captured before the request so the user's state survives the replacement of the items.
        final String text = getText();
        final XCity selection = getSelection();

        JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) {

            @Override
            public void responseReceived(final ReturnObject response) {
                // syncExec keeps the callback thread waiting until the UI update is done.
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        // Skips the update when the combo was disposed while the request was
                        // pending.
                        if (!getControl().isDisposed()) {
                            removeAllNoNotify();
                            List<XCity> cities = (List<XCity>) response.getObj();
                            // Sorts the response list in place: null cities first, then cities
                            // with null names, then names trimmed and compared ignoring case, so "
                            // laval" comes before "Montréal".
                            Collections.sort(cities, new Comparator<XCity>() {
                                public int compare(XCity ca, XCity cb) {
                                    if (ca == null && cb == null) {
                                        return 0;
                                    }
                                    if (ca == null) {
                                        return -1;
                                    }
                                    if (cb == null) {
                                        return 1;
                                    }
                                    if (ca.getName() == null && cb.getName() == null) {
                                        return 0;
                                    }
                                    if (ca.getName() == null) {
                                        return -1;
                                    }
                                    if (cb.getName() == null) {
                                        return 1;
                                    }
                                    return ca.getName().trim().compareToIgnoreCase(cb.getName().trim());
                                }
                            });
                            setItems(cities);
                            // A prior selection is restored in preference to the typed text.
                            if (selection != null) {
                                selectNoNotify(selection);
                            } else {
                                setTextNoNotify(text);
                            }
                        }
                    }
                });
            }
        };

        try {
            CompletionComboAccessorClient.getInstance().findAllAsync(Application.get().getGlobalInstances().getSession(), callback, "city");

        } catch (CannotConnectToServerException e) {
            MessageUtil.cannotConnectToServerExceptionMsg();
            if (callback != null && !callback.killed()) {
                callback.kill();
            }
        } catch (Exception e) {
            Log.severe(e);
            if (callback != null && !callback.killed()) {
                callback.kill();
            }
        }
    }

    /**
     * Null selects the default selection if one is set, else clears the selection. The recursive
     * call gets a non-null item, so it goes to one of the other branches. An item not in the list
     * is added before it is selected.
     */
    @Override
    public void select(XCity item) {
        if (item == null) {
            if (getDefaultSelection() != null) {
                select(getDefaultSelection());
            } else {
                selectNone();
            }
        } else if (contains(item)) {
            super.select(item);
        } else {
            add(item);
            super.select(item);
        }
    }
}
