/*
 * Watches workbench windows and parts so that a dirty-state change in a part implementing the
 * save, delete, cancel or print interface triggers a re-evaluation of expressions that use
 * "activePart". The constructor registers as a window listener, then as a part listener on the
 * window active at that moment. Every window opened or activated afterwards gets the part listener
 * too. Tracked parts get this object as a property listener when opened or activated, and lose it
 * when closed; propertyChanged is the only caller of update.
 */
package ca.ralvivio.ofys.ui.controls.handlers;

import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.IDeleteablePart;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;

class EditorStateEditionTracker implements IPartListener, IWindowListener, IPropertyListener {

    private final IWorkbench workbench;

    /**
     * getActiveWorkbenchWindow may return null here, for example off the UI thread or before any
     * window exists; register ignores null, and windowOpened and windowActivated register later
     * windows.
     */
    public EditorStateEditionTracker() {
        this.workbench = PlatformUI.getWorkbench();
        workbench.addWindowListener(this);
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        register(window);
    }

    /**
     * Requests a re-evaluation of every expression depending on the "activePart" variable, which
     * recomputes the enablement of handlers keyed on it.
     */
    public void update() {
        IEvaluationService service = this.workbench
                .getService(IEvaluationService.class);
        service.requestEvaluation("activePart");
    }

    private void register(IWorkbenchWindow window) {
        if (window == null) {
            return;
        }
        window.getPartService().addPartListener(this);
    }

    @Override
    public void partActivated(IWorkbenchPart part) {
        if (shouldTrack(part)) {
            part.addPropertyListener(this);
        }
    }

    /**
     * A part implementing none of these four interfaces never receives the property listener, so
     * its property changes cannot reach update.
     */
    protected boolean shouldTrack(Object source) {
        if ( (source instanceof ISaveablePart) || (source instanceof IDeleteablePart)
                || (source instanceof ICancelablePart) || (source instanceof IPrintable)) {
            return true;
        }
        return false;
    }

    @Override
    public void partBroughtToTop(IWorkbenchPart part) {
    }

    @Override
    public void partClosed(IWorkbenchPart part) {
        // Uses the same shouldTrack test as partOpened and partActivated, so every part that was
        // given the listener loses it on close.
        if (shouldTrack(part)) {
            part.removePropertyListener(this);
        }
    }

    @Override
    public void partDeactivated(IWorkbenchPart part) {
    }

    @Override
    public void partOpened(IWorkbenchPart part) {
        if (shouldTrack(part)) {
            part.addPropertyListener(this);
        }
    }

    @Override
    public void windowActivated(IWorkbenchWindow window) {
        register(window);
    }

    @Override
    public void windowDeactivated(IWorkbenchWindow window) {
    }

    @Override
    public void windowClosed(IWorkbenchWindow window) {
        // Drops the part listener that register added for this window.
        window.getPartService().removePartListener(this);
    }

    @Override
    public void windowOpened(IWorkbenchWindow window) {
        register(window);
    }

    @Override
    public void propertyChanged(Object source, int propID) {
        // Only dirty-state property changes from tracked parts trigger an update; other property
        // ids, such as title changes, are ignored.
        if ( (propID == IWorkbenchPartConstants.PROP_DIRTY || propID == IWorkbenchPartConstants.PROP_DIRTY) && shouldTrack(source)) {
            update();
        }
    }
}
