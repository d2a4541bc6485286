/*
 * Wraps a BaseSwitchTable in a collapsible form section and forwards the table's editing hooks
 * (edit controls, new object, display, pre-validators, saving, deleting) to abstract or
 * overridable methods of this class. The section title shows the subclass title followed by the
 * table's current row count, and the section tooltip follows the table's tooltip. A dirty flag is
 * set by SwitchTableModifyListener and cleared when the table leaves edition mode. When the
 * section collapses during an edit, that flag decides whether the edit is saved or cancelled.
 * Unless manualInit is true the constructor calls init(); until init() has run, every delegating
 * method would dereference a null switchTable or section.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator2;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class BaseSectionSwitchTable<E extends EditableDataObject> extends FontAwareComposite {
	private FontAwareSection section;
	private BaseSwitchTable<E> switchTable;
	/**
	 * Set by SwitchTableModifyListener.edited and reset in leaveEditionMode; read only when the
	 * section collapses, to choose save over cancel.
	 */
	private boolean switchTableDirty;
	private IBaseEditor2 parentEditor;
	protected FormToolkit toolkit;
	private String internalSectionTitle = "";
	protected int getInternalSectionStyle() {
		return Section.TWISTIE;
	}

	protected String getInternalSectionTitle() {
		return internalSectionTitle;
	}

	public void setInternalSectionTitle(String internalSectionTitle) {
		this.internalSectionTitle = internalSectionTitle;
	}

	/**
	 * Passed unchanged to the BaseSwitchTable constructor in init().
	 */
	private int styleList;

	public BaseSectionSwitchTable(Composite parent, IBaseEditor2 parentEditor, int styleList, FormToolkit toolkit) {
		this(parent, parentEditor, styleList, toolkit, false);
	}

	/**
	 * Fields are assigned before init() because init() reads parentEditor, styleList and toolkit.
	 * When init() runs from here, subclass overrides such as getTitle execute before the
	 * subclass's own field initializers, so subclasses that need their fields should pass
	 * manualInit true and call init() themselves.
	 */
	public BaseSectionSwitchTable(Composite parent, IBaseEditor2 parentEditor, int styleList, FormToolkit toolkit, boolean manualInit) {
		super(parent, SWT.NONE);
		this.parentEditor = parentEditor;
		this.styleList = styleList;
		this.toolkit = toolkit;
		this.toolkit.adapt(this);
		if (!manualInit) {
			init();
		}
	}

	protected void init() {
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginHeight = 10;
		setLayout(fillLayout);
		section = new FontAwareSection(this, getInternalSectionStyle(), toolkit);

		// This title without a count is shown until the table reports its row count; then
		// rowCountChanged replaces it, e.g. title "T" with 3 rows becomes "T (3)".
		setInternalSectionTitle(getTitle());
		section.setText(getInternalSectionTitle());
		toolkit.createCompositeSeparator(section);
		// Captured so the anonymous table can call this class's hooks; an unqualified call such as
		// showDataObject inside it would resolve to its own override and recurse.
		BaseSectionSwitchTable<E> sectionSwitch = this;
		switchTable = new BaseSwitchTable<E>(section, parentEditor, styleList, toolkit, true) {

			@Override
			protected void createEditionControl(Composite parent) {
				sectionSwitch.createEditionControl(parent);
			}

			@Override
			protected E initializeNewDataObject() {
				return sectionSwitch.initializeNewDataObject();
			}

			@Override
			protected void showDataObject(E selection) {
				sectionSwitch.showDataObject(selection);
			}

			@Override
			protected void leaveEditionMode() {
				switchTableDirty = false;
			}

			@Override
			protected IPreValidator getPreValidatorNewInstance() {
				return sectionSwitch.getPreValidatorNewInstance();
			}

			@Override
			protected IPreValidator2<E> getPreValidatorNewInstance2() {
				return sectionSwitch.getPreValidatorNewInstance2();
			}

			@Override
			protected void switched() {
				// Force the section to resize
				section.setExpanded(!section.isExpanded());
				section.setExpanded(!section.isExpanded());
			}

			@Override
			protected boolean saving(E dataObject) {
				return sectionSwitch.saving(dataObject);
			}

			@Override
			protected boolean deleting(E dataObject) {
				return sectionSwitch.deleting(dataObject);
			}			
		};
		switchTable.createControls();
		switchTable.addToolTipListener(new ListTable.IToolTipChanged() {
			@Override
			public void toolTipChanged(String toolTip) {
				section.setToolTipText(toolTip);
			}
		});
		switchTable.addRowListener(new ListTable.IRowCountListener() {
			@Override
			public void rowCountChanged(int nbRow) {
				setInternalSectionTitle(getTitle() + " (" + nbRow + ")");
				section.setText(getInternalSectionTitle());
			}
		});
		// Makes the table the content that the twistie shows and hides.
		section.setClient(switchTable);
		section.addExpansionListener(new IExpansionListener() {

			@Override
			public void expansionStateChanging(ExpansionEvent e) {
			}

			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				// Since a Section is "a region of a form" and we will put the
				// focus in that section by default.
				setFirstFocus();
				// On expand, only users whose advanced-user preference equals 1 get a new item
				// opened for editing, and only when the table has no rows.
				if (e.getState()) {
					if (Application.get().getGlobalInstances().getSession().getUser().getUserPreferences()
							.getIsAdvancedUser().intValue() == 1) {
						if (switchTable.getItemCount() == 0) {
							switchTable.getListTableSwitch().editNewItem();
						}
					}
				} else {
					// On collapse with an edit open: a dirty edit is saved, and if save returns
					// false the section is reopened so the edit stays visible; a clean edit is
					// cancelled.
					if (switchTable.isInEdition()) {
						if (switchTableDirty) {
							if (!switchTable.getListTableSwitch().save()) {
								section.setExpanded(true);
							}
						} else {
							switchTable.getListTableSwitch().cancel();
						}
					}
				}
			}

		});

	}

	protected abstract void showDataObject(E selection);

	protected abstract E initializeNewDataObject();

	protected abstract void createEditionControl(Composite parent);

	protected abstract String getTitle();

	protected abstract void setFirstFocus();

	/**
	 * Inner class, so every instance marks the dirty flag of its enclosing table, even when built
	 * with another owner's editor. The no-argument constructor uses the enclosing table's editor.
	 */
	public abstract class SwitchTableModifyListener extends EditorModifyListener {

		public SwitchTableModifyListener() {
			super(parentEditor);
		}

		/**
		 * For a listener created by the owning table itself; its editor is the owner's.
		 */
		public SwitchTableModifyListener(BaseSectionSwitchTable<?> owner) {
			super(owner.getParentEditor());
		}

		@Override
		public final void edited(Event e) {
			switchTableDirty = true;
			sectionEdited(e);
		}

		public abstract void sectionEdited(Event e);

	}

	public Table getTable() {
		return switchTable.getListTableSwitch().getTable();
	}

	/**
	 * A null list is replaced by a new empty one, so the table always receives a list.
	 */
	public void setStatusList(IEditableDataObjectList<E> statusList) {
		if (statusList == null) {
			statusList = new EditableDataObjectList<E>();
		}
		switchTable.setStatusList(statusList);
	}

	public void addTableModificationListener(ListTable.IListTableModificationListener<E> listener) {
		switchTable.getListTableSwitch().addTableModificationListener(listener);
	}

	public IBaseEditor2 getParentEditor() {
		return parentEditor;
	}

	public void setSectionExpanded(boolean status) {
		section.setExpanded(status);
	}

	public BaseSwitchTable<E> getSwitchTable() {
		return switchTable;
	}

	public IEditableDataObjectList<E> getStatusList() {
		return switchTable.getStatusList();
	}

	public void addColumn(int width) {
		switchTable.addColumn(width);
	}

	public void addColumn(int width, String title) {
		switchTable.addColumn(width, title);
	}

	/**
	 * The editor's dirty state is checked after the refresh, so it reflects the refreshed rows.
	 */
	public void refresh() {
		switchTable.refresh();
		parentEditor.checkDirty();
	}

	public void select(int index) {
		switchTable.select(index);
	}

	public boolean delete() {
		return switchTable.delete();
	}

	public ProviderAR<E, String[]> getLabelProvider() {
		return switchTable.getLabelProvider();
	}

	public void setLabelProvider(ProviderAR<E, String[]> labelProvider) {
		switchTable.setLabelProvider(labelProvider);
	}

	public Section getSection() {
		return section;
	}

	/**
	 * Enables or disables this composite, the table and the section together.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		switchTable.setEnabled(enabled);
		getSection().setEnabled(enabled);
	}

	public void setBtnDeleteEnabled(boolean enabled) {
		switchTable.setBtnDeleteEnabled(enabled);
	}

	public void addListSelectionChangeListener(SelectionListener listener) {
		switchTable.addListSelectionChangeListener(listener);
	}

	public E getFirstSelectedItem() {
		return switchTable.getFirstSelectedItem();
	}

	public PredicateA<E> getDisplayPredicate() {
		return switchTable.getDisplayPredicate();
	}

	public void setDisplayPredicate(PredicateA<E> displayPredicate) {
		switchTable.setDisplayPredicate(displayPredicate);
	}
	/**
	 * The default saving and deleting hooks return true for every object; the table receives these
	 * values through its saving and deleting overrides.
	 */
	protected boolean saving(E dataObject) {
		return true;
	}

	protected boolean deleting(E dataObject) {
		return true;
	}

	/**
	 * By default no pre-validator is supplied; the null is forwarded to the table as is.
	 */
	protected IPreValidator getPreValidatorNewInstance() {
		return null;
	}

	protected IPreValidator2<E> getPreValidatorNewInstance2() {
		return null;
	}

	
}
