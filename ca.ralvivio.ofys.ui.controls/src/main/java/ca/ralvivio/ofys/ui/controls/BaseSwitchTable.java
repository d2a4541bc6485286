/*
 * Shows, in one composite, either a ListTable of data objects or an edit panel, swapping them when
 * the list enters or leaves edition mode. The anonymous ListTable subclass forwards its callbacks
 * (new object, validators, saving, deleting, leaving edition) to the abstract hooks that
 * subclasses implement. The edit panel holds the subclass's edit controls plus OK, OK-and-new and
 * cancel buttons, which drive save and cancel on the list. Controls are built in the constructor
 * unless waitForControlCreation is true; then createControls must run before any method that
 * touches the list or the edit panel. Every listener added through addListener is told of each
 * edition-state change.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator2;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseSwitchTable<E extends EditableDataObject> extends Composite implements ISwitchTable
{
	protected FormToolkit toolkit;

	private Composite cEdit;

	private ListTable<E> listTableSwitch;

	/**
	 * -1 means no fixed height, so the list is attached to the bottom edge instead; the value is
	 * read only in createPartControl, so setMaxHeight must be called before the controls are
	 * built.
	 */
	private int maxHeight = -1;

	private IBaseEditor2 parentEditor;

	private int styleList;

	private final List<ISwitchTableListener> listeners = new ArrayList<ISwitchTableListener>(1);

	/**
	 * When false, entering or leaving edition mode leaves the current panel showing; OK-and-new
	 * clears it so the edit panel stays up while the next new object is opened.
	 */
	private boolean switchOnNextLeave = true;

	private boolean isInEdition = false;

	public BaseSwitchTable(Composite parent, IBaseEditor2 parentEditor, int styleList, FormToolkit toolkit)
	{
		this(parent, parentEditor, styleList, toolkit, false);
	}

	/**
	 * Registers with the parent editor before any child control exists; with
	 * waitForControlCreation true, listTableSwitch and cEdit stay null until createControls is
	 * called.
	 */
	public BaseSwitchTable(Composite parent, IBaseEditor2 parentEditor, int styleList, FormToolkit toolkit,
			boolean waitForControlCreation)
	{
		super(parent, SWT.NONE);
		parentEditor.registerSwitchTable(this);

		this.toolkit = toolkit;
		this.parentEditor = parentEditor;
		this.styleList = styleList;

		toolkit.adapt(this);

		if (!waitForControlCreation)
			createPartControl(this, styleList);
	}

	public void createControls()
	{
		createPartControl(this, this.styleList);
	}

	/**
	 * Flips the visibility of the list and the edit panel, which createPartControl starts as
	 * visible and hidden, so exactly one of them is shown after each call as long as nothing else
	 * changes their visibility.
	 */
	private void switchFocus()
	{
		this.listTableSwitch.setVisible(!this.listTableSwitch.getVisible());
		this.cEdit.setVisible(!this.cEdit.getVisible());

		FormData data = new FormData();

		// A hidden edit panel is collapsed to a zero-size rectangle at the top-left so it claims
		// no space; a shown one is stretched over the whole parent.
		if (!this.cEdit.isVisible())
		{
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(0);
		}
		else
		{
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
		}
		this.cEdit.setLayoutData(data);

		// Packs two levels up so the surrounding layout resizes to the new content, then lets the
		// subclass react through switched().
		getParent().getParent().pack();

		switched();
	}

	public void createPartControl(Composite parent, int styleList)
	{
		FormLayout layout = new FormLayout();
		parent.setLayout(layout);

		this.cEdit = this.toolkit.createComposite(parent);
		this.cEdit.setLayout(layout);

		final BaseSwitchTable<E> baseSwitch = this;

		this.listTableSwitch = new ListTable<E>(parent, this.parentEditor, this.toolkit, styleList)
		{
			public E initializeNewDataObject()
			{
				return baseSwitch.initializeNewDataObject();
			}

			protected void enterEditionMode(E selection)
			{
				// True only when the HIDE_NEW_DELETE bit is absent from style, e.g. style 0 gives
				// 0|HIDE_NEW_DELETE != 0; tables created with that flag never open the edit panel.
				if ((this.style | HIDE_NEW_DELETE) != this.style)
				{
					BaseSwitchTable.this.setInEdition(true);
					BaseSwitchTable.this.showDataObject(selection);
					// Data is shown before the switch so the edit panel is already filled when it
					// becomes visible.
					if (BaseSwitchTable.this.switchOnNextLeave)
						switchFocus();

				}
			}

			protected void leaveEditionMode()
			{
				BaseSwitchTable.this.setInEdition(false);
				baseSwitch.leaveEditionMode();
				if (BaseSwitchTable.this.switchOnNextLeave)
					switchFocus();
			}

			public IPreValidator getPreValidatorNewInstance()
			{
				return baseSwitch.getPreValidatorNewInstance();
			}

			@SuppressWarnings("unchecked")
			public IPreValidator2<E> getPreValidatorNewInstance2()
			{
				return baseSwitch.getPreValidatorNewInstance2();
			}

			public String getToolTip()
			{
				return null;
			}

			@Override
			protected boolean saving(E dataObject)
			{
				return baseSwitch.saving(dataObject);
			}

			@Override
			protected boolean deleting(E dataObject)
			{
				return baseSwitch.deleting(dataObject);
			}

		};
		this.cEdit.setLayout(new FormLayout());

		Composite editionComposite = this.toolkit.createComposite(this.cEdit);

		final Composite buttonsComposite = this.toolkit.createComposite(this.cEdit);

		FormLayout buttonsLayout = new FormLayout();
		buttonsLayout.spacing = 5;

		buttonsComposite.setLayout(buttonsLayout);

		final MyButton btnSave = new MyButton(buttonsComposite, Messages.getString("OK"), SWT.PUSH, this.toolkit);

		final MyButton btnSaveNext = new MyButton(buttonsComposite, Messages.getString("OKNOUVEAU"), SWT.PUSH,
				this.toolkit);

		final MyButton btnCancel = new MyButton(buttonsComposite, Messages.getString("ANNULER"), SWT.PUSH, this.toolkit);

		btnSave.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent arg0)
			{
				getListTableSwitch().save();
			}
		});
		btnSaveNext.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent arg0)
			{
				// Switching is suspended around the save and the new edit so that any edition-mode
				// leave or enter they cause does not flip the panels; a failed save opens no new
				// object, and the flag is set back to true afterwards.
				BaseSwitchTable.this.switchOnNextLeave = false;
				if (getListTableSwitch().save())
					getListTableSwitch().editItem(BaseSwitchTable.this.initializeNewDataObject());
				BaseSwitchTable.this.switchOnNextLeave = true;
			}
		});
		btnCancel.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent arg0)
			{
				getListTableSwitch().cancel();
			}
		});

		// Above 450 pixels each button gets the fixed BUTTON_WIDTH; at 450 or less the buttons
		// share the width, their right edges at 32%, 66% and 100%, each left-attached to the
		// previous button, e.g. a 300-pixel row ends the first button near 96 pixels.
		buttonsComposite.addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent arg0)
			{
				FormData data = new FormData();

				data.left = new FormAttachment(0);

				if (buttonsComposite.getSize().x > 450)
					data.width = BUTTON_WIDTH;
				else
					data.right = new FormAttachment(32);

				btnSave.setLayoutData(data);

				data = new FormData();

				data.left = new FormAttachment(btnSave.getControl());

				if (buttonsComposite.getSize().x > 450)
					data.width = BUTTON_WIDTH;
				else
					data.right = new FormAttachment(66);

				btnSaveNext.setLayoutData(data);

				data = new FormData();

				data.left = new FormAttachment(btnSaveNext.getControl());

				if (buttonsComposite.getSize().x > 450)
					data.width = BUTTON_WIDTH;
				else
					data.right = new FormAttachment(100);

				btnCancel.setLayoutData(data);

			}
		});

		// The subclass fills the edition composite before the layout data below positions it above
		// the buttons.
		createEditionControl(editionComposite);

		// Makes the switch table fill its own parent when that parent uses a FormLayout.
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		parent.setLayoutData(data);

		// The edit panel starts collapsed, matching the hidden state set at the end of this
		// method.
		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(0);
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(0);
		this.cEdit.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);

		// A maxHeight above -1 fixes the list's height; otherwise the list stretches to the
		// bottom.
		if (getMaxHeight() > -1)
			data.height = getMaxHeight();
		else
			data.bottom = new FormAttachment(100);

		this.listTableSwitch.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);

		editionComposite.setLayoutData(data);

		// The buttons sit under the edition controls and take the remaining height.
		data = new FormData();
		data.top = new FormAttachment(editionComposite);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);

		buttonsComposite.setLayoutData(data);

		// Initial fixed widths, used until the first resize event recomputes them.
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

		this.listTableSwitch.setVisible(true);
		this.cEdit.setVisible(false);

		this.toolkit.paintBordersFor(parent);
	}

	/**
	 * Forwarded from the list table's saving callback; the default returns true for every object.
	 */
	protected boolean saving(E dataObject)
	{
		return true;
	}

	/**
	 * Forwarded from the list table's deleting callback; the default returns true for every
	 * object.
	 */
	protected boolean deleting(E dataObject)
	{
		return true;
	}

	protected abstract IPreValidator getPreValidatorNewInstance();

	protected abstract IPreValidator2<E> getPreValidatorNewInstance2();

	protected abstract void leaveEditionMode();

	protected abstract void createEditionControl(Composite parent);

	protected abstract E initializeNewDataObject();

	protected abstract void switched();

	protected abstract void showDataObject(E dataObject);

	public IBaseEditor2 getParentEditor()
	{
		return this.parentEditor;
	}

	public void setMaxHeight(int maxHeight)
	{
		this.maxHeight = maxHeight;
	}

	public int getItemCount()
	{
		return this.listTableSwitch.getItemCount();
	}

	public ListTable<E> getListTableSwitch()
	{
		return this.listTableSwitch;
	}

	public int getMaxHeight()
	{
		return this.maxHeight;
	}

	/**
	 * A null list is refused here with a NullPointerException before reaching the list table.
	 */
	public void setStatusList(IEditableDataObjectList<E> statusList)
	{
		if (statusList == null)
			throw new NullPointerException("statusList");

		this.listTableSwitch.setStatusList(statusList);
	}

	public boolean isInEdition()
	{
		return this.isInEdition;
	}

	/**
	 * Notifies every registered listener on each call, even when the value does not change.
	 */
	protected void setInEdition(boolean isInEdition)
	{
		this.isInEdition = isInEdition;
		for (ISwitchTableListener listener : this.listeners)
			listener.editionStateChanged();
	}

	public void addRowListener(ListTable.IRowCountListener listener)
	{
		this.listTableSwitch.addRowListener(listener);
	}

	public void addToolTipListener(ListTable.IToolTipChanged listener)
	{
		this.listTableSwitch.addToolTipListener(listener);
	}

	public void cancel()
	{
		this.listTableSwitch.cancel();
	}

	public boolean save()
	{
		return this.listTableSwitch.save();
	}

	public IEditableDataObjectList<E> getStatusList()
	{
		return this.listTableSwitch.statusList;
	}

	public void addColumn(int width)
	{
		this.listTableSwitch.addColumn(width);
	}

	public void addColumn(int width, String title)
	{
		this.listTableSwitch.addColumn(width, title);
	}

	public void refresh()
	{
		this.listTableSwitch.refresh();
	}

	public void select(int index)
	{
		this.listTableSwitch.select(index);
	}

	public boolean delete()
	{
		return this.listTableSwitch.delete();
	}

	public ProviderAR<E, String[]> getLabelProvider()
	{
		return this.listTableSwitch.getLabelProvider();
	}

	public void setLabelProvider(ProviderAR<E, String[]> labelProvider)
	{
		this.listTableSwitch.setLabelProvider(labelProvider);
	}

	/**
	 * Disabling the composite also disables the list table directly, not only through the parent.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		this.listTableSwitch.setEnabled(enabled);
	}

	public void setBtnDeleteEnabled(boolean enabled)
	{
		this.listTableSwitch.setBtnDeleteEnabled(enabled);
	}

	public void addListSelectionChangeListener(SelectionListener listener)
	{
		this.listTableSwitch.addListSelectionChangeListener(listener);
	}

	public E getFirstSelectedItem()
	{
		return this.listTableSwitch.getFirstSelectedItem();
	}

	/**
	 * @return the displayPredicate
	 */
	public PredicateA<E> getDisplayPredicate()
	{
		return this.listTableSwitch.getDisplayPredicate();
	}

	/**
	 * @param displayPredicate
	 *            the displayPredicate to set
	 */
	public void setDisplayPredicate(PredicateA<E> displayPredicate)
	{
		this.listTableSwitch.setDisplayPredicate(displayPredicate);
	}

	@Override
	public void addListener(ISwitchTableListener listener)
	{
		this.listeners.add(listener);
	}

	/**
	 * Pixel width per button in the wide layout and in the initial layout.
	 */
	public final static int BUTTON_WIDTH = 150;
}
