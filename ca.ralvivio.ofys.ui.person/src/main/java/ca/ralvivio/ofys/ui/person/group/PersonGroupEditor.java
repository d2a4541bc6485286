/*
 * Edits one XPersonGroup held in the editor input: its name, active flag, work-group flag and the
 * set of person ids that belong to it. createMyControl builds the widgets and form layout, and
 * each edit listener writes straight into the group. showDataObject reads the group back into the
 * widgets and rebuilds the member table from the ids. Adding members opens a user selection dialog
 * whose double-clicks add ids, and removal drops the ids of the selected rows. Both paths mark the
 * group updated and call showAllDataObject to redraw.
 */
package ca.ralvivio.ofys.ui.person.group;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PreferencesAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserForSelection;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.FontAwareTable;
import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.ProviderAAR;
import ca.ralvivio.ofys.ui.controls.TableDataAdapter;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.user.UserTableForSelection;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.Section;

public class PersonGroupEditor extends BaseEditor implements ISaveablePart, ICancelablePart {
	private MyMaskedText txtName;

	private MyButton btnActif;
	private MyButton chkIsRvsqGroupeTravail;
	private FontAwareSection sectionPerson;
	private FontAwareTable tblPerson;
	/**
	 * Rows are XBasePerson objects looked up from the group's ids in showDataObject; the group
	 * itself stores only the ids.
	 */
	private TableDataAdapter<XBasePerson> tblPersonAdapter;

	private MyButton btnAddUser;

	private MyButton btnRemoveUser;

	public PersonGroupEditor() {
		super();
	}

	@Override
	public void createMyControl(Composite parent) {
		MyLabel lblName = new MyLabel(parent, Messages.getString("NOM") + " : ", SWT.RIGHT, toolkit);

		txtName = new MyMaskedText(parent, toolkit);
		txtName.setMask(MyMasks.standardText);
		// The name is trimmed before it is stored, so typing "  Team A " saves "Team A".
		txtName.addModifyListener(new EditorModifyListener(this, SWT.Modify) {
			@Override
			public void edited(Event e) {
				getPersonGroup().setName(StringUtils.trim(txtName.getText()));
			}
		});

		btnActif = new MyButton(parent, Messages.getString("ACTIF"), SWT.CHECK, toolkit);
		// The box shows "active" while the group stores the opposite: checked gives
		// setIsDeleted(false), unchecked gives setIsDeleted(true).
		btnActif.addSelectionListener(new EditorModifyListener(this, SWT.Selection) {
			@Override
			public void edited(Event e) {
				getPersonGroup().setIsDeleted(!btnActif.getSelection());
			}
		});
		
		chkIsRvsqGroupeTravail = new MyButton(parent, Messages.getString("RVSQ_GROUP_TRAV"), SWT.CHECK, toolkit);
		chkIsRvsqGroupeTravail.addSelectionListener(new EditorModifyListener(this, SWT.Selection) {
			@Override
			public void edited (Event e) {
				// This listener only ever sets the flag. Unchecking the box does nothing here, and
				// a group that already has an update number is left unchanged.
				if(getPersonGroup().getUpdateNumber() == null && 
						chkIsRvsqGroupeTravail.getSelection() == true) {
					//Utilisation de updateNumber comme flag pour les groupes de travail.
					getPersonGroup().setUpdateNumber(new Integer(-1));
				}	
			}
		});
		
		sectionPerson = new FontAwareSection(parent, Section.EXPANDED, toolkit);
		sectionPerson.setText(Messages.getString("PERSONNES"));

		Composite compPerson = new FontAwareComposite(sectionPerson, SWT.NONE);
		toolkit.adapt(compPerson);

		sectionPerson.setClient(compPerson);

		tblPerson = new FontAwareTable(compPerson, SWT.BORDER, toolkit);
		tblPerson.setHeaderVisible(true);
		tblPerson.setLinesVisible(true);
		
		tblPersonAdapter = new TableDataAdapter<>(tblPerson);
		// In debug mode an IDPERSON column comes first and shifts the name and type columns. The
		// item provider repeats the same check so its column index stays in step.
		if (Application.get().getGlobalInstances().inDebugMode())
		{
			TableColumn c = tblPersonAdapter.addColumn("IDPERSON");
			c.setWidth(100);
		}

		TableColumn c = tblPersonAdapter.addColumn(Messages.getString("NOM"));
		c.setWidth(200);
		c = tblPersonAdapter.addColumn(Messages.getString("TYPE"));
		c.setWidth(200);
		tblPersonAdapter.setItemProvider(new ProviderAAR<XBasePerson, Table, TableItem>() {
			@Override
			public TableItem get(XBasePerson person, Table table) {
				TableItem item = new TableItem(table, SWT.DEFAULT);
				// i follows the adapter's column order. With debug off, the name goes to column 0
				// and the type to 1; with debug on, the id is 0, the name 1 and the type 2.
				int i = 0;
				if (Application.get().getGlobalInstances().inDebugMode())
					item.setText(i++, String.valueOf(person.getIdPerson()));
				item.setText(i++, person.getName());
				item.setText(i++, getType(person));
				return item;
			}

			// Professionals are tested before employees, so an object that is both gets its
			// professional type. Any other person gets an empty string.
			private String getType(XBasePerson person) {
				if (person instanceof XBaseProfessionnal)
					return ((XBaseProfessionnal) person).getProfessionalType().toString();
				if (person instanceof XBaseEmployee)
					return ((XBaseEmployee) person).getEmployeeType().toString();
				return "";
			}
		});

		btnAddUser = new MyButton(compPerson, "", SWT.PUSH, toolkit);
		btnAddUser.setImage(ResourceGetter.getImage("images/add.png"));
		btnAddUser.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The predicate compares each candidate's personId with the group's current ids,
				// so people who are already members are left out of the dialog.
				XPersonGroup group = getPersonGroup();
				UserTableForSelection table = UserTableForSelection.openNewDialog(getSite().getShell());
				table.setFillPredicate(new PredicateA<XUserForSelection>() {
					@Override
					public boolean evaluate(XUserForSelection candidate) {
						// Candidates without a personId are excluded. A null persons set means
						// there are no members yet, so every candidate with an id passes.
						if (candidate.personId!= null &&
							(group.getPersons() == null || !group.getPersons().contains(candidate.personId)))
							return true;
						return false;
					}
				});
				// fill runs after setFillPredicate, so the filter applies to the rows being
				// loaded.
				table.fill(true);

				if (table != null) {
					table.getControl().addMouseListener(new MouseAdapter() {
						@Override
						public void mouseDoubleClick(MouseEvent e) {
							// A double-click adds the selected user's id and creates the id set if
							// it is still null. It then marks the group updated and removes the
							// user from the dialog, so the same person can't be added twice, and
							// it redraws the editor.
							XUserForSelection user = table.getAdapter().getSelection3();
							if (user != null) {
								XPersonGroup group = getPersonGroup();
								if (group.getPersons() == null)
									group.setPersons(new HashSet<>());
								group.getPersons().add(user.personId);
								group.setUpdated();
								table.getAdapter().remove(user);
								PersonGroupEditor.this.showAllDataObject();
							}
						}
					});

				}
			}
		});

		btnRemoveUser = new MyButton(compPerson, "", SWT.PUSH, toolkit);
		btnRemoveUser.setImage(ResourceGetter.getImage("images/delete_edit.gif"));
		btnRemoveUser.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null selection ends the handler without any change.
				List<XBasePerson> selection = tblPersonAdapter.getSelection();
				if (selection == null)
					return;
				XPersonGroup group = getPersonGroup();
				// A null id set is replaced by an empty one so the loop can run. Set.remove
				// ignores ids that are not present, and the group is marked updated even if
				// nothing was removed.
				if (group.getPersons() == null)
					group.setPersons(new HashSet<>());
				for (XBasePerson person : selection)
					group.getPersons().remove(person.getIdPerson());
				group.setUpdated();
				PersonGroupEditor.this.showAllDataObject();
			}
		});


		// The name label is centred on the 300-wide text field at the top. Both checkboxes sit on
		// the next row, and the person section sits under the active box. Inside the section the
		// 600x300 table is on the left, with the add and remove buttons stacked to its right.
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.spacing = 5;
		parent.setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(txtName.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		lblName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(lblName.getControl());
		data.width = 300;
		txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtName.getControl());
		data.left = new FormAttachment(0);
		btnActif.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtName.getControl());
		data.left = new FormAttachment(btnActif.getControl(), 10);
		chkIsRvsqGroupeTravail.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnActif.getControl(), 10);
		data.left = new FormAttachment(0);
		sectionPerson.setLayoutData(data);

		layout = new FormLayout();
		layout.spacing = 5;
		compPerson.setLayout(layout);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = 600;
		data.height = 300;
		tblPerson.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(tblPerson);
		btnAddUser.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnAddUser.getControl());
		data.left = new FormAttachment(tblPerson);
		btnRemoveUser.setLayoutData(data);
	}

	@Override
	public void setPartName(String partName) {
		// A null id gives the new-group title, and a saved group shows "GROUPE" plus its name.
		// With no group, the name passed in is kept.
		XPersonGroup group = getPersonGroup();
		if (group != null) {
			if (group.getId() == null) {
				partName = Messages.getString("NOUVEAU_GROUPE_DE_PERSONNES");
			} else {
				partName = "" + Messages.getString("GROUPE") + " " + group.getName();
			}
		}
		super.setPartName(partName);
	}

	public Image getTitleImage() {
		return ResourceGetter.getImage("images/persons-icon32.png");
	}

	private XPersonGroup getPersonGroup() {
		// Returns the input's complete data object cast to XPersonGroup, or null when there is no
		// input or no complete object. Every caller in this class handles or assumes that result.
		EditorInput input = (EditorInput) getEditorInput();
		return (XPersonGroup) ((input == null) ? null
			: (input.getCompleteDataObject() == null) ? null : input.getCompleteDataObject());
	}

	@Override
	public void setFocus() {
		setToolBarStatus();
	}

	@Override
	public Image getEditorTitleImage() {
		return ResourceGetter.getImage("images/persons-icon32.png");
	}

	@Override
	public void initDataOverride() {
		// Only XPersonGroup inputs are accepted, and anything else throws IllegalStateException
		// before initializeCompleteDataObject runs. This checks getDataObject, while
		// getPersonGroup reads getCompleteDataObject.
		EditableDataObject dataObject = (EditableDataObject) (((EditorInput) getEditorInput()).getDataObject());
		if (dataObject instanceof XPersonGroup)
			initializeCompleteDataObject(dataObject);
		else
			throw new IllegalStateException("Only XPersonGroup EditorInput is supported");
	}

	@Override
	public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
		return PreferencesAccessorClient.getInstance();
	}

	@Override
	public boolean isDataDirty() {
		// When there is no group the editor counts as clean; otherwise dirtiness is whatever the
		// group's isDirty reports.
		XPersonGroup group = getPersonGroup();
		if (group != null && group.isDirty())
			return true;
		return false;
	}

	@Override
	public void setToolBarStatus() {
	}

	@Override
	public void showDataObject() {
		XPersonGroup group = getPersonGroup();
		// With no group, the fields are disabled and cleared, and the table is given null just as
		// for an empty member set.
		if (group == null) {
			txtName.setEnabled(false);
			btnActif.setEnabled(false);
			tblPerson.setEnabled(false);

			txtName.clear();
			btnActif.setSelection(false);
			chkIsRvsqGroupeTravail.setSelection(false);
			tblPersonAdapter.setItems((XBasePerson[]) null);
		} else {
			txtName.setEnabled(true);
			btnActif.setEnabled(true);
			tblPerson.setEnabled(true);

			txtName.setText(group.getName());
			// A null isDeleted counts as active; only an explicit TRUE leaves the box unchecked.
			btnActif.setSelection(!Boolean.TRUE.equals(group.getIsDeleted()));
			// Once updateNumber is set, the work-group box is checked and disabled, so the flag
			// can't be undone from this editor.
			chkIsRvsqGroupeTravail.setSelection(group.getUpdateNumber() != null);
			chkIsRvsqGroupeTravail.setEnabled(group.getUpdateNumber() == null);
			
			// Ids that getBasePersonByIdPerson can't resolve are skipped, so the table may show
			// fewer rows than the set has ids. The people it does find are sorted by name with
			// compareAscii.
			Set<Integer> persons = group.getPersons();
			if (persons == null || persons.isEmpty())
				tblPersonAdapter.setItems((XBasePerson[]) null);
			else {
				List<XBasePerson> list = new ArrayList<>();
				for (Integer idPerson : persons) {
					XBasePerson person = PersonUiPlugin.getDefault().getBasePersonByIdPerson(idPerson);
					if (person != null)
						list.add(person);
				}
				Collections.sort(list, new Comparator<XBasePerson>() {
					@Override
					public int compare(XBasePerson o1, XBasePerson o2) {
						return StringUtils.compareAscii(o1.getName(), o2.getName());
					}
				});
				tblPersonAdapter.setItems(list);
			}
		}
	}

}
