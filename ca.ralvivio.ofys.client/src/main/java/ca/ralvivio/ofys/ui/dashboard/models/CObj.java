/*
 * Empty class with no fields or methods of its own.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

public class CObj {

}
