/*
 * Tree node that stands for one saved search template and, on double-click, shows a copy of it in
 * the search template editor. doDoubleClick wraps a clone of the template in a TemplateInput and
 * looks for an editor of the SearchTemplateEditor class that is already open. It then either
 * retargets that editor or opens a new one. The node's label is the template's name, and its icon
 * is the shared search icon.
 */
package ca.ralvivio.ofys.ui.person.patient.search.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.search.editor.SearchTemplateEditor;
import ca.ralvivio.util1.PredicateA;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorReference;

public class SearchTemplateElement extends AbstractTreeElement implements
		ITreeElements2 {

	/**
	 * Template shown by this node; the editor only ever receives a clone of it.
	 */
	private XTemplate	template;

	public SearchTemplateElement(final ITreeElements parent,final XTemplate t) {
		super(parent);
		template = t;
	}

	public String getText() {
		return template.getName();
	}

	public void doDoubleClick() {
		// Cloning means edits made in the editor do not change the template held by this tree
		// node.
		TemplateInput input = new TemplateInput(template.clone());
		final List<IEditorReference> reference =
				BaseEditor.findOpenEditorReferences((PredicateA) new BaseEditor.EditorNameAndInputFilter(
						SearchTemplateEditor.class.getName()));
				// Reuse the already open editor unless it has unsaved changes
				if (reference.size() > 0) {
					SearchTemplateEditor editor = (SearchTemplateEditor) reference.get(0).getEditor(true);
					if (!editor.isDirty()) {
						editor.setInput(input);
						editor.getSite().getPage().activate(editor);
						return;
					}
				}
			// Reached when no editor is open, or when the first one found is dirty, so unsaved
			// work there is kept and a second editor opens instead.
			BaseEditor.openEditorSafe(input,
					SearchTemplateEditor.class.getName());
	}
	public void doSelect() {
	}

	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * super.hashCode();
		// A null template adds 0, so hashing does not throw for a node built without a template.
		result = prime * result + ( (template == null) ? 0 : template.hashCode() );
		return result;
	}

	
	public Image getImage() {
		return ResourceGetter.getImage("images/search-icon16.png");
	}
}
