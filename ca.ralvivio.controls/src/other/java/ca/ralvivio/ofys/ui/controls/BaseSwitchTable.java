/*
 * Shows either a ListTable of data objects or an edit panel for one of them in the same area,
 * swapping between the two as the list enters and leaves edition mode. The subclass supplies new
 * objects, the pre-validator, the editing widgets and the hooks for showing a record and leaving
 * edition, while the list table saves, cancels and deletes. The edit panel holds the subclass's
 * widgets above OK, OK-and-new and Cancel buttons acting on the list table, whose edition
 * callbacks flip the panels through switchFocus(). Most public methods delegate to the list table,
 * so createPartControl or createControls must have run first.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.util.Predicate;
import ca.ralvivio.ofys.util.ProviderAR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseSwitchTable<E  extends IEditableDataObject> extends Composite implements ISwitchTable {
	public static final int BUTTON_WIDTH = 150;
	/**
	 * Toolkit that will undergo the form
	 */
	protected FormToolkit toolkit;
	private Composite cEdit;
	private ListTable<E> listTableSwitch;
	private IBaseEditor parentEditor;
	private int styleList;
	/**
	 * -1 means up to the size of the parent
	 */
	private int maxHeight = -1;
	public int getMaxHeight() {
		return maxHeight;
	}
	/**
	 * maxHeight is read only while the controls are built, so it must be set before
	 * createPartControl runs; constructing with waitForControlCreation true and then calling
	 * createControls allows that.
	 */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	public BaseSwitchTable(Composite parent, IBaseEditor parentEditor, int styleList, FormToolkit toolkit) {
		this(parent, parentEditor, styleList, toolkit, false);
	}
	/**
	 * Registers with the editor before any field is set. Passing true for waitForControlCreation
	 * defers building the widgets to createControls(), leaving the subclass time to set state such
	 * as maxHeight first; each build creates a new set of widgets.
	 */
	public BaseSwitchTable(Composite parent, IBaseEditor parentEditor, int styleList, FormToolkit toolkit, boolean waitForControlCreation) {
		super(parent, SWT.NONE);
		parentEditor.registerSwitchTable(this);
		this.toolkit = toolkit;
		this.parentEditor = parentEditor;
		this.styleList = styleList;
		toolkit.adapt(this);
		if (!waitForControlCreation) {
			this.createPartControl(this, styleList);
		}
	}
	public void createControls() {
		this.createPartControl(this, styleList);
	}
	public IBaseEditor getParentEditor() {
		return parentEditor;
	}
	protected abstract IPreValidator getPreValidatorNewInstance();
	public int getItemCount() {
		return listTableSwitch.getItemCount();
	}
	public ListTable<E> getListTableSwitch() {
		return this.listTableSwitch;
	}
	public void setStatusList(IEditableDataObjectList<E> p_statusList) {
		if (p_statusList == null) {
			throw new NullPointerException("statusList");
		}
		listTableSwitch.setStatusList(p_statusList);
	}
	public boolean isInEdition() { return isInEdition; }
	public void addRowListener(ListTable.IRowCountListener p_listener) {
		listTableSwitch.addRowListener(p_listener);
	}
	public void addToolTipListener(ListTable.IToolTipChanged p_listener) {
		listTableSwitch.addToolTipListener(p_listener);
	}
	protected abstract void leaveEditionMode();
	public void cancel() {
		listTableSwitch.cancel();
	}
	public boolean save() {
		return listTableSwitch.save();
	}
	protected abstract void createEditionControl(Composite p_parent);
	protected abstract E initializeNewDataObject();
	protected abstract void switched();
	/**
	 * When false, entering or leaving edition mode updates state but keeps the current panel
	 * showing; the OK-and-new button clears it around its save and new edit.
	 */
	boolean switchOnNextLeave = true;
	public IEditableDataObjectList<E> getStatusList() {
		return listTableSwitch.statusList;
	}
	boolean isInEdition = false;
	/**
	 * To delegate
	 * @param p_width
	 */
	public void addColumn(int p_width) {
		this.listTableSwitch.addColumn(p_width);
	}
	public void addColumn(int p_width, String p_title) {
		this.listTableSwitch.addColumn(p_width, p_title);
	}
	public void refresh() {
		this.listTableSwitch.refresh();
	}
	public void select(int p_index) {
		listTableSwitch.select(p_index);
	}
	public boolean delete() {
		return listTableSwitch.delete();
	}
	protected abstract void showDataObject(E p_newDataObject);
	public ProviderAR<E, String[]> getLabelProvider() {
		return listTableSwitch.getLabelProvider();
	}
	public void setLabelProvider(ProviderAR<E, String[]> p_labelProvider) {
		this.listTableSwitch.setLabelProvider(p_labelProvider);
	}
	public void setEnabled(boolean p_enabled) {
		super.setEnabled(p_enabled);
		this.listTableSwitch.setEnabled(p_enabled);
	}
	public Predicate<E> getDisplayPredicate() {
		return this.listTableSwitch.getDisplayPredicate();
	}
	public void setDisplayPredicate(Predicate<E> p_displayPredicate) {
		this.listTableSwitch.setDisplayPredicate(p_displayPredicate);
	}
	
	/**
	 * Flips both panels' visibility and gives the edit panel zero-size attachments when hidden and
	 * full-area attachments when shown, so the hidden panel takes no room in the form layout; the
	 * switched() hook runs after the new layout data is set.
	 */
	void switchFocus() {
		listTableSwitch.setVisible(! listTableSwitch.getVisible());
		cEdit.setVisible(! cEdit.getVisible());
		FormData data = new FormData();
		if (! cEdit.isVisible()) {
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(0);
		} else {
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
		}
		cEdit.setLayoutData(data);
		switched();
	}
	
	public void createPartControl(Composite parent, int styleList) {
		// Captured so the anonymous ListTable below can call this object's abstract methods.
		BaseSwitchTable<E> baseSwitch = BaseSwitchTable.this;
		FormLayout layout = new FormLayout();
		parent.setLayout(layout);
		cEdit = toolkit.createComposite(parent);
		cEdit.setLayout(layout);
		listTableSwitch = new ListTable<E>(parent, parentEditor, toolkit, styleList) {
			@Override
			public E initializeNewDataObject() {
				return baseSwitch.initializeNewDataObject();
			}
			@Override
			protected void enterEditionMode(E p_record) {
				// OR-ing in HIDE_NEW_DELETE leaves style unchanged only when that bit is already
				// set, so a list styled with HIDE_NEW_DELETE never opens the edit panel; without
				// the bit the OR differs from style and editing proceeds.
				if ((style | ListTable.HIDE_NEW_DELETE) != style) {
					BaseSwitchTable.this.isInEdition = true;
					// The record is shown before the panel switch so the edit widgets already hold
					// it when they become visible.
					BaseSwitchTable.this.showDataObject(p_record);
					if (BaseSwitchTable.this.switchOnNextLeave) {
						BaseSwitchTable.this.switchFocus();
					}
				}
			}
			@Override
			protected void leaveEditionMode() {
				// The flag is cleared and the subclass notified before the panels switch back to
				// the list.
				BaseSwitchTable.this.isInEdition = false;
				baseSwitch.leaveEditionMode();
				if (BaseSwitchTable.this.switchOnNextLeave) {
					BaseSwitchTable.this.switchFocus();
				}
			}
			@Override
			public IPreValidator getPreValidatorNewInstance() {
				return baseSwitch.getPreValidatorNewInstance();
			}
			@Override
			public String getToolTip() {
				return null;
			}
		};
		cEdit.setLayout(new FormLayout());
		Composite editionComposite = toolkit.createComposite(cEdit);
		Composite buttonsComposite = toolkit.createComposite(cEdit);
		FormLayout buttonsLayout = new FormLayout();
		buttonsLayout.spacing = 5;
		buttonsComposite.setLayout(buttonsLayout);
		final MyButton btnSave = new MyButton(buttonsComposite, Messages.getString("OK"), SWT.PUSH, toolkit);
		final MyButton btnSaveNext = new MyButton(buttonsComposite, Messages.getString("OKNOUVEAU"), SWT.PUSH, toolkit);
		final MyButton btnCancel = new MyButton(buttonsComposite, Messages.getString("ANNULER"), SWT.PUSH, toolkit);
		btnSave.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				getListTableSwitch().save();
			}
		});
		btnSaveNext.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Suspends panel switching so leaving the saved record and entering the new one
				// keep the edit panel up; if save() returns false no new record is opened and the
				// current one stays in the form.
				switchOnNextLeave = false;
				if (getListTableSwitch().save()) {
					getListTableSwitch().editItem(initializeNewDataObject());
				}
				switchOnNextLeave = true;
			}
		});
		btnCancel.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				getListTableSwitch().cancel();
			}
		});
		
		// Re-lays the buttons on each resize: a composite wider than three BUTTON_WIDTH (450
		// pixels) gives each button a fixed 150-pixel width, otherwise right edges are pinned at
		// 32%, 66% and 100%. For a 300-pixel composite, OK ends at 96, OK-and-new at 198 and
		// Cancel at 300, each starting after its left neighbour plus the 5-pixel spacing.
		buttonsComposite.addControlListener(new ControlAdapter() {
			
			@Override
			public void controlResized(ControlEvent e) {
				FormData data = new FormData();
				data.left = new FormAttachment(0);
				if (buttonsComposite.getSize().x > BUTTON_WIDTH*3) {
					data.width = BUTTON_WIDTH;
				} else {
					data.right = new FormAttachment(32);
				}
				btnSave.setLayoutData(data);
				data = new FormData();
				data.left = new FormAttachment(btnSave.getControl());
				if (buttonsComposite.getSize().x > BUTTON_WIDTH*3) {
					data.width = BUTTON_WIDTH;
				} else {
					data.right = new FormAttachment(66);
				}
				btnSaveNext.setLayoutData(data);
				data = new FormData();
				data.left = new FormAttachment(btnSaveNext.getControl());
				if (buttonsComposite.getSize().x > BUTTON_WIDTH*3) {
					data.width = BUTTON_WIDTH;
				} else {
					data.right = new FormAttachment(100);
				}
				btnCancel.setLayoutData(data);
			}
		});
		
		// Subclass widgets go into the upper composite; the buttons composite is then attached
		// below it and fills to the bottom.
		this.createEditionControl(editionComposite);
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		// Makes this switch table fill its own parent's form area.
		parent.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(0);
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(0);
		// The edit panel starts collapsed to zero size, matching the hidden state switchFocus
		// expects on its first call.
		cEdit.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);
		// A maxHeight above -1 fixes the list's height; otherwise it stretches to the bottom. For
		// example 200 gives a 200-pixel list whatever space is available.
		if (getMaxHeight() > -1) {
			data.height = getMaxHeight();
		} else {
			data.bottom = new FormAttachment(100);
		}
		listTableSwitch.setLayoutData(data);
	
		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);
		editionComposite.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(editionComposite);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		buttonsComposite.setLayoutData(data);
		// Initial fixed widths; the resize listener replaces these whenever the buttons composite
		// is resized.
		data = new FormData();
		data.left = new FormAttachment(0);
		data.width = BUTTON_WIDTH;
		btnSave.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(btnSave.getControl());
		data.width = BUTTON_WIDTH;
		btnSaveNext.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(btnSaveNext.getControl());
		data.width = BUTTON_WIDTH;
		btnCancel.setLayoutData(data);
		
		// Starts with the list showing and the edit panel hidden; switchFocus relies on exactly
		// one of the two being visible.
		this.listTableSwitch.setVisible(true);
		this.cEdit.setVisible(false);
		this.toolkit.paintBordersFor(parent);
	}
}
