/*
 * Section node in the tree for the patient recall list, with a fixed localized label, an
 * alarm-clock icon and no children. Unlike the single-recall and appointment nodes, it opens
 * through getEditorClass() and getEditorInput(), which name the list editor and supply a new
 * recall list container on each call. Double-click, selection, keys and the context menu do
 * nothing here.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallListContainer;
import ca.ralvivio.ofys.ui.appointment.editor.recall.PatientRecallListEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

/**
 * Montre un élément de section pour les rappels.
 *
 */
public class PatientRecallReportElements implements ITreeElements2 {
    /**
     * Not checked for null, yet hashCode() dereferences it and equals() relies on hashCode(), so a
     * parent is expected.
     */
    private ITreeElements parent;

    public PatientRecallReportElements(ITreeElements parent) {
        this.parent = parent;
    }

    @Override
    public Object[] getChildren() {
        return null;
    }

    @Override
    public Object getParent() {
        return this.parent;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String getText() {
        return Messages.getString("LISTE_DE_RAPPELS"); //$NON-NLS-1$
    }

    @Override
    public String getTooltipText() {
        return getText();
    }

    @Override
    public Image getImage() {
        return ResourceGetter.getImage("images/alarmclock22.png"); //$NON-NLS-1$
    }

    @Override
    public String getEditorClass() {
        return PatientRecallListEditor.class.getName();
    }

    @Override
    public IEditorInput getEditorInput() {
        // A new container object is created on every call, so each open gets its own input.
        return new EditorInput(new XPatientRecallListContainer());
    }

    @Override
    public void showContextMenu(Control control) {
    }

    @Override
    public int hashCode() {
        // Identity depends only on the parent and the class name, so any two recall-list sections
        // under the same parent are equal; the result is the parent's hash plus the hash of the
        // class name string.
        return this.parent.hashCode() + this.getClass().getName().hashCode();
    }

    @Override
    public boolean equals(Object toCompare) {
        boolean ret = false;
        if (toCompare instanceof PatientRecallReportElements && toCompare.hashCode() == this.hashCode()) {
            ret = true;
        }
        return ret;
    }

    @Override
    public void doKeyListener(Control control, KeyEvent ke) {
    }

    @Override
    public XImageDecorator getDecorators() {
        return XImageDecorator.NULL_DECORATORS;
    }

    @Override
    public void doDoubleClick() {
    }

    @Override
    public void doSelect() {
    }

    @Override
    public int getChildrenNumberForPastille() {
        return 0;
    }
}
