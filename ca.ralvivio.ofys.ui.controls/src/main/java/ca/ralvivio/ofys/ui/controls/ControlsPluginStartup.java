/*
 * On workbench startup, finds the active workbench window (or the first window if none is active)
 * on the UI thread and registers a part listener on it. Every part event calls refresh() and then
 * moves one shared dirty-state listener onto the event's part, so refresh() also runs when that
 * part's dirty flag changes. The anonymous listener's activePart field records which part
 * currently carries the dirty listener.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;

public class ControlsPluginStartup implements IStartup {

  @Override
  public void earlyStartup() {
    final ControlsPlugin plugin = ControlsPlugin.getDefault();
    final IWorkbench workbench = plugin.getWorkbench();
    // A one-element array lets the anonymous Runnable assign the window, since captured locals
    // must be final.
    final IWorkbenchWindow[] activeWorkbenchWindow = new IWorkbenchWindow[1];
    Display.getDefault().syncExec(new Runnable() {
      @Override
      public void run() {
        activeWorkbenchWindow[0] = workbench.getActiveWorkbenchWindow();
        if (activeWorkbenchWindow[0] == null) {
          // Assumes at least one window exists; an empty array would throw
          // ArrayIndexOutOfBoundsException here.
          activeWorkbenchWindow[0] = workbench.getWorkbenchWindows()[0];
        }
      }
    });

    IPropertyListener dirtyListener = new IPropertyListener() {
      @Override
      public void propertyChanged(Object source, int propId) {
        // Other property ids are ignored; only dirty-state changes trigger refresh.
        if (propId == IWorkbenchPartConstants.PROP_DIRTY) {
          refresh();
        }
      }
    };

    activeWorkbenchWindow[0].getPartService().addPartListener(new PartAdapter2() {
      // The part holding dirtyListener; null until the first part event.
      IWorkbenchPartReference activePart = null;
      @Override
      public void partActivated(IWorkbenchPartReference partRef) {
        // Every callback follows this pattern, so after partDeactivated or partClosed the listener
        // sits on that event's part, not on a newly active one.
        refresh();
        updateActivePartDirtyListener(partRef);
      }
      @Override
      public void partBroughtToTop(IWorkbenchPartReference partRef) {
        refresh();
        updateActivePartDirtyListener(partRef);
      }
      @Override
      public void partClosed(IWorkbenchPartReference partRef) {
        refresh();
        updateActivePartDirtyListener(partRef);
      }
      @Override
      public void partDeactivated(IWorkbenchPartReference partRef) {
        refresh();
        updateActivePartDirtyListener(partRef);
      }
      @Override
      public void partHidden(IWorkbenchPartReference partRef) {
        refresh();
        updateActivePartDirtyListener(partRef);
      }
      @Override
      public void partInputChanged(IWorkbenchPartReference partRef) {
        refresh();
        updateActivePartDirtyListener(partRef);
      }
      @Override
      public void partOpened(IWorkbenchPartReference partRef) {
        refresh();
        updateActivePartDirtyListener(partRef);
      }
      @Override
      public void partVisible(IWorkbenchPartReference partRef) {
        refresh();
        updateActivePartDirtyListener(partRef);
      }

      // Keeps at most one registration, so earlier parts stop triggering refresh; the same
      // reference twice is removed and re-added.
      private void updateActivePartDirtyListener(IWorkbenchPartReference partRef) {
        if (this.activePart != null) {
          this.activePart.removePropertyListener(dirtyListener);
        }
        if (partRef != null) {
          partRef.addPropertyListener(dirtyListener);
        }
        this.activePart = partRef;
      }

    });
  }

  /**
   * Empty hook run for every part event and dirty change; subclasses override it.
   */
  protected void refresh() {
  }

}
