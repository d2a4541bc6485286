/*
 * Data object shown in a completion combo, with an item type name, display text and active flag.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface ICompletionComboItem extends IDataObject
{
	String getComboItemType();
	String getText();
	boolean isActive();
}
