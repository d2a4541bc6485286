/*
 * Publishes five workbench source variables, one per capability interface (saveable, deleteable,
 * cancelable, printable, refreshable). Each variable is "t" when the active editor implements that
 * interface and "f" otherwise. getCurrentState builds all five at once when the expression
 * framework asks for them. refresh pushes each value through fireSourceChanged so that expressions
 * testing them are evaluated again. Both paths find the active editor the same way and use the
 * same type checks, so they give the same answer for the same editor.
 */
package ca.ralvivio.ofys.ui.controls.handlers;

import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.IDeleteablePart;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.controls.IRefreshablePart;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class EditorPartEditionStateSourceProvider extends AbstractSourceProvider {

    public static final String NAME = "ca.ralvivio.ofys.ui.editor.saveable";

    public static final String SAVEABLE = "ca.ralvivio.ofys.ui.editor.saveable";

    public static final String DELETABLE = "ca.ralvivio.ofys.ui.editor.deleteable";

    public static final String CANCELABLE = "ca.ralvivio.ofys.ui.editor.cancelable";

    public static final String PRINTABLE = "ca.ralvivio.ofys.ui.editor.printable";

    public static final String REFRESHABLE = "ca.ralvivio.ofys.ui.editor.refreshable";

    /**
     * TRUE and FALSE are the string values stored against each source name, so any expression that
     * tests these variables must compare against "t" or "f", not boolean literals.
     */
    public static final String TRUE = "t";

    public static final String FALSE = "f";

    public EditorPartEditionStateSourceProvider() {
        super();
    }

    @Override
    public String[] getProvidedSourceNames() {
        // Each name returned here must be a key that getCurrentState puts and refresh fires, since
        // this list declares which variables the provider supplies.
        String[] sourceNames = new String[] {
                SAVEABLE,
                DELETABLE,
                CANCELABLE,
                PRINTABLE,
                REFRESHABLE
        };
        return sourceNames;
    }

    // returns the proper settings.
    @Override
    public Map<String, String> getCurrentState() {
        Map<String, String> currentState = new HashMap<String, String>(1);
        // When no editor is active or the lookup fails, part is null, and instanceof is false for
        // null, so all five values become "f".
        IEditorPart part = getCurrentEditorPart();
        currentState.put(SAVEABLE, isSaveable(part));
        currentState.put(DELETABLE, isDeleteable(part));
        currentState.put(CANCELABLE, isCancelable(part));
        currentState.put(PRINTABLE, isPrintable(part));
        currentState.put(REFRESHABLE, isRefreshable(part));

        return currentState;
    }

    /**
     * Maps a flag to its stored string form; for example, true gives "t" and false gives "f".
     */
    private String toXml(boolean value) {
        return value ? TRUE : FALSE;
    }

    /**
     * Each isXxx check is a pure type test on the part and never asks whether the action is
     * allowed right now; the handlers' evaluate methods make that per-state check.
     */
    private String isSaveable(IEditorPart part) {
        if (part instanceof ISaveablePart) {
            return toXml(true);
        }
        return toXml(false);
    }
    private String isDeleteable(IEditorPart part) {
        if (part instanceof IDeleteablePart) {
            return toXml(true);
        }
        return toXml(false);
    }

    private String isCancelable(IEditorPart part) {
        if (part instanceof ICancelablePart) {
            return toXml(true);
        }
        return toXml(false);
    }

    private String isPrintable(IEditorPart part) {
        if (part instanceof IPrintable) {
            return toXml(true);
        }
        return toXml(false);
    }

    private String isRefreshable(IEditorPart part) {
        if (part instanceof IRefreshablePart) {
            return toXml(true);
        }
        return toXml(false);
    }

    /**
     * Walks from the workbench to the active window, its active page, and its active editor. A
     * null window or a failure from PlatformUI.getWorkbench lands in the catch, so every failure
     * comes back as null, meaning "no editor".
     */
    private IEditorPart getCurrentEditorPart() {
        try {
            final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            if (activePage == null) {
                return null;
            }
            final IEditorPart activeEditor = activePage.getActiveEditor();

            return activeEditor;
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public void dispose() {
    }

    /**
     * Tell the world that the enablement has changed.
     */
    public void refresh() {
        // The part is resolved once, so all five events describe the same editor; each is fired at
        // ISources.WORKBENCH priority.
        IEditorPart part = getCurrentEditorPart();
        fireSourceChanged(ISources.WORKBENCH, SAVEABLE, isSaveable(part));
        fireSourceChanged(ISources.WORKBENCH, DELETABLE, isDeleteable(part));
        fireSourceChanged(ISources.WORKBENCH, CANCELABLE, isCancelable(part));
        fireSourceChanged(ISources.WORKBENCH, PRINTABLE, isPrintable(part));
        fireSourceChanged(ISources.WORKBENCH, REFRESHABLE, isRefreshable(part));
    }
}
