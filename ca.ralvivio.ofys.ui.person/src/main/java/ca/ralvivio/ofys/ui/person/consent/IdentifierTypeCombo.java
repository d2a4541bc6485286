/*
 * Keeps a combo of active identifier types filled from the server and refills every live instance
 * when the server reports a change to that list. Each constructed combo registers itself in the
 * shared instances list. A static listener, registered once when the class loads, queues a refresh
 * on the UI thread that calls fill on each combo and drops disposed ones. fill requests the full
 * list asynchronously; when the reply arrives it replaces the items on the UI thread and keeps the
 * current selection or typed text.
 */
package ca.ralvivio.ofys.ui.person.consent;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient.CompletionComboListener;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XBaseIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class IdentifierTypeCombo extends MyCombo<XBaseIdentifierType> {

  /**
   * Copy-on-write, so the refresh loop iterates a snapshot while dispose listeners remove entries
   * from the list.
   */
  static final List<IdentifierTypeCombo> instances = new CopyOnWriteArrayList<IdentifierTypeCombo>();

  private static final CompletionComboListener listener = new CompletionComboListener() {

    private final Runnable refresh = new Runnable() {
      @Override
      public void run() {
        List<Object> toRemoveList = new ArrayList<Object>();
        for (IdentifierTypeCombo combo : instances) {
          // Null or disposed entries are collected and removed after the loop instead of being
          // filled.
          if ((combo != null) && !combo.getControl().isDisposed()) {
            combo.fill();
          } else {
            toRemoveList.add(combo);
          }
        }

        instances.removeAll(toRemoveList);
      }
    };

    @Override
    public void shouldRefresh(ICompletionComboItem item) {
      // Queued with asyncExec so the refresh runs on the UI thread, the thread SWT requires for
      // widget access; the item argument is ignored and every combo reloads the whole list.
      Display.getDefault().asyncExec(refresh);
    }
  };

  private static final int STANDARD_TEXT_LIMIT = 100;

  static {
    CompletionComboAccessorClient.addListener(XBaseIdentifierType.type, listener);
  }

  public IdentifierTypeCombo(Composite parent, int style, FormToolkit toolkit) {
    super(parent, style, toolkit);

    setAutoComplete(true);
    setLabelProvider(new ProviderAR<XBaseIdentifierType, String>() {

      @Override
      public String get(XBaseIdentifierType country) {
        return ((country != null) && (country.getName() != null)) ? country.getName() : "";
      }
    });

    setDisplayPredicate(new PredicateA<XBaseIdentifierType>() {

      @Override
      public boolean evaluate(XBaseIdentifierType c) {
        // Only active identifier types are shown; null entries are hidden.
        if ((c != null) && c.isActive())
          return true;

        return false;
      }
    });

    setTextLimit(STANDARD_TEXT_LIMIT);

    fill();
    // Registration makes this combo part of every later server-driven refresh; the dispose
    // listener below undoes it.
    instances.add(this);
    addDisposeListener(new DisposeListener() {

      @Override
      public void widgetDisposed(DisposeEvent e) {
        instances.remove(IdentifierTypeCombo.this);
      }

    });

  }

  protected void fill() {
    // Text and selection are captured now, before the request, so they can be restored once the
    // asynchronous reply replaces the items.
    final String text = getText();
    final XBaseIdentifierType selection = getSelection();
    JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) {

      @Override
      public void responseReceived(final ReturnObject response) {
        // syncExec runs the update on the UI thread and blocks the callback until it has finished.
        Display.getDefault().syncExec(new Runnable() {
          @Override
          public void run() {
            // The combo may have been disposed while the request was pending.
            if (getControl().isDisposed())
              return;

            // The NoNotify variants rebuild the list without firing selection events for this
            // reload.
            removeAllNoNotify();
            setItems((List<XBaseIdentifierType>) response.getObj());
            // A previous selection takes priority; when nothing was selected, the text the user
            // had typed is put back.
            if (selection != null)
              selectNoNotify(selection);
            else
              setTextNoNotify(text);

          }
        });
      }

    };
    try {
      CompletionComboAccessorClient.getInstance().findAllAsync(Application.get().getGlobalInstances().getSession(),
          callback, XBaseIdentifierType.type);
    } catch (CannotConnectToServerException ex) {
      MessageUtil.cannotConnectToServerExceptionMsg();
      // On either failure the callback is killed, unless it has already been killed.
      if ((callback != null) && !callback.killed())
        callback.kill();
    } catch (final Exception ex) {
      Log.severe(ex);
      if ((callback != null) && !callback.killed())
        callback.kill();
    }
  }

  @Override
  public void select(XBaseIdentifierType item) {
    // An item not yet among the combo's items is added first so that selecting it succeeds, for
    // instance when select is called before the asynchronous fill has delivered the list.
    if (contains(item)) {
      super.select(item);
    } else {
      add(item);
      super.select(item);
    }
  }
}
