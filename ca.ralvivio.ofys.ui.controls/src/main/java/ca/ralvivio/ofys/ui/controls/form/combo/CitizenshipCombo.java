/*
 * A read-only, auto-completing combo of XCitizenship items fetched asynchronously from
 * CompletionComboAccessorClient under the key "citizenship". Each constructed combo joins a static
 * instances list and leaves it when disposed. One static listener, registered when the class is
 * first loaded, reacts to any change notice by queueing a UI-thread refresh. That refresh reloads
 * every live combo and prunes disposed ones. Each reload keeps the user's current selection, or
 * the typed text if nothing is selected.
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCitizenship;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CitizenshipCombo extends MyCombo<XCitizenship> {
    /**
     * A copy-on-write list lets the refresh loop iterate while dispose listeners remove entries
     * from it.
     */
    static final List<CitizenshipCombo> instances = new CopyOnWriteArrayList<CitizenshipCombo>();
    private static final CompletionComboAccessorClient.CompletionComboListener listener = new CompletionComboAccessorClient.CompletionComboListener() {
        private final Runnable refresh = new Runnable() {

            @Override
            public void run() {
                List<Object> toRemoveList = new ArrayList<Object>();
                for (CitizenshipCombo combo: instances) {
                    // Disposed combos are collected and removed after the loop instead of being
                    // refilled.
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
            // The changed item is ignored: every instance fetches the whole list again, on the UI
            // thread.
            Display.getDefault().asyncExec(refresh);
        }
    };

    static {
        // A static block runs once per class load, so all combos share this one listener.
        CompletionComboAccessorClient.addListener("citizenship", listener);
    }

    public CitizenshipCombo(Composite parent, FormToolkit toolKit) {
        super(parent, SWT.READ_ONLY, toolKit);

        setAutoComplete(true);
        setLabelProvider(new ProviderAR<XCitizenship, String>() {

            @Override
            public String get(XCitizenship citizenship) {
                return citizenship == null? "": citizenship.getText();
            }
        });
        fill();

        instances.add(this);
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                instances.remove(CitizenshipCombo.this);
            }
        });
    }

    protected void fill() {
        // The text and selection are captured before the request so they can be restored once the
        // items are replaced.
        final String text = getText();
        final XCitizenship selection = getSelection();

        JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) {

            @Override
            public void responseReceived(final ReturnObject response) {
                // syncExec holds the callback's thread until the items are set on the UI thread.
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        // The combo may be disposed while the request is pending, so its widgets
                        // are left alone then.
                        if (!getControl().isDisposed()) {
                            removeAllNoNotify();
                            setItems((List<XCitizenship>) response.getObj());
                            // A prior selection wins over typed text; the text is restored only
                            // when nothing was selected.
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
            CompletionComboAccessorClient.getInstance().findAllAsync(Application.get().getGlobalInstances().getSession(), callback, "citizenship");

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
     * An item missing from the loaded list is added first, so selecting a value the server did not
     * return still shows it.
     */
    @Override
    public void select(XCitizenship item) {
        if (contains(item)) {
            super.select(item);
        } else {
            add(item);
            super.select(item);
        }
    }
}
