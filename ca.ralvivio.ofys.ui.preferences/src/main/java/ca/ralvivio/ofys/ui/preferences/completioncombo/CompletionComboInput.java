/*
 * Editor input wrapping one completion-combo type. Equality and hash delegate to the type so the
 * workbench can match inputs, and the type's text is used as the name and tooltip.
 */
package ca.ralvivio.ofys.ui.preferences.completioncombo;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionComboType;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input of CompletionComboEditor: one completion-combo type. Two inputs of the same type are
 * equal, so opening a type already shown brings its editor to the front.
 */
public class CompletionComboInput implements IEditorInput {

	private final XCompletionComboType completionComboType;

	public CompletionComboInput(XCompletionComboType completionComboType) {
		this.completionComboType = completionComboType;
	}

	public XCompletionComboType getCompletionComboType() {
		return completionComboType;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean exists() {
		// false keeps the input out of the workbench's recently opened list.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		// The name must not be null, so a missing type or text gives an empty name.
		return completionComboType == null || completionComboType.getText() == null ? "" : completionComboType.getText();
	}

	@Override
	public IPersistableElement getPersistable() {
		// No persistable element, so the input is not saved with the workbench state and the
		// editor is not reopened on restart.
		return null;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CompletionComboInput)) {
			return false;
		}
		XCompletionComboType other = ((CompletionComboInput) obj).completionComboType;
		// Two inputs wrapping null are equal; hashCode below follows the same rule, so equal
		// inputs hash alike.
		return completionComboType == null ? other == null : completionComboType.equals(other);
	}

	@Override
	public int hashCode() {
		return completionComboType == null ? 0 : completionComboType.hashCode();
	}
}
