/*
 * Generic over the type of the chosen object, which is handed to callback.
 */
package ca.ralvivio.ofys.ui.controls.form;

/**
 * Receives the object chosen in a search view or search text.
 */
public interface IReferenceControl<T> {

	public void callback(T object);

}
