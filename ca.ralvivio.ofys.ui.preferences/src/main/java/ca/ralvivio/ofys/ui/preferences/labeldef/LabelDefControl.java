/*
 * Edits the label definitions of one type in a switch table: each row shows a definition, and a
 * form edits the selected one's name, active flag and the set of label ids it replaces (its
 * merges). The field current holds the definition shown in the form; every form listener writes
 * into it and marks it updated. The control is its own pre-validator, so the validators and
 * getError share the error field, and its own table listener, so each save, update, reorder or
 * delete makes the parent editor recheck its dirty state. setFixedType must run before new rows
 * are created or the merge search runs, since both read fixedType.
 */
package ca.ralvivio.ofys.ui.preferences.labeldef;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.ListTable;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.ISearchTextListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyList;
import ca.ralvivio.ofys.ui.controls.form.MySearchText;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SimpleSearchShell;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.preferences.PreferencesPlugin;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LabelDefControl extends BaseSectionSwitchTable<XLabelDef> implements IPreValidator, ListTable.IListTableModificationListener<XLabelDef> {

	private static final String OUI = Messages.getString("OUI");
	private static final String NON = Messages.getString("NON");

//////////////////////
// form fields
//////////////////////

	protected MyText txtName;

	/**
	 * Definition shown in the form, assigned in showDataObject; the name, checkbox and merge
	 * listeners write into it and the merge search compares candidates against it.
	 */
	protected XLabelDef current;

	/**
	 * Message from the most recent validForSave, validForDelete or validForEdition call, returned
	 * by getError; each of those resets it to empty first.
	 */
	protected String error;

	/**
	 * Type given to new definitions in initializeNewDataObject and passed to findLabel when the
	 * merge search runs.
	 */
	private XLabelResType fixedType;

	private MySearchText txtFusions;

	/**
	 * Shows the current definition's merge ids by label name; showDataObject hands it the
	 * definition's own fusions collection.
	 */
	private MyList<Integer> listFusions;

	/**
	 * Checked means active, the inverse of isDeleted.
	 */
	private MyButton chkDeleted;

	public LabelDefControl(final Composite parent, final IBaseEditor parentEditor, final FormToolkit toolkit) {
		super(parent, parentEditor, ListTable.HIDE_UP_DOWN | ListTable.TOP, toolkit);
		addTableModificationListener(this);
	}

	@Override
	protected void createEditionControl(final Composite parent) {
		final MyLabel lblName = new MyLabel(parent, Messages.getString("NOM"), SWT.LEFT, toolkit);
		txtName = new MyText(parent, toolkit, SWT.SINGLE);
		ControlDecorator.decorateWithRequiredField(txtName.getControl());

		// The ID column exists only in debug mode, and the label provider below adds the matching
		// cell under the same test, so cells and columns stay aligned.
		if (Application.get().getGlobalInstances().inDebugMode()) {
			addColumn(100, "ID");
		}

		addColumn(200, "Nom");
		addColumn(100, "Est actif");
		addColumn(400, "Remplace...");

		setLabelProvider(new ProviderAR<XLabelDef, String[]>() {
			@Override
			public String[] get(final XLabelDef labelDef) {
				final List<String> list = new ArrayList<String>(4);
				if (Application.get().getGlobalInstances().inDebugMode()) {
					list.add(String.valueOf(labelDef.getId()));
				}
				list.add(labelDef.getName());
				// Boolean.TRUE.equals treats a null isDeleted as active.
				list.add(Boolean.TRUE.equals(labelDef.getIsDeleted()) ? NON : OUI);
				// Replaced labels are looked up by id and joined with ", ". For example, fusions 3
				// and 7 named A and B give "A, B", in the order getFusions iterates.
				if (!labelDef.getFusions().isEmpty()) {
					final JoinList list2 = new JoinList(", ");
					for (final Integer id : labelDef.getFusions()) {
						list2.add(PreferencesPlugin.getDefault().getLabel(id).getName());
					}
					list.add(list2.toString());
				}
				else {
					// An empty cell keeps one value per column when there are no merges.
					list.add("");
				}
				return list.toArray(new String[list.size()]);
			}
		});

		final MyLabel lblFusions = new MyLabel(parent, "Remplace les \u00e9tiquettes suivantes ... (fusion)", SWT.NONE,
										toolkit);
		txtFusions = new MySearchText(parent, 45056, toolkit);
		txtFusions.setGroup(1);
		txtFusions.setSearchOnFocusLost(false);
		// Receives the label picked in the search shell, which shares this reference control, and
		// adds its id to the current merges.
		txtFusions.setReferenceControl(new IReferenceControl() {
			@Override
			public void callback(final Object o) {
				System.out.println(o);
				final XLabelDef e = parseResponse(o);
				processToGui(e);

			}

			void processToGui(final XLabelDef e) {
				txtFusions.getMyText().clear();
				// add returns false for an id already present; the list is refreshed only for a
				// new id, but current is marked updated either way.
				final boolean add = current.getFusions().add(e.getId());
				current.setUpdated();
				if (add) {
					listFusions.refresh();
				}
			}

			XLabelDef parseResponse(final Object o) {
				if (o instanceof XLabelDef) {
					return (XLabelDef) o;
				}
				return null;
			}
		});

		listFusions = new MyList<Integer>(parent, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		listFusions.setLabelProvider(new ProviderAR<Integer, String>() {
			@Override
			public String get(final Integer id) {
				return PreferencesPlugin.getDefault().getLabel(id).getName();
			}
		});
		// Merge ids are ordered by their labels' names with ASCII comparison, not by id.
		listFusions.setComparator(new Comparator<Integer>() {
			@Override
			public int compare(final Integer o1, final Integer o2) {
				final String name1 = PreferencesPlugin.getDefault().getLabel(o1).getName();
				final String name2 = PreferencesPlugin.getDefault().getLabel(o2).getName();
				return StringUtils.compareAscii(name1, name2);
			}
		});
		txtFusions.addSearchTextListener(new ISearchTextListener() {
			@Override
			public void objectReceived(final IDataObject o) {
				// A null object is handled as a request to drop the selected ids from the current
				// merges; with no selection nothing changes.
				if (o == null) {
					// on retire les éléments sélectionnés du modèle
					if (listFusions.getSelectionCount() > 0) {
						final List<Integer> selection = listFusions.getSelection2();
						current.getFusions().removeAll(selection);
						current.setUpdated();
						listFusions.refresh();
					}
				}
			}
		});
		txtFusions.getMyText().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				// Enter in the text field runs the same search as the button.
				if (UI.CR(e)) {
					txtFusions.doSearch();
				}
			}
		});
		txtFusions.getBtnSearch().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The search override ignores its string argument, so the candidate list is the
				// same whatever was typed.
				final SimpleSearchShell<XLabelDef> simpleSearchShell = new SimpleSearchShell<XLabelDef>(getShell()) {

					@Override
					public List<XLabelDef> search(final String s) {
						final List<XLabelDef> list = PreferencesPlugin.getDefault().findLabel(getFixedType());
						Collections.sort(list, new Comparator<XLabelDef>() {
							@Override
							public int compare(final XLabelDef o1, final XLabelDef o2) {
								final String name1 = o1.getName();
								final String name2 = o2.getName();
								return StringUtils.compareAscii(name1, name2);
							}
						});

						// on ne veut pas
						// - les étiquettes qui ont des fusions
						// - celles déjà remplacées
						// - le courant
						// - celles déjà dans les fusions du courant
						final Iterator<XLabelDef> iterator = list.iterator();
						while (iterator.hasNext()) {
							final XLabelDef e = iterator.next();
							// on veut enlever toutes les étiquettes qui ont des remplacements!
							if (e.getFusions().size() > 0) {
								iterator.remove();
							}
							else if (PreferencesPlugin.getDefault().getLabelReplacement(e) != null) {
								iterator.remove();
							}
							else if (e.equals(current)) {
								iterator.remove();
							}
							else if (current.getFusions().contains(e.getId())) {
								iterator.remove();
							}
						}

						return list;
					}
				};
				simpleSearchShell.setLabelProvider(new ProviderAR<XLabelDef, String>() {
					@Override
					public String get(final XLabelDef e) {
						return e.getName();
					}
				});
				// Sharing txtFusions' reference control routes the chosen label to the callback
				// above; the typed text is copied into the shell after it opens, then the search
				// runs.
				simpleSearchShell.hideTextControl();
				simpleSearchShell.setReferenceControl(txtFusions.getReferenceControl());
				simpleSearchShell.open();
				simpleSearchShell.setSearchText(txtFusions.getMyText().getText());
				simpleSearchShell.doSearch();
			}
		});

		chkDeleted = new MyButton(parent, "Est actif", SWT.CHECK, toolkit);

		txtName.addModifyListener(new SwitchTableModifyListener(this) {
			@Override
			public void sectionEdited(final Event e) {

				current.setName(txtName.getText());
			}
		});

		chkDeleted.addSelectionListener(new SwitchTableModifyListener(this) {
			@Override
			public void sectionEdited(final Event e) {
				// Inverted because the checkbox shows active while the model stores deleted.
				current.setIsDeleted(!chkDeleted.getSelection());
			}
		});

		addListSelectionChangeListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final XLabelDef xtw = getFirstSelectedItem();

				// Delete is enabled only for a non-negative id whose isDeleted is exactly FALSE; a
				// null flag or an id of -1 leaves it disabled.
				if (xtw != null && xtw.getId() != null && xtw.getId() > -1
								&& Boolean.FALSE.equals(xtw.getIsDeleted())) {
					setBtnDeleteEnabled(true);
				}
				else {
					setBtnDeleteEnabled(false);
				}
			}
		});

		// Name label, name field over the left half, checkbox and merge label are stacked; the
		// merge list takes the left half at 100 pixels high, with the search text attached to its
		// right.
		final FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblName.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblName.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		txtName.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtName.getControl());
		data.left = new FormAttachment(0);
		chkDeleted.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(chkDeleted.getControl());
		data.left = new FormAttachment(0);
		lblFusions.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFusions.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		data.height = 100;
		listFusions.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblFusions.getControl());
		data.left = new FormAttachment(listFusions.getControl());
		txtFusions.setLayoutData(data);

	}

	@Override
	protected void showDataObject(final XLabelDef labelDef) {
		current = labelDef;
		// A null definition clears every field, leaving the form empty.
		if (labelDef == null) {
			txtName.clear();
			txtName.setToolTipText("");
			listFusions.setItems(null);
			chkDeleted.setSelection(false);
		}
		else {
			// A negative id marks a read-only definition; a null id, as on a new one, stays
			// editable. Only the name field and the checkbox are locked here.
			final boolean readOnly = labelDef.getId() != null && labelDef.getId() < 0;
			txtName.setText(labelDef.getName());
			listFusions.setItems(labelDef.getFusions());
			chkDeleted.setSelection(!Boolean.TRUE.equals(labelDef.getIsDeleted()));

			txtName.setEditable(!readOnly);
			if (Application.get().getGlobalInstances().inDebugMode()) {
				if (labelDef.getId() != null) {
					txtName.setToolTipText("eid=" + labelDef.getId());
				}
			}
			chkDeleted.setEnabled(!readOnly);
		}
	}

	@Override
	protected XLabelDef initializeNewDataObject() {
		final XLabelDef def = new XLabelDef();
		def.setType(fixedType);
		return def;
	}

	@Override
	protected String getTitle() {
		return Messages.getString("MOTS_CLES");
	}

	@Override
	protected void setFirstFocus() {
		txtName.setFocus();
	}

	@Override
	protected IPreValidator getPreValidatorNewInstance() {
		// Returning this makes the table use this control's validators and its shared error field.
		return this;
	}

	@Override
	public boolean validForSave(final EditableDataObject dataObject, final EditableDataObject editorInput) {
		final XLabelDef def = (XLabelDef) dataObject;
		error = "";
		if (StringUtils.isBlank(def.getName())) {
			error = Messages.getString("LabelDef.ENTREZ_LE_NOM_DU_MOT_CLE");
			return false;
		}
		if (def.getType() == null) {
			error = Messages.getString("LabelDef.ENTREZ_LE_CONTEXTE_DU_MOT_CLE");
			return false;
		}
		if (def.getFusions().contains(def.getId())) {
			error = Messages.getString("LabelDef.LE_MOT_CLE_0_NE_PEUT_ETRE_REMPLACER_PAR_LUI_MEME",def.getName());
			return false;
		}
		// Sur une fusion, on doit empêcher la création ou l'enregistrement si la
		// fusion fait parti d'un remplacement (ou s'il y a un remplacement dans la fusion)
		if (def.getFusions().size() > 0) {
			final XLabelDef replacementFonction = PreferencesPlugin.getDefault().getLabelReplacement(def);
			if (replacementFonction != null) {
				error = Messages.getString("LabelDef.LE_MOT_CLE_0_FAIT_DEJA_PARTI_DUN_REMPLACEMENT",def.getName());
				return false;
			}
			for (final Integer id : def.getFusions()) {
				final XLabelDef d = PreferencesPlugin.getDefault().getLabel(id);
				final XLabelDef replacedBy = PreferencesPlugin.getDefault().getLabelReplacement(d);
				if (replacedBy != null && replacedBy != def) {
					error = Messages.getString("LabelDef.LE_MOT_CLE_0_FAIT_DEJA_PARTI_DUN_REMPLACEMENT",d.getName());
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean validForDelete(final EditableDataObject dataObject, final EditableDataObject editorInput) {
		error = "";
		if (dataObject.getId() != null && dataObject.getId() <= -1) {
			return false;
		}
		return true;
	}

	@Override
	public boolean validForEdition(final EditableDataObject dataObject, final EditableDataObject editorInput) {
		final boolean valid = dataObject.getId() == null || dataObject.getId() > -1;
		error = valid ? "" : Messages.getString("CANNOT_MODIFY_THIS_LABEL");
		return valid;
	}

	@Override
	public String getError() {
		return error;
	}

	@Override
	public void saved(final List<XLabelDef> lstBefore, final List<XLabelDef> lstAfter, final XLabelDef dataObject) {
		getParentEditor().checkDirty();
	}

	@Override
	public void updated(final List<XLabelDef> lstBefore, final List<XLabelDef> lstAfter, final XLabelDef dataObject) {
		getParentEditor().checkDirty();
	}

	@Override
	public void orderUpdated(final XLabelDef dataObject) {
		getParentEditor().checkDirty();
	}

	@Override
	public void deleted(final List<XLabelDef> lstBefore, final List<XLabelDef> lstAfter, final XLabelDef labo) {
		getParentEditor().checkDirty();
	}

	/**
	 * @return the fixedType
	 */
	public XLabelResType getFixedType() {
		return fixedType;
	}

	/**
	 * @param fixedType
	 *            the fixedType to set
	 */
	public void setFixedType(final XLabelResType fixedType) {
		this.fixedType = fixedType;
	}

	@Override
	public void setStatusList(final IEditableDataObjectList<XLabelDef> statusList) {
		// on met les non supprimés d'abord, puis par ordre alphabétique (sans le préfixe "☆ ")
		Collections.sort(statusList, new Comparator<XLabelDef>() {
			@Override
			public int compare(final XLabelDef o1, final XLabelDef o2) {
				String name1 = o1.getName();
				String name2 = o2.getName();

				// The null checks guard only the prefix test; both names still go to compareAscii.
				if (name1 != null && name1.startsWith("☆ ")) {
					name1 = name1.substring(2);
				}
				if (name2 != null && name2.startsWith("☆ ")) {
					name2 = name2.substring(2);
				}
				
				final boolean deleted1 = Boolean.TRUE.equals(o1.getIsDeleted());
				final boolean deleted2 = Boolean.TRUE.equals(o2.getIsDeleted());
				if (deleted1 && deleted2) {
					return StringUtils.compareAscii(name1, name2);
				}
				if (deleted1) {
					return 1;
				}
				if (deleted2) {
					return -1;
				}
				return StringUtils.compareAscii(name1, name2);
			}
		});
		super.setStatusList(statusList);
	}
}
