/*
 * Editor input that carries only a name, used as both name and tooltip. Because exists() is false
 * and getPersistable() is null, the workbench neither lists it among recent editors nor restores
 * it at the next start.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of an editor that needs no data, only a name. Inputs with the same name are equal, so the
 * editor already open for it is reused.
 */
public class NullEditorInput implements IEditorInput {

	private final String name;

	public NullEditorInput(String name) {
		// A null name becomes empty, so equals and hashCode never meet null.
		this.name = name == null ? "" : name; //$NON-NLS-1$
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return name;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NullEditorInput && name.equals(((NullEditorInput) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
