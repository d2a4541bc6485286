/*
 * Builds a popup where the user filters a list of AHFS entries and moves chosen ones into a
 * caller-owned set, optionally named by an alias. The entries come from the drug reference
 * accessor. createPopupControlOverride creates the widgets, lays them out and wires the listeners,
 * then calls search to fill sourceTable. Typing in the search field refilters sourceTable from
 * source. Enter or a double-click copies selected rows into model and modelTable, and Delete in
 * modelTable removes them. Each change calls the empty hooks modelModified, added and deleted,
 * which subclasses can override.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import apple.finder.search.ui.UI;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.AHFS;
import ca.ralvivio.ofys.ui.controls.SWTDelayedListener;
import ca.ralvivio.ofys.ui.controls.form.MyTable;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumn;
import ca.ralvivio.ofys.ui.controls.popup.PopupFeature;
import ca.ralvivio.rxdrugref.IRxDrugRefAccessor;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.date.LocaleProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AHFSSearchPopupFeature extends PopupFeature {

	/**
	 * Full entry list set by search; filterSourceTable rebuilds the visible rows from it, so it
	 * relies on search having run first.
	 */
	protected List<AHFS> source ;
	private MyTable<AHFS> sourceTable;
	/**
	 * Caller's set, changed in place by the add and delete handlers; its add result is what keeps
	 * an entry from appearing twice in modelTable.
	 */
	private final Set<AHFS> model;
	/**
	 * Starts as the constructor value and is replaced by the alias field text on each handled
	 * modify event.
	 */
	private String alias;
	private MyTable<AHFS> modelTable;
	private boolean showAlias;
	private boolean showModelTable;

	/**
	 * showPopupDown is inherited; both display flags default to true and must be changed before
	 * the popup is built, since only createPopupControlOverride reads them.
	 */
	public AHFSSearchPopupFeature(Control control, Set<AHFS> model, String alias) {
		super(control);
		this.alias = alias;
		this.showPopupDown = true;
		this.showAlias = true;
		this.showModelTable = true;
		this.model = model;
	}

	/**
	 * Order matters: widgets are created, attached and given listeners, then the shell is packed,
	 * widened to 500 and only then filled by search.
	 */
	protected Shell createPopupControlOverride(Shell parentShell) {
		Shell shell = new Shell(parentShell, SWT.TOOL);
		final Shell parent = shell ;

		Label searchTip = new Label(parent, SWT.CENTER | SWT.WRAP);
		// The Delete hint is shown only with the model table, because deletion is handled only by
		// modelTable's key listener.
		if(isShowModelTable()){
			searchTip.setText("Utiliser 'Enter' ou Double-cliquer pour ajouter et 'Supprimer' pour supprimer");
		}else{
			searchTip.setText("Utiliser 'Enter' ou Double-cliquer pour ajouter");
		}
		
		modelTable = new MyTable<AHFS>(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		createTableColumns(modelTable);
		// modelTable is created even when showModelTable is false; it is just hidden later, so the
		// add handlers still fill it.
		modelTable.setItems(model);
		
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);

		final Text searchText = new Text(parent, SWT.BORDER);
		
		Label lblAlias = new Label(parent, SWT.LEFT);
		lblAlias.setText("Alias - Utiliser un alias pour décrire votre sélection à place d'une longue liste de code");
		final Text txtAlias = new Text(parent, SWT.BORDER | SWT.SINGLE);
		txtAlias.setText(alias == null ? "" : alias);

		sourceTable = new MyTable<AHFS>(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		createTableColumns(sourceTable);

		FormLayout layout = new FormLayout();
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		layout.spacing = 5;

		parent.setLayout(layout);

		FormData data;

		// TEXT SEARCH
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		searchText.setLayoutData(data);

		// TABLE SOURCE

		data = new FormData();
		data = new FormData();
		// Attaching to a control places this edge below that control, so each widget stacks under
		// the previous one with the layout's 5-pixel spacing.
		data.top = new FormAttachment(searchText);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 200;
		sourceTable.setLayoutData(data);
		
		// TIPS
		
		data = new FormData();
		// MyTable is a wrapper, so attachments use its underlying control.
		data.top = new FormAttachment(sourceTable.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		searchTip.setLayoutData(data);

		// separator
		
		data = new FormData();
		data.top = new FormAttachment(searchTip);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		separator.setLayoutData(data);
		
		// TABLE MODEL
		if(isShowModelTable()){
			data = new FormData();
			data.top = new FormAttachment(separator);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			data.height = 200;
			modelTable.setLayoutData(data);
		}
		modelTable.setVisible(isShowModelTable());
		
		// ALIAS
		data = new FormData();
		// With the model table hidden, the alias label hangs under searchTip instead.
		data.top = new FormAttachment(isShowModelTable() ? modelTable.getControl() : searchTip);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblAlias.setLayoutData(data);
		lblAlias.setVisible(isShowAlias());

		data = new FormData();
		data.top = new FormAttachment(lblAlias);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtAlias.setLayoutData(data);
		txtAlias.setVisible(isShowAlias());
		
		// Each handled modify copies the field into alias and notifies modelModified; the listener
		// is built with a delay argument of 500L.
		txtAlias.addListener(SWT.Modify, new SWTDelayedListener(500L, SWT.Modify){

			public void handleEventOverride(Event e){
				alias = txtAlias.getText();
				modelModified();
			}
		});
		
		searchText.addListener(SWT.Modify, new SWTDelayedListener(500L, SWT.Modify){

			public void handleEventOverride(Event e){
				filterSourceTable(searchText.getText());
			}
		});
		
		// Only entries that model.add accepts go into modelTable, yet added receives the whole
		// selection: with model {A} and selection [A, B], only B is shown and added gets [A, B].
		// The hooks run only when at least one entry was new.
		sourceTable.addKeyListener(new KeyAdapter(){
			
			public void keyReleased(KeyEvent e){
				if(UI.CR(e)){
					List<AHFS> selection = sourceTable.getSelection();
					boolean added = false;
					for(AHFS x : selection){
						if(model.add(x)){
							added = true;
							modelTable.add(x);
						}
					}
					if(added){
						UI.autoAdjustColumnWidthToContent(modelTable.getControl());
						modelModified();
						added(selection);
					}
				}
			}
		});
		
		// Same rule as the key handler: new entries only, hooks once, full selection passed to
		// added.
		sourceTable.addMouseListener(new MouseAdapter(){
			
			public void mouseDoubleClick(MouseEvent e){
				List<AHFS> selection = sourceTable.getSelection();
				boolean added = false;
				for(AHFS x : selection){
					if(model.add(x)){
						added = true;
						modelTable.add(x);
					}
				}
				if(added){
					UI.autoAdjustColumnWidthToContent(modelTable.getControl());
					modelModified();
					added(selection);
				}
			}
		});
		
		
		modelTable.addKeyListener(new KeyAdapter(){
			
			public void keyReleased(KeyEvent e){
				// Rows go from the table and the set together; the first remaining row is
				// reselected so Delete can be pressed again, and the hooks run even when the
				// selection was empty.
				if(e.character == SWT.DEL){
					List<AHFS> selection = modelTable.getSelection();
					modelTable.remove(selection);
					model.removeAll(selection);
					if(modelTable.getItemCount() > 0)
						modelTable.select(0);
					UI.autoAdjustColumnWidthToContent(modelTable.getControl());
					modelModified();
					deleted(selection);
				}
			}
		});

		shell.pack();
		// Width is fixed at 500 while the height packed from the content is kept.
		shell.setSize(500, shell.getSize().y);

		search(parent, sourceTable);
		setPopupFirstFocusControl(searchText);
		return shell;
	}
	

	

	/**
	 * Matches as a lowercase substring of id or desc, skipping null fields; an empty text matches
	 * every entry because contains("") is true.
	 */
	protected void filterSourceTable(String text) {
		
		text = text.toLowerCase();
		
		sourceTable.removeAll();
		
		for(AHFS e : source){
			if((e.id != null && e.id.toLowerCase().contains(text)) 
				|| (e.desc != null && e.desc.toLowerCase().contains(text))){
				sourceTable.add(e);
			}
		}
		
		UI.autoAdjustColumnWidthToContent(sourceTable.getControl());
	}

	/**
	 * Copies each accessor entry into a new AHFS from id and desc; on any exception the trace is
	 * printed and source keeps its previous value.
	 */
	private void search(Shell parent, MyTable<AHFS> searchTable) {
		try {
			IRxDrugRefAccessor rxDrugRef = Application.get().getDataAccessors().getRxDrugRefAccessor();
			
			List<AHFS> list = new ArrayList<AHFS>();
			
			if(LocaleProvider.isEnglish()){
				List<AHFS> list2 = rxDrugRef.listClassAHFS_an();
				for(AHFS a : list2){
					list.add(new AHFS(a.id, a.desc));
				}
			}else{
				List<AHFS> list2 = rxDrugRef.listClassAHFS_an();
				for(AHFS a : list2){
					list.add(new AHFS(a.id, a.desc));
				}
			}
			
					
			source = list;
			sourceTable.setItems(source);
			UI.autoAdjustColumnWidthToContent(sourceTable.getControl());
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two columns, Id and Nom; the label provider asks each column in list order, so entry i of
	 * the row array belongs to column i.
	 */
	protected void createTableColumns(MyTable<AHFS> table) {

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		ArrayList<SearchColumn> tableColumns = new ArrayList<SearchColumn>();
		SearchColumn<AHFS> sc;

		sc = new SearchColumn<AHFS>(table.getControl(), "Id") {

			@Override
			public String getText(AHFS e) {
				return e.id;
			}

		};
		
		tableColumns.add(sc);

		sc = new SearchColumn<AHFS>(table.getControl(), "Nom") {

			@Override
			public String getText(AHFS e) {
				return e.desc;
			}

		};
		// Stored as widget data under the key minWidth for code that reads column data.
		sc.getColumn().setData("minWidth", 150);
		tableColumns.add(sc);
		
		table.setLabelProvider(new ProviderAR<AHFS, String[]>(){

			@Override
			public String[] get(AHFS e) {
				int size = tableColumns.size();
				String[] s = new String[size];
				for(int i = 0;i < size;i++){
					s[i] = tableColumns.get(i).getText(e);
				}
				return s;
			}
			
		});

		UI.autoAdjustColumnWidthToContent(table.getControl());
	}

	/**
	 * Returns the same set given to the constructor, reflecting every add and delete made in the
	 * popup.
	 */
	public Set<AHFS> getModel() {
		return model;
	}

	/**
	 * Called after every add, delete or alias change.
	 */
	protected void modelModified() {

	}

	protected void deleted(List<AHFS> selection) {

	}

	protected void added(List<AHFS> selection) {

	}	
	
	/**
	 * Holds the latest alias text handled by the listener, or the constructor value.
	 */
	public String getAlias() {
		return alias ;
	}

	protected void refreshPopup() {
	}

	public boolean isShowAlias() {
		return showAlias;
	}

	public void setShowAlias(boolean showAlias) {
		this.showAlias = showAlias;
	}

	public boolean isShowModelTable() {
		return showModelTable;
	}

	public void setShowModelTable(boolean showModelTable) {
		this.showModelTable = showModelTable;
	}
}
