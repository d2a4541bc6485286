/*
 * Provides a leaf in the navigation tree that opens the patient recall editor for a new recall,
 * optionally tied to a patient. The constructor builds an XPatientRecall for that patient and
 * records whether the tablet perspective is active. A double-click opens the editor with a fresh
 * EditorInput built from recall.clone(). In the tablet perspective a single selection opens it
 * too.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.appointment.editor.recall.PatientRecallEditor2;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;

public class NewPatientRecallElement implements ITreeElements2, IFontProvider {
    private ITreeElements parent;
    private XPatientRecall recall;
    /**
     * Set once in the constructor from the perspective id; doSelect reads it.
     */
    protected final boolean usingTabletPerspective;
    private static final Logger logger = Logger.getLogger(NewPatientRecallElement.class.getName());

    /**
     * Same as the two-argument form with no patient.
     */
    public NewPatientRecallElement(ITreeElements parent) {
        this(parent, null);
    }

    public NewPatientRecallElement(ITreeElements parent, IPatient patient) {
        this.parent = parent;
        recall = new XPatientRecall();
        // The patient goes through PatientUtil.getSimplePatient before it is stored on the recall.
        recall.setPatient(PatientUtil.getSimplePatient(patient));

        IWorkbenchPage page = BaseView.getPage();
        IPerspectiveDescriptor perspective = page.getPerspective();
        if (perspective != null && perspective.getId().equals("ca.ralvivio.ofys.ui.menu.EncounterPerspective")) {
            usingTabletPerspective = true;
        } else {
            usingTabletPerspective = false;
        }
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
        return Messages.getString("NOUVEAU_RAPPEL", new String[0]);
    }

    @Override
    public String getTooltipText() {
        return getText();
    }

    @Override
    public Image getImage() {
        return ResourceGetter.getImage("images/alarmclock22.png");
    }

    @Override
    public String getEditorClass() {
        return PatientRecallEditor2.class.getName();
    }

    /**
     * Each call builds a new EditorInput around recall.clone() rather than the stored recall
     * itself.
     */
    @Override
    public IEditorInput getEditorInput() {
        return new EditorInput(recall.clone());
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

    /**
     * Combines the parent's hash, the recall's hash and the class name. equals compares only these
     * hashes, so elements with the same parent and recall hashes count as equal.
     */
    public int hashCode() {
        return new String(parent.hashCode() + " " + recall.hashCode() + " " + this.getClass().getName()).hashCode();
    }

    public boolean equals(Object toCompare) {
        boolean ret = false;
        if (toCompare instanceof NewPatientRecallElement) {
            if (toCompare.hashCode() == this.hashCode()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Opens only when an input is built. Any exception is logged along with the input's string
     * form; if converting the input to a string also throws, that second exception's message is
     * logged instead.
     */
    @Override
    public void doDoubleClick() {
        String editorClass = getEditorClass();
        IEditorInput editorInput = null;
        try {
            editorInput = getEditorInput();
            if (editorInput != null) {
                BaseEditor.openEditor(editorInput, editorClass);
            }
        } catch (Exception e) {
            String input;
            try {
                input = String.valueOf(editorInput);
            } catch (Exception e2) {
                input = e2.getMessage();
            }
            logger.log(Level.SEVERE, "Failed to open editor " + editorClass + "with input " + input, e);
        }
    }

    /**
     * In the tablet perspective, selecting the element opens the editor at once, as a double-click
     * would.
     */
    @Override
    public void doSelect() {
        if (usingTabletPerspective) {
            doDoubleClick();
        }
    }

    @Override
    public int getChildrenNumberForPastille() {
        // A leaf, so the badge count is always 0.
        return 0;
    }

    @Override
    public Font getFont(Object element) {
        return ResourceGetter.getFontNormal();
    }
}
