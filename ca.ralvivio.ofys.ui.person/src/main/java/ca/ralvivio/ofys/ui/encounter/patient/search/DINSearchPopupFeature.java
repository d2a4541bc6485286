/*
 * A popup for searching drug identification numbers (DINs) through the RxDrugRef accessor and
 * adding chosen results to sets owned by the caller. The user runs a search from the text field or
 * the button, and the hits fill the source table. Enter or a double-click copies the selected rows
 * into the DIN model set, which the model table shows. If an AHFS set was supplied and the
 * checkbox is ticked, the therapeutic classes of those rows go into the AHFS set instead. Every
 * change to either set, or to the alias field, calls the empty hooks modelModified, added and
 * deleted, which subclasses override to react.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import apple.finder.search.ui.UI;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.AHFS;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.DIN;
import ca.ralvivio.ofys.ui.controls.SWTDelayedListener;
import ca.ralvivio.ofys.ui.controls.form.MyTable;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumn;
import ca.ralvivio.ofys.ui.controls.popup.PopupFeature;
import ca.ralvivio.rxdrugref.IRxDrugRefAccessor;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DINSearchPopupFeature extends PopupFeature {
	
	private static final Logger logger = Logger.getLogger(DINSearchPopupFeature.class.getName());

	/**
	 * Holds the rows of the last search. search replaces this list and fillSourceTable refills it,
	 * and filterSourceTable reads it, so it must be non-null before either of those two runs.
	 */
	protected List<DIN> source;
	private MyTable<DIN> sourceTable;
	/**
	 * The caller's set, changed in place by adds and deletes. Because it is a Set, a DIN that is
	 * already present is not added again.
	 */
	private final Set<DIN> model;
	/**
	 * This is null when the first constructor is used. When it is non-null, the checkbox is laid
	 * out and the AHFS adding mode becomes reachable.
	 */
	private final Set<AHFS> modelAhfs;
	private String alias;
	
	private MyTable<DIN> modelTable;
	
	private boolean showAlias;
	private boolean showModelTable;
	/**
	 * Updated by the checkbox listener and read on each add to choose between adding DINs and
	 * adding AHFS classes.
	 */
	private boolean addAhfsInsteadOfDin;
	
	public DINSearchPopupFeature(Control control, Set<DIN> model, String alias) {
		super(control);
		this.alias = alias;
		this.showPopupDown = true;
		this.showAlias = true;
        this.showModelTable = true;
		this.model = model;
		this.modelAhfs = null;
        this.addAhfsInsteadOfDin = false;
	}
    
    /**
     * The model table is shown only when no AHFS set is given, since AHFS additions never appear
     * in that DIN table.
     */
    public DINSearchPopupFeature(Control control, Set<DIN> model, Set<AHFS> ahfsModel, String alias) {
        super(control);
        this.alias = alias;
        this.showPopupDown = true;
        this.showAlias = true;
        this.model = model;
        this.modelAhfs = ahfsModel;
        this.showModelTable = modelAhfs == null;
        this.addAhfsInsteadOfDin = false;
    }
	
	@Override
	protected Shell createPopupControlOverride(Shell parentShell) {
		final Shell shell = new Shell(parentShell, SWT.TOOL);
		Shell parent = shell;
		
		Label searchTip = new Label(parent, SWT.CENTER | SWT.WRAP);
		if(isShowModelTable()) {
			searchTip.setText("Utiliser 'Enter' ou Double-cliquer pour ajouter et 'Supprimer' pour supprimer");
		} else {
			searchTip.setText("Utiliser 'Enter' ou Double-cliquer pour ajouter");
		}
		
		// Created even when hidden, because the Delete listener and addDINselectionToModel always
		// use it.
		modelTable = new MyTable<DIN>(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		createTableColumns(modelTable);
		modelTable.setItems(model);
		
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		
		final Button searchButton = new Button(parent, SWT.PUSH);
		searchButton.setText("Rechercher");

        // Always created. It is attached to the layout only when modelAhfs is non-null, and hidden
        // otherwise.
        final Button chkAddAHFS = new Button(parent, SWT.CHECK);
        chkAddAHFS.setText("Ajouter la classe thérapheutique au lieu du din");
        chkAddAHFS.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addAhfsInsteadOfDin = chkAddAHFS.getSelection();
            };
        });
		
		final Text searchText = new Text(parent, SWT.BORDER);
		searchText.setMessage("Recherche par nom commercial");
		
		Label lblAlias = new Label(parent, SWT.LEFT);
		lblAlias.setText("Alias - Utiliser un alias pour décrire votre sélection à place d'une longue liste de code");
		
		final Text txtAlias = new Text(parent, SWT.BORDER | SWT.SINGLE);
		txtAlias.setText(alias == null ? "" : alias);
		
		sourceTable = new MyTable<DIN>(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		createTableColumns(sourceTable);
		
		// Controls stack top to bottom: search row, optional checkbox, source table, tip,
		// separator, optional model table, then alias label and field.
		FormLayout layout = new FormLayout();
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		layout.spacing = 5;
		
		parent.setLayout(layout);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		// Attaching the right edge to the button lets the text field stretch while the button
		// stays pinned at 100%.
		data.right = new FormAttachment(searchButton);
		searchText.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.right = new FormAttachment(100);
		searchButton.setLayoutData(data);
		
		if(modelAhfs != null) {
		    data = new FormData();
	        data.top = new FormAttachment(searchButton);
	        data.left = new FormAttachment(0);
	        data.right = new FormAttachment(100);
	        chkAddAHFS.setLayoutData(data);
		} else {
            chkAddAHFS.setVisible(false);
        }
	
		data = new FormData();
		data.top = new FormAttachment(modelAhfs != null ? chkAddAHFS : searchButton);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 200;
		sourceTable.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(sourceTable.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		searchTip.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(searchTip);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		separator.setLayoutData(data);

		if(isShowModelTable()) {
			data = new FormData();
			data.top = new FormAttachment(separator);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			data.height = 200;
			modelTable.setLayoutData(data);
		}
		modelTable.setVisible(isShowModelTable());
		
		data = new FormData();
		// With the model table hidden, the alias label attaches directly under the tip instead of
		// under the separator.
		data.top = new FormAttachment(isShowModelTable()?modelTable.getControl():searchTip);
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
		
		// Searches on key release when UI.CR accepts the event, the same action as the button.
		searchText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(UI.CR(e)) {
					search(searchText.getText(), parent, sourceTable);
				}
			};
		});

		// The handler copies the field into alias before calling modelModified, so an override can
		// read the new value through getAlias().
		txtAlias.addListener(SWT.Modify, new SWTDelayedListener(500l, SWT.Modify) {
			@Override
			public void handleEventOverride(Event e) {
				alias = txtAlias.getText();
				modelModified();
			}
		});
		
		searchButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				search(searchText.getText(), parent, sourceTable);
			}
		});

		sourceTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(UI.CR(e)) {
                    addSelectionToModel();
				}
			}
		});
		
		sourceTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
                addSelectionToModel();
			}
		});
		
		modelTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Removes the selected rows from both the table and the model. It then reselects
				// the first remaining row so repeated Delete presses keep working, and calls the
				// hooks last.
				if(e.character == SWT.DEL) {
					List<DIN> selection = modelTable.getSelection();
					modelTable.remove(selection);
					model.removeAll(selection);
					if(modelTable.getItemCount() > 0) {
						modelTable.select(0);
					}
					UI.autoAdjustColumnWidthToContent(modelTable.getControl());
					modelModified();
					deleted(selection);
				}
			}
		});
		
		// pack sets the natural height; the width is then forced to 500 while that height is kept.
		shell.pack();
		
		shell.setSize(500, shell.getSize().y);
		
		setPopupFirstFocusControl(searchText);
		
		return shell;
	}
	
	/**
	 * A case-insensitive substring match over source. For example "ASA" matches "Aspirin ASA 80".
	 * Rows with a null commercial name are always left out, and empty text keeps every other row.
	 */
	protected void filterSourceTable(String text) {
		text = text.toLowerCase();
		
		sourceTable.removeAll();
		for(DIN e : source) {
			if(e.commercialName != null && e.commercialName.toLowerCase().contains(text)) {
				sourceTable.add(e);
			}
		}
		UI.autoAdjustColumnWidthToContent(sourceTable.getControl());
	}

	/**
	 * Blank text returns before anything changes. Otherwise the trimmed text is sent to the
	 * accessor. Any exception is logged at SEVERE and not rethrown.
	 */
	private void search(final String text, final Shell parent, final MyTable<DIN> searchTable) {
		try {
			if(StringUtils.isBlank(text)) {
				return;
			}
			source = new ArrayList<>();
			
			IRxDrugRefAccessor rxDrugRef = Application.get().getDataAccessors().getRxDrugRefAccessor();
			List<DIN> dins = rxDrugRef.findDins(text.trim());
			
			fillSourceTable(dins);
			
		} catch(Exception e) {
			logger.log(Level.SEVERE, "failed to search din with text "+text, e);
		}
	}
	
	/**
	 * Ignores results when the popup is gone or disposed. The list's elements are copied into
	 * source, so the caller's list is not kept.
	 */
	protected void fillSourceTable(List<DIN> list) {
		if(getPopup() == null || getPopup().isDisposed()) return;
		
		source.clear();
		source.addAll(list);
		
		sourceTable.setItems(source);
		UI.autoAdjustColumnWidthToContent(sourceTable.getControl());
	}

	/**
	 * Builds two columns, the DIN number and the commercial name. The label provider makes each
	 * row's cells by asking the columns in list order, so cell order follows column order.
	 */
	protected void createTableColumns(MyTable<DIN> table) {
		final MyTable<DIN> tab = table;
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		final List<SearchColumn> tableColumns = new ArrayList<SearchColumn>();
		SearchColumn<DIN> sc = new SearchColumn<DIN>(tab.getControl(), "DIN") {
			@Override
			public String getText(DIN e) {
				return String.valueOf(e.din);
			}
		};
		tableColumns.add(sc);

		sc = new SearchColumn<DIN>(tab.getControl(), "Nom commercial") {
			@Override
			public String getText(DIN e) {
				return e.commercialName;
			}
		};
		sc.getColumn().setData("minWidth", 150);
		tableColumns.add(sc);

		tab.setLabelProvider(new ProviderAR<DIN, String[]>() {
			@Override
			public String[] get(DIN e) {
				int size = tableColumns.size();
				String[] s = new String[size];
				for(int i = 0; i < size; i++) {
					s[i] = tableColumns.get(i).getText(e);
				}
				return s;
			}
		});
		
		UI.autoAdjustColumnWidthToContent(tab.getControl());
	}

	public Set<DIN> getModel() {
		return model;
	}
	
	/**
	 * The base does nothing; subclasses override it to react after either set or the alias
	 * changes.
	 */
	protected void modelModified() {
		
	}
	
	protected void deleted(List<?> selection) {
		
	}
	
	protected void added(List<?> selection) {
		
	}

	public String getAlias() {
		return alias;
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

    /**
     * The checkbox state chosen at the moment of adding decides which set receives the selection.
     */
    private void addSelectionToModel() {
        if(addAhfsInsteadOfDin) {
            addAHFSselectionToModel();
        } else {
            addDINselectionToModel();
        }
    }

    /**
     * Only DINs that are new to the model are added to the table. The hooks run once, and only if
     * at least one was new, but they receive the whole selection, including any duplicates.
     */
    private void addDINselectionToModel() {
        List<DIN> selection = sourceTable.getSelection();
        boolean added = false;
        for(DIN din : selection) {
            if(model.add(din)) {
                added = true;
                modelTable.add(din);
            }
        }
        if(added) {
            UI.autoAdjustColumnWidthToContent(modelTable.getControl());
            modelModified();
            added(selection);
        }
    }

    /**
     * addAll returns true only when the AHFS set changed, so selecting classes that are already
     * present triggers no hooks. The model table is not touched here.
     */
    private void addAHFSselectionToModel() {
        List<DIN> dins = sourceTable.getSelection();
        List<AHFS> selection = getAhfsFromDin(dins);
        boolean added = modelAhfs.addAll(selection);
        if(added) {
            modelModified();
            added(selection);
        }
    }

    /**
     * Collects the selected DIN numbers, asks the accessor for each DIN's AHFS ids, and merges
     * them. For example, DINs 1 and 2 mapped to {A,B} and {B} give A and B once each. The result
     * follows HashSet order, and every description is null.
     */
    private List<AHFS> getAhfsFromDin(List<DIN> dins) {
        List<Integer> sdins = new ArrayList<Integer>(dins.size());
        for(DIN din : dins) {
            sdins.add(din.din);
        }

        IRxDrugRefAccessor rxDrugRef = Application.get().getDataAccessors().getRxDrugRefAccessor();
        Map<Integer, Set<String>> dinMapAhfs = rxDrugRef.getAhfsFromDins(sdins);
        Set<String> allAhfs = new HashSet<>(dins.size()*2);
        for(Set<String> ahfsSet : dinMapAhfs.values()) {
            allAhfs.addAll(ahfsSet);
        }
        List<AHFS> ahfs = new ArrayList<>(allAhfs.size());
        for(String ahfsId : allAhfs) {
            ahfs.add(new AHFS(ahfsId, null));
        }

        return ahfs;
    }
}
