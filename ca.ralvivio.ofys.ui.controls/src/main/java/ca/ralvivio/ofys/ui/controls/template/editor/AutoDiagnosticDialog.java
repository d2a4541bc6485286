/*
 * Declares an empty class with no fields or methods.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

public class AutoDiagnosticDialog {
}
