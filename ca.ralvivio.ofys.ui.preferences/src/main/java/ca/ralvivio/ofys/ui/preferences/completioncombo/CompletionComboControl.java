/*
 * Concrete control that loads the items of the editor's current combo type from the server and
 * lets the user clean, replace or deactivate them. showDataObject clears both tables, enables or
 * disables the widgets depending on whether a combo type exists, and then reloads the items. The
 * item request is asynchronous: its callback posts to the UI thread, which fills both tables with
 * the same sorted, active items. Each button handler builds a request from the current selection
 * and sends it with a callback that calls refresh, so every completed action reruns
 * showDataObject. On a connection failure a message is shown; on any other exception it is logged.
 * In both cases the callback is killed if it is still alive.
 */
package ca.ralvivio.ofys.ui.preferences.completioncombo;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionComboType;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.actions.IRefreshable;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class CompletionComboControl extends BaseCompletionComboControl implements IRefreshable {
	public CompletionComboControl(Composite parent,final FormToolkit toolkit, CompletionComboEditor editor) { 
		super(parent, toolkit, editor);
		
	}

	/**
	 * Both branches clear the tables first, so no old rows stay visible while the new data loads.
	 */
	public void showDataObject() {
		XCompletionComboType comboType = getComboType();

		if (comboType == null) {
			lblComboName.setText(null);
			tblComboItems.removeAll();
			tblComboItems.setEnabled(false);
			tblComboItems2.removeAll();
			tblComboItems2.setEnabled(false);
			cmdCleanAll.setEnabled(false);
			cmdReplace.setEnabled(false);
			cmdDeactivate.setEnabled(false);
		} else {
			lblComboName.setText(comboType.getText());
			tblComboItems.removeAll();
			tblComboItems.setEnabled(true);
			tblComboItems2.removeAll();
			tblComboItems2.setEnabled(true);
			cmdCleanAll.setEnabled(true);
			cmdReplace.setEnabled(true);
			cmdDeactivate.setEnabled(true);
		}
		
		// The tables are reloaded even when the type is null; that path clears the tables without
		// contacting the server.
		fillCompletionComboList();
		
		return;
	}
	
	/**
	 * Fill the completionCombo tables asynchronously
	 */
	
	public void fillCompletionComboList(){
		XSession xSession = Application.get().getGlobalInstances().getSession();
		XCompletionComboType comboType = getComboType();
		
		if (xSession == null || comboType == null) {
			fillCompletionComboList(null);
			return;
		}
		
		final JobCallback callback = new JobCallback(Messages.getString("DONNEES",new String[]{}), DefaultStatusHandler.getInstance()) {
			@Override
			public void responseReceived(final ReturnObject response) {
				// SWT widgets can only be changed on the UI thread, so the table update is posted
				// there with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// A null response or a null payload leaves both tables empty. The payload
						// is cast to a raw List without checking its element type.
						if (response != null && response.getObj() != null) {
							fillCompletionComboList((List)response.getObj());
						} else {
							fillCompletionComboList(null);
						}		
					}
				});
			}
		};
		
		try {
			CompletionComboAccessorClient.getInstance().findAllAsync(xSession, callback, comboType.getType());
		} catch (CannotConnectToServerException e) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			// The callback is killed only if it is not already dead, so a callback is never killed
			// twice.
			if (! callback.killed()) {
				callback.kill();
			}
		} catch (Exception e) {
			Log.severe(e);
			if (! callback.killed()) {
				callback.kill();
			}
		} 
	}

	/**
	 * Sorts the caller's list in place by getText, using String.compareTo, which is
	 * case-sensitive; for example "b", "a", "B" sorts to "B", "a", "b". Inactive items are
	 * skipped. Both tables receive identical rows in the same order, and each row carries its item
	 * as data.
	 */
	public void fillCompletionComboList(List<ICompletionComboItem> list) {
		tblComboItems.removeAll();
		tblComboItems2.removeAll();
		
		TableItem tableItem = null;
		
		if (list != null){
			//sort alphabetically
			Collections.sort(list, new Comparator<ICompletionComboItem>() {
				public int compare(ICompletionComboItem o1, ICompletionComboItem o2) {
					return o1.getText().compareTo(o2.getText());
				}
			});
			
			for(ICompletionComboItem completionComboItem : list) {
				if (completionComboItem.isActive()) {
					tableItem = new TableItem(tblComboItems,SWT.NONE);
					tableItem.setText(completionComboItem.getText());
					// Storing the item on the row is what lets the button handlers get the items
					// back from the table selection.
					tableItem.setData(completionComboItem);
					
					tableItem = new TableItem(tblComboItems2,SWT.NONE);
					tableItem.setText(completionComboItem.getText());
					tableItem.setData(completionComboItem);
				}
			}
		} 
	}
	
		@Override
		protected void btnCleanAllSelected() {
			XSession xSession = Application.get().getGlobalInstances().getSession();
			XCompletionComboType comboType = getComboType();

			// Without a session and a type, the click does nothing.
			if (xSession != null & comboType != null ) {
				final JobCallback callback = new JobCallback(Messages.getString("NETTOYER",new String[]{}), DefaultStatusHandler.getInstance()) {
					@Override
					public void responseReceived(final ReturnObject response) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// The view refreshes whatever the response contains.
								CompletionComboControl.this.refresh();
							}
						});
					}
				};
			
				try {
					// The editor's hashCode is passed as the first argument, as it is in the
					// replace and deactivate requests.
					CompletionComboAccessorClient.getInstance().cleanType(getParentEditor().hashCode(), xSession, callback, comboType.getType());
				} catch (CannotConnectToServerException e) {
					MessageUtil.cannotConnectToServerExceptionMsg();
					if (! callback.killed()) {
						callback.kill();
					}
				} catch (Exception e) {
					Log.severe(e);
					if (! callback.killed()) {
						callback.kill();
					}
				} 
			}
		}
		
		@Override
		protected void btnReplaceSelected() {
			XSession xSession = Application.get().getGlobalInstances().getSession();
			XCompletionComboType comboType = getComboType();

			// Both tables need a selection; getSelectionIndex returns -1 when no row is selected.
			if (xSession != null & comboType != null && tblComboItems.getSelectionIndex() != -1 && tblComboItems2.getSelectionIndex() != -1) {
				
				ArrayList<ICompletionComboItem> list = new ArrayList<ICompletionComboItem>();
				// Every selected row of the multi-select left table becomes an item to be
				// replaced.
				TableItem[] tableItems = tblComboItems.getSelection();
				for (int i = 0; i < tableItems.length; i++) {
					list.add((ICompletionComboItem)tableItems[i].getData());
				}
				
				// The right table is single-select and the check above guarantees one selected
				// row, so index 0 is the replacement item.
				ICompletionComboItem ccbItembBy = (ICompletionComboItem)tblComboItems2.getSelection()[0].getData();

				
				final JobCallback callback = new JobCallback(Messages.getString("REMPLACER",new String[]{}), DefaultStatusHandler.getInstance()) {
					@Override
					public void responseReceived(final ReturnObject response) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								CompletionComboControl.this.refresh();
							}
						});
					}
				};
			
				try {
					CompletionComboAccessorClient.getInstance().replaceComboItem(getParentEditor().hashCode(), xSession, callback, comboType.getType(), list,ccbItembBy);
				} catch (CannotConnectToServerException e) {
					MessageUtil.cannotConnectToServerExceptionMsg();
					if (! callback.killed()) {
						callback.kill();
					}
				} catch (Exception e) {
					Log.severe(e);
					if (! callback.killed()) {
						callback.kill();
					}
				} 
			}
		}
			
		@Override
		protected void btnDeactivateSelected() {
			XSession xSession = Application.get().getGlobalInstances().getSession();
			XCompletionComboType comboType = getComboType();

			// Only the left table's selection matters here, and several items can be deactivated
			// at once.
			if (xSession != null & comboType != null && tblComboItems.getSelectionIndex() != -1) {
				
				ArrayList<ICompletionComboItem> list = new ArrayList<ICompletionComboItem>();
				TableItem[] tableItems = tblComboItems.getSelection();
				for (int i = 0; i < tableItems.length; i++) {
					list.add((ICompletionComboItem)tableItems[i].getData());
				}
				
				
				final JobCallback callback = new JobCallback(Messages.getString("DESACTIVER",new String[]{}), DefaultStatusHandler.getInstance()) {
					@Override
					public void responseReceived(final ReturnObject response) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								CompletionComboControl.this.refresh();
							}
						});
					}
				};
			
				try {
					CompletionComboAccessorClient.getInstance().desactiveComboItem(getParentEditor().hashCode(), xSession, callback, comboType.getType(), list);
				} catch (CannotConnectToServerException e) {
					MessageUtil.cannotConnectToServerExceptionMsg();
					if (! callback.killed()) {
						callback.kill();
					}
				} catch (Exception e) {
					Log.severe(e);
					if (! callback.killed()) {
						callback.kill();
					}
				} 
			}
		}

		/**
		 * Rebuilds the whole view and reloads from the server; the action callbacks call this
		 * after each response.
		 */
		public void refresh() {
			showDataObject();
		}
}
