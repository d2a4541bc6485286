package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

/**
 * Predicate over editable data objects; returning false drops the object from the list.
 */
public interface IStatusListFilter {
	/**
	 * 
	 * @param object dataObject to be filtered
	 * @return true if the object is NOT filtered
	 */
	boolean fit(EditableDataObject object);
}
