/*
 * Declares an empty public class with no fields or methods.
 */
package ca.ralvivio.ofys.ui.controls;

public class Logging {
}
