/*
 * Leaf tree node for one patient recall that keeps its label current through notifications. On
 * construction it registers with the application's notification system. When an update carries an
 * object equal to its recall, it swaps in that object and asks the folder plugin to refresh the
 * node. The label includes the patient name unless that is turned off, and a double-click opens
 * the recall editor on a clone. Equality follows the parent and recall hash codes.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.ui.appointment.editor.recall.PatientRecallEditor2;
import ca.ralvivio.ofys.ui.appointment.editor.recall.XPatientRecallFormatter;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

/**
 * Montre un rappel individuel à afficher dans les tree views.
 *
 */
public class PatientRecallElement implements ITreeElements2, DataObjectNotificationHandler, IFontProvider {
    private final ITreeElements parent;

    /**
     * Not final because handle() replaces it with the updated object from a notification.
     */
    private XPatientRecall recall;

    /**
     * Defaults to true, unlike the appointment node, and picks between the two formatter methods
     * in getText().
     */
    private boolean showPatientName;

    public PatientRecallElement(ITreeElements parent, XPatientRecall recall) {
        // Each argument is checked separately, so the exception message names the one that was
        // null.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        if (recall == null) {
            throw new NullPointerException("recall");
        }

        this.parent = parent;
        this.recall = recall;
        this.showPatientName = true;

        // Registration comes after all fields are set; from then on handle() receives data-object
        // update notifications.
        Application.get().getGlobalInstances().getNotificationSystem().addDataObjectNotificationHandler(this);
    }

    @Override
    public Object[] getChildren() {
        return null;
    }

    @Override
    public Object getParent() {
        return parent;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String getText() {
        if (showPatientName)
            return XPatientRecallFormatter.format(recall);
        else
            return XPatientRecallFormatter.formatWithoutPatientName(recall);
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
        // utiliser doDoubleClick() pour ouvrir l'éditeur des rappels
        return null;
    }

    @Override
    public IEditorInput getEditorInput() {
        // utiliser doDoubleClick() pour ouvrir l'éditeur des rappels
        return null;
    }

    @Override
    public XImageDecorator getDecorators() {
        return XImageDecorator.NULL_DECORATORS;
    }

    @Override
    public boolean isEditRightOk() {
        return true;
    }

    @Override
    public boolean isShowRightOk() {
        return true;
    }

    @Override
    public void doKeyListener(Control control, KeyEvent ke) {
    }

    @Override
    public void showContextMenu(Control control) {
    }

    @Override
    public int showForPerspective() {
        return 1;
    }

    @Override
    public int hashCode() {
        // Same scheme as the appointment node: parent hash, recall hash and class name joined with
        // spaces, then hashed.
        return new String(this.parent.hashCode() + " " + this.recall.hashCode() + " " + this.getClass().getName()).hashCode(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Override
    public boolean equals(Object toCompare) {
        boolean ret = false;
        // Equality holds for any node of this class with the same hash, so it tracks the parent
        // and recall hash codes.
        if (toCompare instanceof PatientRecallElement && toCompare.hashCode() == this.hashCode()) {
            ret = true;
        }

        return ret;
    }

    public boolean isShowPatientName() {
        return showPatientName;
    }

    public void setShowPatientName(boolean showPatientName) {
        this.showPatientName = showPatientName;
    }

    @Override
    public void doDoubleClick() {
        // The editor receives a clone rather than the recall held by this node; the node picks up
        // changes only through handle().
        XPatientRecall clone = recall.clone();
        BaseEditor.openEditorSafe(new EditorInput(clone), PatientRecallEditor2.class.getName());
    }

    @Override
    public void doSelect() {
    }

    @Override
    public void handle(DataObjectUpdatedNotification notification) {
        // Matching uses the recall's equals(), so an updated instance that compares equal replaces
        // the held one even when it is a different object. The tree node is then refreshed so it
        // shows the new label.
        if (recall.equals(notification.getObject())) {
            recall = (XPatientRecall)notification.getObject();
            DossierPlugin.getDefault().refreshTree(this);
        }

    }

    @Override
    public int getChildrenNumberForPastille() {
        return 0;
    }

    @Override
    public Font getFont(Object element) {
        return ResourceGetter.getFontNormal();
    }


}
