/*
 * Declares operations on completion combo items; each is scoped by a comboType string except
 * getCompletionComboTypes.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.ArrayList;

public interface ICompletionComboAccessor {
	public ReturnObject cleanType(String comboType);
	public ReturnObject desactiveComboItem(String comboType, ArrayList<ICompletionComboItem> comboItems);
	public ReturnObject findAllCompletionComboType(String comboType);
	public ReturnObject getCompletionComboTypes();
	/**
	 * Takes both a replacement list, managerNewList, and a single target item, itemCible,
	 * alongside the combo type.
	 */
	public ReturnObject replaceComboItem(String comboType, ArrayList<ICompletionComboItem> managerNewList, ICompletionComboItem itemCible);
}
