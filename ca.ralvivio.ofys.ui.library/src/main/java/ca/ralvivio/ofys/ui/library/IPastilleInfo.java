/*
 * Empty marker interface; implementing types gain no members through it.
 */
package ca.ralvivio.ofys.ui.library;

public interface IPastilleInfo {

}
