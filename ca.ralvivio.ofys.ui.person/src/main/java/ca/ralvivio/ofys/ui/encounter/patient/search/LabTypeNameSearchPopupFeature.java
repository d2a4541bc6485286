/*
 * Shows a tool-window popup for picking lab type names. A search box filters a list fetched from
 * the server, and Enter or double-click copies the selected names into the caller's model set and
 * a second table. Delete removes them, and an alias field can name the whole selection. State is
 * shared through the model set, changed in place, the source list, filled asynchronously, and the
 * alias string, and subclasses react through the empty modelModified, added and deleted hooks.
 * setShowAlias and setShowModelTable only take effect if called before the popup is built, since
 * they are read only while building it.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import apple.finder.search.ui.UI;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.EncounterAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.SWTDelayedListener;
import ca.ralvivio.ofys.ui.controls.form.MyTable;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumn;
import ca.ralvivio.ofys.ui.controls.popup.PopupFeature;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LabTypeNameSearchPopupFeature extends PopupFeature {

	/**
	 * Full name list from the server. It stays null until the response arrives, and filtering does
	 * nothing while it is null.
	 */
	protected List<String> source;

	private MyTable<String> sourceTable;

	/**
	 * The caller's set, kept and changed directly rather than copied, so the caller sees every
	 * addition and removal.
	 */
	private final Set<String> model;

	private String alias;

	private MyTable<String> modelTable;

	private boolean showAlias;

	private boolean showModelTable;

	public LabTypeNameSearchPopupFeature(Control control, Set<String> model, String alias) {
		super(control);
		this.alias = alias;
		this.showPopupDown = true;
		this.showAlias = true;
		this.showModelTable = true;
		this.model = model;
	}

	@Override
	protected Shell createPopupControlOverride(Shell parentShell) {
		Shell shell = new Shell(parentShell, SWT.TOOL);

		final Shell parent = shell;

		final Label searchTip = new Label(parent, SWT.CENTER | SWT.WRAP);
		if (this.isShowModelTable()) {
			searchTip.setText("Utiliser 'Enter' ou Double-cliquer pour ajouter et 'Supprimer' pour supprimer");
		} else {
			searchTip.setText("Utiliser 'Enter' ou Double-cliquer pour ajouter");
		}

		// The model table is built and loaded from the model set even when it is hidden, because
		// the add and delete handlers below write to it.
		this.modelTable = new MyTable<>(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);

		this.createTableColumns(this.modelTable);
		this.modelTable.setItems(this.model);

		final Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);

		final Text searchText = new Text(parent, SWT.BORDER);

		Label lblAlias = new Label(parent, SWT.LEFT);
		lblAlias.setText("Alias - Utiliser un alias pour décrire votre sélection à place d'une longue liste de code");

		final Text txtAlias = new Text(parent, SWT.BORDER | SWT.SINGLE);
		txtAlias.setText(alias == null ? "" : alias);

		this.sourceTable = new MyTable<>(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		this.createTableColumns(this.sourceTable);

		FormLayout layout = new FormLayout();
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		layout.spacing = 5;
		parent.setLayout(layout);

		// The layout stacks from top to bottom: search box, source table 200 pixels high, tip,
		// separator, model table when shown, then alias label and alias field, each stretched to
		// full width.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		searchText.setLayoutData(data);

		data = new FormData();

		data = new FormData();
		data.top = new FormAttachment(searchText);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 200;
		this.sourceTable.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.sourceTable.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		searchTip.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(searchTip);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		separator.setLayoutData(data);

		if (this.isShowModelTable()) {
			data = new FormData();
			data.top = new FormAttachment(separator);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			data.height = 200;
			this.modelTable.setLayoutData(data);
		}

		this.modelTable.setVisible(this.isShowModelTable());

		data = new FormData();
		// When the model table is hidden it gets no layout data, so the alias label attaches under
		// the tip instead.
		data.top = new FormAttachment(this.isShowModelTable() ? this.modelTable.getControl() : searchTip);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblAlias.setLayoutData(data);
		lblAlias.setVisible(this.isShowAlias());

		data = new FormData();
		data.top = new FormAttachment(lblAlias);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtAlias.setLayoutData(data);
		txtAlias.setVisible(this.isShowAlias());

		// Alias edits go through an SWTDelayedListener built with 500 and SWT.Modify. The handler
		// copies the text into alias and calls modelModified so the owner can relabel.
		txtAlias.addListener(SWT.Modify, new SWTDelayedListener(500, SWT.Modify) {
			@Override
			public void handleEventOverride(Event e) {
				LabTypeNameSearchPopupFeature.this.alias = txtAlias.getText();
				LabTypeNameSearchPopupFeature.this.modelModified();
			}
		});

		searchText.addListener(SWT.Modify, new SWTDelayedListener(500, SWT.Modify) {
			@Override
			public void handleEventOverride(Event e) {
				LabTypeNameSearchPopupFeature.this.filterSourceTable(searchText.getText());
			}
		});

		this.sourceTable.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Set.add returns false for names already in the model, so only new names reach
				// the model table. The hooks fire only if at least one name was new, and added
				// still receives the full selection.
				if (UI.CR(e)) {
					List<String> selection = LabTypeNameSearchPopupFeature.this.sourceTable.getSelection();
					boolean added = false;
					for (String x : selection) {
						if (LabTypeNameSearchPopupFeature.this.model.add(x)) {
							added = true;
							LabTypeNameSearchPopupFeature.this.modelTable.add(x);
						}
					}
					if (added) {
						UI.autoAdjustColumnWidthToContent(LabTypeNameSearchPopupFeature.this.modelTable.getControl());
						LabTypeNameSearchPopupFeature.this.modelModified();
						LabTypeNameSearchPopupFeature.this.added(selection);
					}
				}
			}

		});

		this.sourceTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Follows the same adding rule as the Enter key: duplicates are skipped, and the
				// hooks fire only when something new was added.
				List<String> selection = LabTypeNameSearchPopupFeature.this.sourceTable.getSelection();
				boolean added = false;
				for (String x : selection) {
					if (LabTypeNameSearchPopupFeature.this.model.add(x)) {
						added = true;
						LabTypeNameSearchPopupFeature.this.modelTable.add(x);
					}
				}
				if (added) {
					UI.autoAdjustColumnWidthToContent(LabTypeNameSearchPopupFeature.this.modelTable.getControl());
					LabTypeNameSearchPopupFeature.this.modelModified();
					LabTypeNameSearchPopupFeature.this.added(selection);
				}
			}
		});

		this.modelTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// delete key
				if (e.character == SWT.DEL) {
					List<String> selection = LabTypeNameSearchPopupFeature.this.modelTable.getSelection();
					LabTypeNameSearchPopupFeature.this.modelTable.remove(selection);
					LabTypeNameSearchPopupFeature.this.model.removeAll(selection);
					if (LabTypeNameSearchPopupFeature.this.modelTable.getItemCount() > 0) {
						LabTypeNameSearchPopupFeature.this.modelTable.select(0);
					}
					UI.autoAdjustColumnWidthToContent(LabTypeNameSearchPopupFeature.this.modelTable.getControl());
					LabTypeNameSearchPopupFeature.this.modelModified();
					LabTypeNameSearchPopupFeature.this.deleted(selection);
				}
			}

		});

		// Packs to get the natural height, then fixes the width at 500. The server fetch starts
		// only after the widgets exist, so the response has a table to fill.
		shell.pack();
		shell.setSize(500, shell.getSize().y);
		this.search(parent, this.sourceTable);

		this.setPopupFirstFocusControl(searchText);

		return shell;
	}

	/**
	 * Keeps source entries, in source order and skipping nulls, that contain every space-separated
	 * token of the query once both pass through NormalizeToLowercase. For example, query "gluc
	 * sang" keeps "glucose sanguin" but not "glucose urine". An empty query splits into one empty
	 * token, which every entry contains, so the full list comes back, and a double space adds an
	 * empty token that matches everything.
	 */
	protected void filterSourceTable(String text) {
		if (this.source == null) {
			return;
		}
		this.sourceTable.removeAll();
		text = StringUtils.NormalizeToLowercase(text);
		String[] split = text.split(" ");

		for (String e : this.source) {
			if (e != null) {
				String normalized = StringUtils.NormalizeToLowercase(e);
				boolean contains = true;
				for (int i = 0; i < split.length; i++) {
					if (!normalized.contains(split[i])) {
						contains = false;
						break;
					}
				}
				if (contains) {
					this.sourceTable.add(e);
				}
			}
		}
		UI.autoAdjustColumnWidthToContent(this.sourceTable.getControl());
	}

	private void search(Shell parent, MyTable<String> searchTable) {
		// The response object is cast to a list of strings and stored. The table update is posted
		// with asyncExec to the display thread and skipped if the popup is by then null or
		// disposed.
		Callback callback = new Callback() {
			@Override
			public void responseReceived(ReturnObject response) {
				LabTypeNameSearchPopupFeature.this.source = (List<String>) response.getObj();

				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (LabTypeNameSearchPopupFeature.this.getPopup() != null && !LabTypeNameSearchPopupFeature.this.getPopup().isDisposed()) {
							LabTypeNameSearchPopupFeature.this.sourceTable.setItems(LabTypeNameSearchPopupFeature.this.source);
							UI.autoAdjustColumnWidthToContent(LabTypeNameSearchPopupFeature.this.sourceTable.getControl());
						}
					}
				});
			}
		};

		try {
			EncounterAccessorClient.getInstance().findLabTypeNames(Application.get().getGlobalInstances().getSession(), callback);
		} catch (CannotConnectToServerException e) {
			MessageUtil.cannotConnectToServerExceptionMsg();
		} catch (Exception e) {
			callback.kill();
		}
	}

	protected void createTableColumns(MyTable<String> table) {
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		/*
		 * Setup table viewer
		 */
		final List<SearchColumn> tableColumns = new ArrayList<SearchColumn>();
		// A single column headed Nom shows the name itself, with its minWidth data set to 150.
		SearchColumn<String> sc = new SearchColumn<String>(table.getControl(), "Nom") {
			@Override
			public String getText(String e) {
				return e;
			}
		};
		sc.getColumn().setData("minWidth", 150);
		tableColumns.add(sc);

		// Builds each row's cell texts by asking every column in tableColumns for its text, so
		// adding a SearchColumn to that list adds a cell.
		table.setLabelProvider(new ProviderAR<String, String[]>() {
			@Override
			public String[] get(String e) {
				int size = tableColumns.size();
				String[] s = new String[size];
				for (int i = 0; i < size; i++) {
					s[i] = tableColumns.get(i).getText(e);
				}
				return s;
			}
		});

		UI.autoAdjustColumnWidthToContent(table.getControl());
	}

	public Set<String> getModel() {
		return this.model;
	}

	/**
	 * Called after each alias edit, addition or deletion. It is empty here for subclasses to
	 * override.
	 */
	protected void modelModified() {
	}

	/**
	 * Receives the selection that was removed, which may be empty.
	 */
	protected void deleted(List<String> selection) {
	}

	/**
	 * Receives the whole selection, including names that were already in the model.
	 */
	protected void added(List<String> selection) {
	}

	public String getAlias() {
		return this.alias;
	}

	@Override
	protected void refreshPopup() {
	}

	public boolean isShowAlias() {
		return this.showAlias;
	}

	public void setShowAlias(boolean showAlias) {
		this.showAlias = showAlias;
	}

	public boolean isShowModelTable() {
		return this.showModelTable;
	}

	public void setShowModelTable(boolean showModelTable) {
		this.showModelTable = showModelTable;
	}
}
