/*
 * Tree node for one stored search result, labelled with its timestamp and order name.
 * Double-clicking focuses an open SearchResultEditor for that result or opens a new one, and its
 * hash mixes in the result.
 */
package ca.ralvivio.ofys.ui.person.patient.search.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchResult;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.search.editor.SearchResultEditor;
import ca.ralvivio.util1.date.DateUtil;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class SearchResultElement extends AbstractTreeElement implements ITreeElements2 {
    private XSearchResult result;

    public SearchResultElement(ITreeElements parent, XSearchResult result) {
        super(parent);
        this.result = result;
    }

    public String getText() {
        // The user's date pattern is extended with " HH:mm" to add the time. For example, a
        // pattern "dd/MM/yyyy" becomes "dd/MM/yyyy HH:mm", and two spaces separate the timestamp
        // from the order name.
        String s =
            DateUtil.format(result.getDatetime(), FormatDateProvider.getFormatDate().toString() + " HH:mm") + "  "
                + result.getOrderName();
        return s;
    }

    /**
     * Selection does nothing. Only double-click acts on this node.
     */
    public void doSelect() {
    }

    public void doDoubleClick() {
        EditorInput input = new EditorInput(this.result);
        List<IEditorReference> reference = BaseEditor.findOpenEditorReferences(
                new BaseEditor.EditorNameAndInputFilter(SearchResultEditor.class.getName(), input));
        // Reuses and focuses the first open editor of this type with this input, so the same
        // result is not opened twice.
        if (reference.size() > 0) {
            IEditorPart editor = reference.get(0).getEditor(true);
            editor.setFocus();
        } else {
            BaseEditor.openEditorSafe(input, SearchResultEditor.class.getName());
        }
    }

    /**
     * Same scheme as SearchOrderElement: 31 times the parent hash, plus the result's hash or 0 if
     * it is null. For example, 2 and 5 give 1927.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * super.hashCode();
        result = prime * result + ((this.result == null) ? 0 : this.result.hashCode());
        return result;
    }

    public Image getImage() {
        return ResourceGetter.getImage("images/search-icon16.png");
    }
}
