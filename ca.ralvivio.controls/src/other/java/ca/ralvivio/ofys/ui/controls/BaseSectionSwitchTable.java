/*
 * Wraps a BaseSwitchTable in a collapsible forms Section and forwards the table's abstract hooks
 * (edition control, new object, display, pre-validator) to this class's own abstract methods, so a
 * subclass implements them once. The switchTableDirty flag is set by SwitchTableModifyListener and
 * cleared when the table leaves edition mode. Collapsing the section while a row is in edition
 * saves a dirty row (re-expanding if the save fails) or cancels a clean one. The section title
 * shows the row count and its tool tip follows the table's.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.util.Predicate;
import ca.ralvivio.ofys.util.ProviderAR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class BaseSectionSwitchTable<E extends IEditableDataObject> extends Composite {

	Section section;
	
	BaseSwitchTable<E> switchTable;
	
	/**
	 * True once a SwitchTableModifyListener reports an edit and false again after
	 * leaveEditionMode; the expansion listener reads it to choose between save and cancel.
	 */
	boolean switchTableDirty;

	IBaseEditor parentEditor;

	protected FormToolkit toolkit;
	
	/**
	 * Called from the constructor before the section exists, so an override runs before any
	 * subclass field is initialized and must not depend on one.
	 */
	protected int getInternalSectionStyle() {
		return Section.TREE_NODE;
	}
	
	private String internalSectionTitle = "";
	
	protected String getInternalSectionTitle() {
		return internalSectionTitle;
	}
	
	public void setInternalSectionTitle(String internalSectionTitle) {
		this.internalSectionTitle = internalSectionTitle;
	}
	
	
	public BaseSectionSwitchTable(Composite parent, IBaseEditor parentEditor, int styleList, final FormToolkit toolkit) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		this.parentEditor = parentEditor;
		this.toolkit = toolkit;
		section = toolkit.createSection(this, getInternalSectionStyle());
		// getTitle is also called during construction; the stored title is rebuilt from getTitle
		// on each row count change, so the count is never appended twice.
		setInternalSectionTitle(getTitle());
		section.setText(getInternalSectionTitle());
		toolkit.createCompositeSeparator(section);

		// Link contained edit fields to parent's editor to allow data status
		// handling
		BaseSectionSwitchTable<E> sectionSwitch = this;
		// sectionSwitch captures this outer instance so the anonymous table can call back into the
		// subclass's hook implementations.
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
					BaseSectionSwitchTable.this.switchTableDirty = false;
				}
				
				@Override
				protected IPreValidator getPreValidatorNewInstance() {
					return sectionSwitch.getPreValidatorNewInstance();
				}
				
				@Override
				protected void switched() {
					// Toggling twice leaves the expanded state as it was; the net effect is a
					// collapse and re-expand of the section each time the table switches.
					BaseSectionSwitchTable.this.section.setExpanded(!BaseSectionSwitchTable.this.section.isExpanded());
					BaseSectionSwitchTable.this.section.setExpanded(!BaseSectionSwitchTable.this.section.isExpanded());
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
					// For example, a title of "Items" and 3 rows gives "Items (3)".
					setInternalSectionTitle(getTitle() + " (" + nbRow + ")");
					section.setText(getInternalSectionTitle());
				}
			});
		section.setClient(switchTable);
		section.addExpansionListener(new IExpansionListener() {
			public void expansionStateChanging(ExpansionEvent e) {
			}

			public void expansionStateChanged(ExpansionEvent e) {
				setFirstFocus();
				// Acts only on a collapse (state false) while a row is being edited; expanding, or
				// collapsing with no edition, does nothing beyond setFirstFocus.
				if (!e.getState() && switchTable.isInEdition()) {
					if (switchTableDirty) {
						// A failed save re-expands the section so the edited row stays visible and
						// the collapse is undone.
						if (!switchTable.getListTableSwitch().save()) {
							// Don't close while record save status is KO.
							section.setExpanded(true);
						}
					} else {
						switchTable.getListTableSwitch().cancel();
					}
				}
			}
		});
	}

	protected abstract void showDataObject(E dataObject);
	
	protected abstract E initializeNewDataObject();
	
	protected abstract void createEditionControl(Composite parent);
	
	protected abstract String getTitle();
	
	protected abstract void setFirstFocus();
	
	protected abstract IPreValidator getPreValidatorNewInstance();
	
	/**
	 * Base for the subclass's field listeners: edited is final so every edit marks the table dirty
	 * before sectionEdited runs.
	 */
	protected abstract class SwitchTableModifyListener extends EditorModifyListener {

		
		public SwitchTableModifyListener() {
			super(BaseSectionSwitchTable.this.parentEditor);
		}

		public final void edited(Event e) {
			BaseSectionSwitchTable.this.switchTableDirty = true;
			sectionEdited(e);
		}

		public abstract void sectionEdited(Event e);
	}
	
	
	public Table getTable() {
		return switchTable.getListTableSwitch().getTable();
	}
	

	/**
	 * A null list throws NullPointerException; the table keeps its current list.
	 */
	public void setStatusList(IEditableDataObjectList<E> statusList) {
		if (statusList == null) {
			statusList = new EditableDataObjectList<E>();
			throw new NullPointerException("statusList");
		}
		switchTable.setStatusList(statusList);
	}
	
	public void addTableModificationListener(ListTable.IListTableModificationListener<E> listener) {
		switchTable.getListTableSwitch().addTableModificationListener(listener);
	}
	
	public IBaseEditor getParentEditor() {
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
	 * checkDirty runs after the reload so the parent editor's dirty state matches the refreshed
	 * rows.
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
	 * Enables or disables the composite, the inner switch table and the section together.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		switchTable.setEnabled(enabled);
		getSection().setEnabled(enabled);
		
	}


	public Predicate<E> getDisplayPredicate() {
		return switchTable.getDisplayPredicate();
	}


	public void setDisplayPredicate(Predicate<E> displayPredicate) {
		switchTable.setDisplayPredicate(displayPredicate);
	}
}
