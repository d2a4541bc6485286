/*
 * Declares an empty class with no fields or methods.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

public class XPatientSearchCriteria {
}
