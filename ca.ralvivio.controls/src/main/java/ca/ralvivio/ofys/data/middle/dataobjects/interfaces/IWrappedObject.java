package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

/**
 * This interface is for proxy list elements to transparently deal with wrappers
 * This object is for special cases only!!! 
 *
 */
public interface IWrappedObject {
	/**
	 * Gives the underlying object that a proxy list element stands for.
	 */
	Object getWrappedObject();
}
