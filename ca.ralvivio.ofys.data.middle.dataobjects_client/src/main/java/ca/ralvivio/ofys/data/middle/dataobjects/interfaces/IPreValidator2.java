/*
 * Generic form of IPreValidator that checks a single object of type E.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface IPreValidator2<E> {
	boolean validForSave(E eObject);
	boolean validForDelete(E eObject);
	boolean validForEdition(E eObject);
	String getError();
}
