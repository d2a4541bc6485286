/*
 * Implements the four list operations over the two tables, where each row's data is an
 * XPatientListPreference treated as an OrderedDataObject. The order of the selected table is
 * mirrored by a linked chain: each object's next points to the row below it, and the top row is
 * flagged as first. Objects whose link or flag changes are marked with setUpdatedOrder. Adding
 * appends a reset object to the chain. Removing marks the object deleted, relinks its neighbours
 * and puts a clone back into the not-selected table. Moving swaps two neighbours, rewires up to
 * three links and rebuilds the selected table in the new order.
 */
package ca.ralvivio.ofys.ui.preferences.user;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListPreference;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.OrderedDataObject;
import ca.ralvivio.ofys.ui.preferences.PreferencesMultiEditor;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PatientListPreferenceControl extends BasePatientListPreferenceControl 
{
	public PatientListPreferenceControl(Composite parent,FormToolkit toolkit, PreferencesMultiEditor preferencesMultiEditor)
	{
		super(parent, toolkit,  preferencesMultiEditor);
	}
	
	private void createTableItem(String name, XPatientListPreference preference, Table table)
	{
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(name);
		item.setData(preference);
	}
	
	protected void addItem()
	{
		
		int selection = tblNotSelected.getSelectionIndex();
		if (selection > -1)
		{
			// The moved object is reset to new with no id and no next, so it joins the end of the
			// chain as a fresh record.
			OrderedDataObject field = (OrderedDataObject) tblNotSelected.getSelection()[0].getData();
			field.setNew();
			field.setNext(null);
			field.setId(null);
			
			// When rows already exist, the current last object is linked to the new one and marked
			// as reordered; otherwise the new object heads the chain.
			if (tblSelected.getItemCount() > 0)
			{
				field.setIsFirst(false);
				
				OrderedDataObject previousItem = (OrderedDataObject) tblSelected.getItem(tblSelected.getItemCount()-1).getData();
				previousItem.setNext(field);
				previousItem.setUpdatedOrder();
			}
			else
			{
				field.setIsFirst(true);
			}
			
			// The row text is read before the source row is removed.
			createTableItem(tblNotSelected.getItem(selection).getText(), (XPatientListPreference) field, tblSelected);
			tblNotSelected.remove(selection);
		}		
	}
	
	protected void downField()
	{
		int selection = tblSelected.getSelectionIndex();
		// Nothing happens when there is no selection or when the last row is selected.
		if (selection > -1 && selection + 1 != tblSelected.getItemCount()) 
		{
			// lstFields collects the rows in their new order. For A→B→C→D with B selected, B gets
			// next D, C gets next B and A gets next C, which gives A, C, B, D.
			java.util.ArrayList<EditableDataObject> lstFields = new ArrayList<EditableDataObject>();
			
			for (int i = 0; i < tblSelected.getItemCount(); i++)
			{
				if (i == selection)
				{
					OrderedDataObject field = (OrderedDataObject) tblSelected.getItem(i).getData();
					
					OrderedDataObject next = null;
					// The moving object takes over the next of the row below it, so if that row
					// was last, the moving object becomes last with a null next.
					if (((OrderedDataObject)tblSelected.getItem(i+1).getData()).getNext() != null)
					{
						next = (OrderedDataObject)tblSelected.getItem(i+2).getData();
					}
					field.setNext(next);										
			
					lstFields.add((EditableDataObject)tblSelected.getItem(i+1).getData());
					((EditableDataObject)tblSelected.getItem(i).getData()).setUpdatedOrder();
					
					// If the top row moves down, it loses the first flag, and the row rising to
					// index 0 gains it in the next branch.
					if (i == 0)
					{
						field.setIsFirst(false);
					}
				}
				else if (i == selection + 1)
				{
					OrderedDataObject field = (OrderedDataObject) tblSelected.getItem(i).getData();

					field.setNext((OrderedDataObject)tblSelected.getItem(i-1).getData());
										
					lstFields.add((EditableDataObject)tblSelected.getItem(i-1).getData());
					((EditableDataObject)tblSelected.getItem(i).getData()).setUpdatedOrder();

					if (i-1 == 0)
					{
						field.setIsFirst(true);
					}
				}
				else if (i == selection - 1)
				{
					OrderedDataObject field = (OrderedDataObject) tblSelected.getItem(i).getData();

					field.setNext((OrderedDataObject)tblSelected.getItem(i +2).getData());					
					((EditableDataObject)tblSelected.getItem(i).getData()).setUpdatedOrder();
					
					lstFields.add((EditableDataObject)tblSelected.getItem(i).getData());
				}
				else
				{
					lstFields.add((EditableDataObject)tblSelected.getItem(i).getData());
				}
			}
			
			tblSelected.removeAll();
			for (int i = 0; i< lstFields.size(); i++)
			{
				OrderedDataObject field = (OrderedDataObject)lstFields.get(i);
				
				TableItem item = new TableItem(tblSelected, SWT.NONE);
				// Rebuilt rows take their text from the object's toString instead of the old row
				// text.
				item.setText(field.toString());
				item.setData(field);
			}
			
			// The selection follows the moved row to its new index.
			tblSelected.select(selection + 1);
		}		
	}	
	
	protected void removeItem()
	{
		int selection = tblSelected.getSelectionIndex();
		if (selection > -1)
		{			
			// A row with a predecessor is unlinked by pointing that predecessor at the row after
			// it, or at null when the removed row was last.
			if (selection > 0)
			{
				OrderedDataObject field = (OrderedDataObject) tblSelected.getItem(selection-1).getData();
				
				OrderedDataObject next = null;
				if (((OrderedDataObject)tblSelected.getItem(selection).getData()).getNext() != null)
				{
					next = (OrderedDataObject)tblSelected.getItem(selection+1).getData();
				}
				field.setNext(next);
				field.setUpdatedOrder();
			}
			else if (tblSelected.getItemCount() > 1)
			{
				OrderedDataObject field = (OrderedDataObject) tblSelected.getItem(selection+1).getData();
				field.setIsFirst(true);
				field.setUpdatedOrder();
			}
			
			EditableDataObject toDelete = (EditableDataObject) tblSelected.getItem(selection).getData();
			// The original object is marked deleted. A clone goes back to the not-selected table,
			// so adding it again later works on a separate object.
			toDelete.setDeleted();
			
			createTableItem(tblSelected.getItem(selection).getText(), ((XPatientListPreference)tblSelected.getItem(selection).getData()).clone(), tblNotSelected);			
			tblSelected.remove(selection);
			
			// The selection stays at the same index if a row is still there; otherwise it moves to
			// the new last row. For example, removing index 2 of three rows selects index 1.
			int nbItem = tblSelected.getItemCount();
			if (nbItem > 0)
			{
				
				if (nbItem > selection)
				{
					tblSelected.select(selection);
				}
				else
				{
					tblSelected.select(selection -1);
				}
			}
		}
	}
	
	protected void upField()
	{
		int selection = tblSelected.getSelectionIndex();
		// The top row cannot move up, and no selection gives -1, so both cases are skipped.
		if (selection > 0) 
		{
			java.util.ArrayList<EditableDataObject> lstFields = new ArrayList<EditableDataObject>();
			
			for (int i = 0; i < tblSelected.getItemCount(); i++)
			{
				// This mirrors downField. For A→B→C→D with C selected, C gets next B, B gets next
				// D and A gets next C, which gives A, C, B, D.
				if (i == selection)
				{
					OrderedDataObject field = (OrderedDataObject) tblSelected.getItem(i).getData();
					
					field.setNext((OrderedDataObject)tblSelected.getItem(i-1).getData());
										
					lstFields.add((EditableDataObject)tblSelected.getItem(i-1).getData());
					((EditableDataObject)tblSelected.getItem(i).getData()).setUpdatedOrder();
					
					// A row reaching index 0 becomes first, and the previous top row loses the
					// flag in the next branch.
					if (i-1 == 0)
					{
						field.setIsFirst(true);
					}
				}
				else if (i == selection - 1)
				{
					OrderedDataObject field = (OrderedDataObject) tblSelected.getItem(i).getData();

					OrderedDataObject next = null;
					if (((OrderedDataObject)tblSelected.getItem(i+1).getData()).getNext() != null)
					{
						next = (OrderedDataObject)tblSelected.getItem(i+2).getData();
					}
					field.setNext(next);					
					
					lstFields.add((EditableDataObject)tblSelected.getItem(i+1).getData());
					((EditableDataObject)tblSelected.getItem(i).getData()).setUpdatedOrder();

					if (i == 0)
					{
						field.setIsFirst(false);
					}
				}
				else if (i == selection - 2)
				{
					OrderedDataObject field = (OrderedDataObject) tblSelected.getItem(i).getData();

					field.setNext((OrderedDataObject)tblSelected.getItem(i +2).getData());					
					((EditableDataObject)tblSelected.getItem(i).getData()).setUpdatedOrder();
					
					lstFields.add((EditableDataObject)tblSelected.getItem(i).getData());
				}
				else
				{
					lstFields.add((EditableDataObject)tblSelected.getItem(i).getData());
				}
			}
			
			tblSelected.removeAll();
			for (int i = 0; i< lstFields.size(); i++)
			{
				OrderedDataObject field = (OrderedDataObject)lstFields.get(i);
				
				TableItem item = new TableItem(tblSelected, SWT.NONE);
				item.setText(field.toString());
				item.setData(field);
			}
			
			tblSelected.select(selection - 1);
		}
	}
	
	public void fillTables()
	{
		// Both tables are emptied and nothing is reloaded here.
		tblNotSelected.removeAll();
		tblSelected.removeAll();
	}
}
