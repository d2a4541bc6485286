/*
 * Wraps a TypeDataObject as editor input, handing it and an optional read-only flag to EditorInput
 * unchanged.
 */
package ca.ralvivio.ofys.ui.preferences.labeldef;

import ca.ralvivio.ofys.ui.controls.EditorInput;

public class LabelDefTypeInput extends EditorInput {
    public LabelDefTypeInput(TypeDataObject dataObject, boolean readonly) {
        super(dataObject, readonly);
    }
    public LabelDefTypeInput(TypeDataObject dataObject) {
        super(dataObject);
    }
}
