/*
 * Declares an empty interface with no members; implementing it adds no methods.
 */
package ca.ralvivio.ofys.ui.controls.actions;

public interface ISaveEditorWithProgressMonitorDialog {
}
