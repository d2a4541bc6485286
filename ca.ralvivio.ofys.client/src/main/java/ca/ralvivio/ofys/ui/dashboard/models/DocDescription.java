/*
 * Abstract base that adds only the document name to the editable state. The constructors cover an
 * empty object, a bare name and a copy from a scanned image.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;

/**
 * Base of the web-client document models (scanned patient images): the editable-object state and
 * the document's name.
 */
public abstract class DocDescription extends CEditableDataObject {
	private static final long serialVersionUID = 1L;

	public String name;

	public DocDescription() {
	}

	/**
	 * Sets only the name; the editable state keeps its defaults.
	 */
	public DocDescription(String name) {
		this.name = name;
	}

	public DocDescription(XPatientImage x) {
		super(x);
		this.name = x.name;
	}

	/**
	 * Takes the editable-object state and the name of x.
	 */
	protected void init(XPatientImage x) {
		super.init(x);
		this.name = x.name;
	}
}
