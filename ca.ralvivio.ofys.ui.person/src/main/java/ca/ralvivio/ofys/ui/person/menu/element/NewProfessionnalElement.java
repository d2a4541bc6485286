/*
 * Tree entry for creating a professional. It wraps a blank professional and returns clones of it,
 * so the template stays blank after editing. getEditorInput is overridden to wrap such a clone
 * directly, whatever the inherited version does.
 */
package ca.ralvivio.ofys.ui.person.menu.element;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

import org.eclipse.ui.IEditorInput;

public class NewProfessionnalElement extends ProfessionnalElements {

    public NewProfessionnalElement(final ITreeElements parent) {
        super(parent, new XBaseProfessionnal());
    }

    /**
     * @see ca.ralvivio.ofys.ui.person.menu.element.ProfessionnalElements#getEditorInput()
     */
    @Override
    public IEditorInput getEditorInput() {
        // Each call wraps a new clone, so every opening edits its own copy.
        return new EditorInput(getProfessionnal());
    }

    /**
     * @see ca.ralvivio.ofys.ui.person.menu.element.ProfessionnalElements#getProfessionnal()
     */
    @Override
    public XBaseProfessionnal getProfessionnal() {
        return super.getProfessionnal().clone();
    }
}
