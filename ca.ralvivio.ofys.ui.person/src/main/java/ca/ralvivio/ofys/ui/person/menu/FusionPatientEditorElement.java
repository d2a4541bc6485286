/*
 * A leaf tree entry that opens FusionPatientEditor on a new, empty XFusionPatient. It has no
 * children, context menu or key handling, and its tooltip repeats its label. Its identity depends
 * only on its parent and its class.
 */
package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XFusionPatient;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.FusionPatientEditor;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class FusionPatientEditorElement implements ITreeElements {

    private ITreeElements parent;
    
    public FusionPatientEditorElement(ITreeElements parent) {
        this.parent = parent;
    }
    
    public Object[] getChildren() {
        return null;
    }

    public Object getParent() {
        return this.parent;
    }

    public boolean hasChildren() {
        return false;
    }

    public String getText() {
        return Messages.getString("FUSION/DEFUSION_DE_CLIENT");
    }

    public String getTooltipText() {
        return this.getText();
    }

    public Image getImage() {
        return ResourceGetter.getImage("images/persons-icon16.png");
    }

    public String getEditorClass() {
        return FusionPatientEditor.class.getName();
    }

    public IEditorInput getEditorInput() {
        // Builds a new input with a new XFusionPatient on each call, so each open starts from an
        // empty object.
        return new EditorInput(new XFusionPatient());
    }

    public void showContextMenu(Control control) {
        
    }

    public int hashCode() {
        // Combines the parent's hash with the class name's hash, so any two such elements under
        // the same parent have the same hash.
        return this.parent.hashCode() + this.getClass().getName().hashCode();
    }

    public boolean equals(Object toCompare) {
        boolean ret = false;
        // Elements of this class are equal when their hashes match, which makes two entries under
        // the same parent equal.
        if (toCompare instanceof FusionPatientEditorElement && toCompare.hashCode() == this.hashCode()) {
            ret = true;
        }
        return ret;
    }
    
    public void doKeyListener(Control control, KeyEvent ke) {
       
    }

    @Override
    public XImageDecorator getDecorators() {
        return null;
    }

    @Override
    public int getChildrenNumberForPastille() {
        return 0;
    }
}
