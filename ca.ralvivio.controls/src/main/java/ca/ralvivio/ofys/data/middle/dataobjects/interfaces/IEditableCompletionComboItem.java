/*
 * Joins ICompletionComboItem and IMinimalEditableDataObject into one type and adds no members.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface IEditableCompletionComboItem extends ICompletionComboItem, IMinimalEditableDataObject
{

}
