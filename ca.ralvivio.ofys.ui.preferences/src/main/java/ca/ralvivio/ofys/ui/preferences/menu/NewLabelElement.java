/*
 * Label node built around a new XBaseGenericReport. Its getter returns the report's clone() result
 * on every call, and the editor input is built from that result rather than from the held report.
 */
package ca.ralvivio.ofys.ui.preferences.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseGenericReport;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

import org.eclipse.ui.IEditorInput;

public class NewLabelElement extends LabelElements {

	public NewLabelElement(ITreeElements parent) {
		super(parent, new XBaseGenericReport());
	}

	@Override
	public IEditorInput getEditorInput() {
		return new EditorInput(getGenericReport());
	}

	@Override
	public XBaseGenericReport getGenericReport() {
		return super.getGenericReport().clone();
	}
}
