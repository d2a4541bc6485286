/*
 * Search composite that adds a web search next to the base search. Enter runs the regular search,
 * Ctrl+Enter runs the web search and Escape closes the composite. The button bar places a web
 * search button left of the search button and hides the new and custom buttons. Subclasses
 * implement searchWeb; webSearchButtonSelected shows a loading row first and empties the table if
 * that search fails.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.form.MyButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseSearchCompositeWeb extends BaseSearchComposite {
 
	protected MyButton btnSearchWeb;
	 
	
	public BaseSearchCompositeWeb(Composite parent, int style) {
		// Constructors without a toolkit pass null, and those without the flag pass false for
		// applySoundHelper.
		super(parent, null, style, false);
	}

	public BaseSearchCompositeWeb(Composite parent, FormToolkit toolkit, int style) {
		super(parent, toolkit, style, false);
	}
	
	public BaseSearchCompositeWeb(Composite parent, int style, boolean applySoundHelper) {
		super(parent, null, style, applySoundHelper);
	}

	public BaseSearchCompositeWeb(Composite parent, FormToolkit toolkit, int style, boolean applySoundHelper) {
		super(parent, toolkit, style, applySoundHelper);
	}
	
	@Override
	protected KeyAdapter getKeyAdpater() {
		return new KeyAdapter() {
			
			public void keyPressed(KeyEvent e) {
				if (e.character == '\r') {
					e.doit = false; //< Ne pas propager cette frappe de touche.
					
					// stateMask must equal SWT.CTRL exactly, so Ctrl+Shift+Enter falls through to
					// the regular search.
					if (e.stateMask == SWT.CTRL) {
						webSearchButtonSelected();
					} else {
						searchButtonSelected();
					}
				} else if(e.character == SWT.ESC) {
					internClose();
				}
			}
			
		};
	}
 	
	@Override
	protected void buildBtnBar(Composite parent, MyButton btnSearch, MyButton btnNew, MyButton btnCustom, FormToolkit toolkit, MyButton btnListTemplates, MyButton btnTemplateActionMenu) {
		System.out.println("BUILD BTN");
		btnSearchWeb = new MyButton(parent, Messages.getString("RECHERCHER_WEB", new String[0]), 64, toolkit);
		btnSearchWeb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				webSearchButtonSelected();
			}
		});
		btnSearchWeb.setToolTipText(Messages.getString("CTRLRETOUR", new String[0]));
		
		// The new and custom buttons still get layout data but are then hidden, so the web search
		// button effectively takes their place.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(btnSearchWeb.getControl(), 5);
		data.width = MyButton.getStandardButtonWidth();
		btnNew.setLayoutData(data);
		btnNew.setVisible(false);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(btnSearchWeb.getControl(), 5);
		data.width = MyButton.getStandardButtonWidth();
		btnCustom.setLayoutData(data);
		btnCustom.setVisible(false);
		
		// The negative offset keeps the web search button 5 px to the left of the search button.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.right = new FormAttachment(btnSearch.getControl(), -5);
		data.width = MyButton.getStandardButtonWidth();
		btnSearchWeb.setLayoutData(data);		
		
		// With the template tool, the row chains from the right edge as search, then list
		// templates, then the template action menu. Without it, search sits at the right edge.
		if (isWithTemplateTool) {
			data = new FormData();
			data.top = new FormAttachment(0);
			data.right = new FormAttachment(btnListTemplates.getControl(), 0);
			data.width = MyButton.getStandardButtonWidth();
			btnSearch.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(0);
			data.right = new FormAttachment(btnTemplateActionMenu.getControl(), 0);
			btnListTemplates.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(0);
			data.right = new FormAttachment(100);		
			btnTemplateActionMenu.setLayoutData(data);
		} else {
			data = new FormData();
			data.top = new FormAttachment(0);
			data.right = new FormAttachment(100);
			data.width = MyButton.getStandardButtonWidth();
			btnSearch.setLayoutData(data);
		}
	}
	
	protected void webSearchButtonSelected() {
		long la = System.currentTimeMillis();
		SearchItem[] searchItemList=new SearchItem[1];
		// A single placeholder row with a null first argument and the loading text stays in the
		// table while searchWeb runs synchronously on the calling thread.
		searchItemList[0]=new SearchItem(null, Messages.getString("CHARGEMENT", new String[0]));
		loadSearchListInTable(searchItemList);
		try {
			searchWeb();
		}catch(ErrorWhileSearchingException e){
			// On failure the loading row is replaced by an empty list, so the placeholder does not
			// linger.
			loadSearchListInTable(new SearchItem[0]);
		}
		
		System.out.println("SEARCH TIME : " + (System.currentTimeMillis() - la));		
	}

	/**
	 * Implementations throw ErrorWhileSearchingException to have the result table cleared.
	 */
	protected abstract void searchWeb() throws ErrorWhileSearchingException;
	
}
