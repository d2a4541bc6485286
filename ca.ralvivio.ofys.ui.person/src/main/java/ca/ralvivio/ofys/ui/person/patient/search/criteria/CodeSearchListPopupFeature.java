/*
 * Shows a popup in which the user looks up codes of one classification on the server and builds up
 * a selected set, with an optional alias for that set. Typing in the search field queries the
 * server through a delayed listener, and the reply fills the result table on the UI thread if the
 * popup is still open. Enter or a double-click copies result rows into the caller-owned model set
 * and the model table, and Delete removes them. Each change, including alias edits, calls the
 * empty hooks modelModified, added and deleted, which subclasses override to react. The showAlias
 * and showModelTable flags are read only while the popup is built, so they must be set before it
 * opens.
 */
package ca.ralvivio.ofys.ui.person.patient.search.criteria;

import apple.finder.search.ui.UI;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.EncounterAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.ICode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;
import ca.ralvivio.ofys.ui.controls.SWTDelayedListener;
import ca.ralvivio.ofys.ui.controls.form.MyTable2;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumn;
import ca.ralvivio.ofys.ui.controls.popup.PopupFeature;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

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

@SuppressWarnings("unchecked")
public class CodeSearchListPopupFeature<E extends ICode> extends PopupFeature {
	
	/**
	 * Holds the last server result. Each reply replaces the whole list.
	 */
	protected List<E> source;
	private MyTable2<E> sourceTable;
	/**
	 * This is the set supplied by the caller, not a copy, so adding or removing here changes the
	 * caller's value directly.
	 */
	private final Set<E> model;
	/**
	 * Starts from the constructor argument and is replaced by the alias field's text after the
	 * delayed modify listener runs, or when the field is disposed.
	 */
	private String alias;
	private MyTable2<E> modelTable;
	private XCodeClassification classification;
	private boolean showAlias;
	private boolean showModelTable;
	
	
	public CodeSearchListPopupFeature(Control control, Set<E> model, String alias, XCodeClassification classification) {
		super(control);
		this.alias = alias;
		this.classification = classification;
		this.showPopupDown = true;
		this.showAlias = true;
		this.showModelTable = true;
		this.model = model;
	}
	
	/**
	 * Stacks the widgets from top to bottom, each attached under the previous one: search field,
	 * result table, tip, separator, model table, alias label and alias field. The model table is
	 * always created, but it is hidden and skipped in the layout when showModelTable is false.
	 */
	protected Shell createPopupControlOverride(Shell parentShell) {
		Shell shell = new Shell(parentShell, SWT.TOOL);
		Shell parent = shell;
		final Label searchTip = new Label(parent, SWT.CENTER | SWT.WRAP);
		if (isShowModelTable()) {
			searchTip.setText("Utiliser 'Enter' ou Double-cliquer pour ajouter et 'Supprimer' pour supprimer");
		} else {
			searchTip.setText("Utiliser 'Enter' ou Double-cliquer pour ajouter");
		}
		modelTable = new MyTable2<>(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		modelTable.setPredicate(new PredicateA<E>() {
			@Override
			public boolean evaluate(E e) {
				// Compares classifications by reference, so an item passes only if it holds this
				// exact classification instance.
				if (e != null && classification == e.getClassification()) {
					return true;
				}
				return false;
			}
		});
		createTableColumns(modelTable);
		// Fills the table with the selection that already exists, so reopening the popup shows the
		// codes chosen before.
		modelTable.setItems(model);
		
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		final Text searchText = new Text(parent, SWT.BORDER);
		final Label lblAlias = new Label(parent, SWT.LEFT);
		lblAlias.setText("Alias - Utiliser un alias pour décrire votre sélection à place d'une longue liste de code");
		
		final Text txtAlias = new Text(parent, SWT.BORDER | SWT.SINGLE);
		txtAlias.setText(alias == null ? "" : alias);
		sourceTable = new MyTable2<E>(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		createTableColumns(sourceTable);
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		layout.spacing = 5;
		parent.setLayout(layout);
		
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
		
		if (isShowModelTable()) {
			data = new FormData();
			data.top = new FormAttachment(separator);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			data.height = 200;
			modelTable.setLayoutData(data);
		}
		modelTable.setVisible(isShowModelTable());
		
		data = new FormData();
		// When the model table is hidden, the alias label attaches under the tip, so no space is
		// kept for the hidden table.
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
		
		// Alias edits reach the field and modelModified through the delayed listener set to 2000,
		// so the caller is not updated on every keystroke.
		final SWTDelayedListener aliasListener = new SWTDelayedListener(2000L, SWT.Modify) {
			public void handleEventOverride(Event e) {
				alias = txtAlias.getText();
				modelModified();
			}
		};
		txtAlias.addListener(SWT.Modify, aliasListener);
		// An edit still waiting when the popup goes is stored while the field can be read, and
		// the delayed call, which could no longer read it, is stopped.
		txtAlias.addListener(SWT.Dispose, e -> {
			aliasListener.dispose();
			if (!txtAlias.getText().equals(alias == null ? "" : alias))
				aliasListener.handleEventOverride(e);
		});
		// Searches use a delay of 1000 and send trimmed text.
		searchText.addListener(SWT.Modify, new SWTDelayedListener(1000L, SWT.Modify) {
			public void handleEventOverride(Event e) {
				// have to be still alive
				if (searchText.isDisposed()) {
					return;
				}
				String text = searchText.getText().trim();
				search(text);
			}
		});
		
		sourceTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (UI.CR(e)) {
					List<E> selection = sourceTable.getSelection();
					boolean added = false;
					for (E x : selection) {
						// Only codes that were not already in the set reach the model table, so
						// duplicates are never listed twice. The hooks run only if at least one
						// code was new, yet added receives the whole selection.
						if (model.add(x)) {
							added = true;
							modelTable.add(x);
						}
					}
					if (added) {
						UI.autoAdjustColumnWidthToContent(modelTable.getControl());
						modelModified();
						added(selection);
					}
				}
			}
		});
		sourceTable.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				List<E> selection = sourceTable.getSelection();
				boolean added = false;
				for (E x : selection) {
					if (model.add(x)) {
						added = true;
						modelTable.add(x);
					}
				}
				if (added) {
					UI.autoAdjustColumnWidthToContent(modelTable.getControl());
					modelModified();
					added(selection);
				}
			}
		});
		
		modelTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.DEL) {
					// Removes the selection from the table and from the shared set. The hooks run
					// even when nothing was selected.
					List<E> selection = modelTable.getSelection();
					modelTable.removeAll(selection);
					model.removeAll(selection);
					UI.autoAdjustColumnWidthToContent(modelTable.getControl());
					modelModified();
					deleted(selection);
				}
			}
		});
		shell.pack();
		// Keeps the packed height but fixes the width at 500.
		shell.setSize(500, shell.getSize().y);
		setPopupFirstFocusControl(searchText);
		return shell;
	}

	/**
	 * The server is asked for codes that match the text in this classification's id, and this
	 * object's hashCode is passed as the first argument. The reply is stored in source, and the
	 * table update is posted with asyncExec and skipped if the popup has been closed in the
	 * meantime. A connection failure shows a message, and any other exception kills the callback.
	 */
	private void search(String text) {
		Callback callback = new Callback() {
			public void responseReceived(ReturnObject response) {
				source = (List<E>) response.getObj();
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (getPopup() != null && !getPopup().isDisposed()) {
							sourceTable.setItems(source);
							UI.autoAdjustColumnWidthToContent(sourceTable.getControl());
						}
					}
				});
			}
		};

		try {
			EncounterAccessorClient
			.getInstance()
			.findCode(hashCode(), Application.get().getGlobalInstances().getSession(),
					callback, text, classification.id);
		} catch (CannotConnectToServerException ce) {
			MessageUtil.cannotConnectToServerExceptionMsg();
		} catch (Exception e) {
			callback.kill();
		}
	}

	@SuppressWarnings({ "rawtypes" })
	protected void createTableColumns(MyTable2<E> table) {
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		final ArrayList<SearchColumn> tableColumns = new ArrayList<>();
		
		// Lab types, matched by identity, get four columns read as XLabType: code, name, interval
		// and unit. Any other classification gets code and description.
		if (classification == XCodeClassification.LAB_TYPE) {
			SearchColumn<XLabType> sc = new SearchColumn<XLabType>(table.getControl(), "Code") {
				public String getText(XLabType e) {
					return e.getCode();
				}

			};
			// Width limits are stored as widget data under "maxWidth" and "minWidth" keys, which
			// are then available when UI.autoAdjustColumnWidthToContent runs at the end of this
			// method.
			sc.getColumn().setData("maxWidth", 75);
			sc.getColumn().setData("minWidth", 75);
			tableColumns.add(sc);
			
			sc = new SearchColumn<XLabType>(table.getControl(), "Nom") {
				public String getText(XLabType e) {
					return e.getName();
				}

			};
			sc.getColumn().setData("minWidth", 150);
			tableColumns.add(sc);

			sc = new SearchColumn<XLabType>(table.getControl(), "Interval") {
				public String getText(XLabType e) {
					return e.getInterval();
				}

			};
			sc.getColumn().setData("minWidth", 75);
			tableColumns.add(sc);
			
			sc = new SearchColumn<XLabType>(table.getControl(), "Unit") {
				public String getText(XLabType e) {
					return e.getUnit();
				}

			};
			sc.getColumn().setData("minWidth", 75);
			tableColumns.add(sc);

		} else {
			SearchColumn<E> sc = new SearchColumn<E>(table.getControl(), "Code") {
				public String getText(E e) {
					return e.getCode();
				}

			};
			sc.getColumn().setData("minWidth", 75);
			tableColumns.add(sc);
			
			sc = new SearchColumn<E>(table.getControl(), "Description") {
				public String getText(E e) {
					return e.getDescription();
				}

			};
			sc.getColumn().setData("minWidth", 150);
			tableColumns.add(sc);
			
		}
		table.setLabelProvider(new ProviderAR<E, String[]>() {

			@Override
			public String[] get(E e) {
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
	
	/**
	 * Returns the live shared set, not a snapshot.
	 */
	public Set<E> getModel() {
		return model;
	}
	
	/**
	 * Empty hooks. They run after the set or the alias has already changed.
	 */
	protected void modelModified() {
	}
	
	protected void deleted(List<E> selection) {
	}
	
	protected void added(List<E> selection) {
	}

	public String getAlias() {
		return alias;
	}
	
	/**
	 * Reloads the model table from the set. It only works once the popup has been built, because
	 * modelTable is created there.
	 */
	protected void refreshPopup() {
		modelTable.setItems(model);
	}

	public boolean isShowAlias() {
		return showAlias;
	}

	/**
	 * Has an effect only if called before the popup is created.
	 */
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
