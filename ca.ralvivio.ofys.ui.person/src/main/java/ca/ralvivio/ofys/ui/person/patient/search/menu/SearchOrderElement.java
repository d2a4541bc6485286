/*
 * Tree node for one saved search order. Its label is the order's name. Double-clicking focuses an
 * already open SearchOrderEditor for that order, or opens a new one, and its hash mixes in the
 * order.
 */
package ca.ralvivio.ofys.ui.person.patient.search.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchOrder;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.search.editor.SearchOrderEditor;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class SearchOrderElement extends AbstractTreeElement implements ITreeElements2 {
    private XSearchOrder order;

    public SearchOrderElement(ITreeElements parent, XSearchOrder order) {
        super(parent);
        this.order = order;
    }

    public String getText() {
        return order.getName();
    }

    /**
     * Selection has no effect. Only double-click acts on this node.
     */
    public void doSelect() {
    }

    public void doDoubleClick() {
        EditorInput input = new EditorInput(this.order);
        List<IEditorReference> reference = BaseEditor.findOpenEditorReferences(
                new BaseEditor.EditorNameAndInputFilter(SearchOrderEditor.class.getName(), input));
        // If an editor of this type with this input is already open, the first match is brought to
        // focus instead of opening a second editor.
        if (reference.size() > 0) {
            IEditorPart editor = reference.get(0).getEditor(true);
            editor.setFocus();
        } else {
            BaseEditor.openEditorSafe(input, SearchOrderEditor.class.getName());
        }
    }

    /**
     * Combines the parent hash with the order's hash, using 0 for a null order. For example, a
     * parent hash of 2 and an order hash of 5 give 31*2 = 62, then 31*62 + 5 = 1927.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * super.hashCode();
        result = prime * result + ((order == null) ? 0 : order.hashCode());
        return result;
    }

    public Image getImage() {
        return ResourceGetter.getImage("images/search-icon16.png");
    }
}
