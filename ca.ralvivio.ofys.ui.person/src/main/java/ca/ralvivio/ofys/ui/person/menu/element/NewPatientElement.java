/*
 * Fixed "new patient" leaf in the person tree. It keeps a blank patient as a template and gives
 * out a fresh clone each time the patient or an editor input is requested, so each editor works on
 * its own copy and the template stays blank. The selection, double-click, key and context-menu
 * handlers do nothing; opening goes through the editor class and input, which name the patient
 * multi editor. Equality compares hash codes built from the parent, the template and the class
 * name.
 */
package ca.ralvivio.ofys.ui.person.menu.element;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class NewPatientElement extends AbstractTreeElement implements ITreeElements2 {


    /**
     * The template is created with the node and never replaced; only clones of it leave through
     * getPatient.
     */
    private IPatient patient = new XBasePatient();


    /**
     * @param parent
     */
    public NewPatientElement(final ITreeElements parent) {
        super(parent);
    }


    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements2#doSelect()
     */
    @Override
    public void doSelect() {
    }


    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements2#doDoubleClick()
     */
    @Override
    public void doDoubleClick() {
    }


    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements2#getEditorInput()
     */
    @Override
    public IEditorInput getEditorInput() {
        // Each call wraps a new clone, so two openings get separate patient objects.
        return new EditorInput(getPatient());
    }


    /**
     * @return the patient
     */
    public IPatient getPatient() {
        // Cloning keeps callers' changes away from the template that hashCode reads.
        return this.patient.clone();
    }


    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildren()
     */
    @Override
    public Object[] getChildren() {
        return null;
    }


    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#hasChildren()
     */
    @Override
    public boolean hasChildren() {
        return false;
    }


    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getText()
     */
    @Override
    public String getText() {
        return Messages.getString("NOUVEAU_PATIENT", new String[] {}); //$NON-NLS-1$
    }


    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getImage()
     */
    @Override
    public Image getImage() {
        return ResourceGetter.getImage("images/user-add-icon16.png");
    }


    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getEditorClass()
     */
    @Override
    public String getEditorClass() {
        return PatientMultiEditor.class.getName();
    }


    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getDecorators()
     */
    @Override
    public XImageDecorator getDecorators() {
        // The add decorator is fixed, matching the constant "new patient" label.
        return new XImageDecorator(null, null, null, "ajouter_decorator.gif"); //$NON-NLS-1$
    }


    @Override
    public void showContextMenu(final Control control) {

    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.ITreeElements2#doKeyListener(org.eclipse.swt.widgets.Control, org.eclipse.swt.events.KeyEvent)
     */
    @Override
    public void doKeyListener(final Control control, final KeyEvent ke) {

    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes the string "parentHash patientHash className", for example "12 34
        // ca.ralvivio.ofys.ui.person.menu.element.NewPatientElement". A null parent throws
        // NullPointerException here.
        return new String(getParent().hashCode() + " " + patient.hashCode() + " " + this.getClass().getName()).hashCode(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object toCompare) {
        boolean ret = false;
        // Only another NewPatientElement can match, and only when the hash of its combined string
        // agrees. That holds for nodes whose parent and template hashes are the same.
        if (toCompare instanceof NewPatientElement) {
            if (toCompare.hashCode() == this.hashCode()) {
                ret = true;
            }
        }
        return ret;
    }

}
