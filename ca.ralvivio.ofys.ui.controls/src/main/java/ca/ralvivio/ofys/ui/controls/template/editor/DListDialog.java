/*
 * Builds a dialog that edits a DList template field: its name, item separator, multiple-selection
 * flag, data type, required flag, item list and default item. createCustomArea creates the
 * widgets, chains them in a FormLayout, wires their listeners and fills them from the field.
 * buttonPressed writes the values back into that same DList when button 0 is pressed. Items are
 * edited through one text box, txtAddItem, that mirrors the selected item: selecting an item loads
 * it into the box and typing rewrites it live. The +, -, up and down buttons insert, remove and
 * reorder items.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.client.modules.template.DField;
import ca.ralvivio.ofys.client.modules.template.DList;
import ca.ralvivio.ofys.client.modules.template.TypeDeDonnee;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DListDialog extends MyMessageDialogBuilder {
	private static String REQUIRED_DATA = Messages.getString("REQUIRED_DATA");

	/**
	 * Shared with the caller; on OK the edits are written straight into this object.
	 */
	private DList field;
	private org.eclipse.swt.widgets.Text txtSeparator;
	private MyButton chkMultiple;
	private MyCombo<TypeDeDonnee> cmbTypeDeDonnee;
	private MyButton chkRequired;
	private List listItem;
	private Button btnAddItem;
	private Button btnRemoveItem;
	private Button btnUpItem;
	private Button btnDownItem;
	private MyMaskedText txtAddItem;
	private MyMaskedText txtName;
	/**
	 * Only ENCOUNTER_NOTE shows the data-type row; any other value collapses it.
	 */
	private final XCompletionProposalType type;

	public DListDialog(Shell shell, final DList field,
			XCompletionProposalType xType) {
		this.field = field;
		this.type = xType;
		setButtonLabels(Messages.getString("OK"), Messages.getString("CANCEL"));
		setDefaultButton(-1);
		setParent(shell);
		setTitle("Liste");
	}

	@Override
	protected Control createCustomArea(Composite comp) {
		Composite area = new Composite(comp, SWT.NONE);
		MyLabel lblName = new MyLabel(area, "Nom du groupe:", SWT.LEFT);
		txtName = new MyMaskedText(area, Pattern.compile(DField.regExpForName));
		txtName.setValidStyle(6);
		MyLabel lblSeparator = new MyLabel(area,
				"Séparateur des éléments (espace?, virgule?, ...):", SWT.LEFT);
		txtSeparator = new org.eclipse.swt.widgets.Text(area, SWT.BORDER);
		chkMultiple = new MyButton(area, "Permettre une sélection multiple",
				SWT.CHECK, null);
		MyLabel lblType = new MyLabel(area, "Type de données :", SWT.LEFT);
		cmbTypeDeDonnee = new MyCombo<TypeDeDonnee>(area, SWT.READ_ONLY);
		cmbTypeDeDonnee.setItems(TypeDeDonnee.values());
		this.chkRequired = new MyButton(area, REQUIRED_DATA, SWT.CHECK, null);

		MyLabel lblList = new MyLabel(area, Messages.getString("ELEMENTS"),
				SWT.LEFT);
		// the item editor becomes enabled as soon as an item is loaded into it
		txtAddItem = new MyMaskedText(area,
				Pattern.compile(DField.regExpForItems)) {
			@Override
			public void setText(final String string) {
				super.setText(string);
				setEnabled(true);
			}
		};
		// The box starts disabled and is enabled by its first setText call. That happens when an
		// item is selected or the + button is pressed, so Enter cannot add anything before then.
		txtAddItem.setEnabled(false);

		btnAddItem = new Button(area, SWT.PUSH | SWT.CENTER);
		btnRemoveItem = new Button(area, SWT.PUSH | SWT.CENTER);
		Label sep = new Label(area, SWT.SEPARATOR | SWT.HORIZONTAL);
		btnUpItem = new Button(area, SWT.PUSH | SWT.CENTER);
		btnDownItem = new Button(area, SWT.PUSH | SWT.CENTER);

		listItem = new List(area, SWT.V_SCROLL | SWT.BORDER);

		// Buttons are 35 px wide on Windows, where they get plain ASCII labels, and 45 px
		// elsewhere, where they get Unicode symbols.
		int btnW = 45;
		if (UI.OS_WINDOWS) {
			btnW = 35;
			btnAddItem.setText("+");
			btnRemoveItem.setText("-");
			btnUpItem.setText("\u2191");
			btnDownItem.setText("\u2193");
		} else {
			btnAddItem.setText("\u2795");
			btnRemoveItem.setText("\u2796");
			btnUpItem.setText("\u2b06\ufe0e");
			btnDownItem.setText("\u2b07\ufe0e");
		}

		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		area.setLayout(layout);

		FormData data = new FormData();
		// The name label is centred vertically on the name box, which stretches from the label to
		// the right edge.
		data.top = new FormAttachment(txtName.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		lblName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(lblName.getControl());
		data.right = new FormAttachment(100);
		txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtName.getControl());
		data.left = new FormAttachment(0);
		chkMultiple.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(chkMultiple.getControl());
		data.left = new FormAttachment(0);
		// For a type other than ENCOUNTER_NOTE, the label and combo keep their place in the
		// attachment chain but get zero height and are hidden. The separator row, attached below
		// the combo, then moves up instead of leaving a gap.
		if (!XCompletionProposalType.ENCOUNTER_NOTE.equals(this.type)) {
			data.height = 0;
			lblType.setVisible(false);
		}
		lblType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(chkMultiple.getControl());
		data.left = new FormAttachment(lblType.getControl());
		if (!XCompletionProposalType.ENCOUNTER_NOTE.equals(this.type)) {
			data.height = 0;
			cmbTypeDeDonnee.setVisible(false);
		}
		cmbTypeDeDonnee.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbTypeDeDonnee.getControl());
		data.left = new FormAttachment(0);
		lblSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmbTypeDeDonnee.getControl());
		data.left = new FormAttachment(lblSeparator.getControl());
		data.right = new FormAttachment(100);
		txtSeparator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtSeparator);
		data.left = new FormAttachment(0);
		this.chkRequired.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.chkRequired.getControl());
		data.left = new FormAttachment(0);
		lblList.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblList.getControl());
		data.left = new FormAttachment(0);
		// The editor's right edge is tied to the list's right edge, so both are 300 px wide.
		data.right = new FormAttachment(listItem, 0, SWT.RIGHT);
		txtAddItem.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtAddItem.getControl());
		data.left = new FormAttachment(0);
		data.height = 200;
		data.width = 300;
		listItem.setLayoutData(data);

		// The button column starts at the list's top: + at offset 0, - at 25, the separator line
		// at 55, up at 60 and down at 85, each to the right of the list.
		data = new FormData();
		data.top = new FormAttachment(listItem, 0, SWT.TOP);
		data.left = new FormAttachment(listItem);
		data.width = btnW;
		btnAddItem.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(listItem, 25, SWT.TOP);
		data.left = new FormAttachment(listItem);
		data.width = btnW;
		btnRemoveItem.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(listItem, 55, SWT.TOP);
		data.left = new FormAttachment(btnAddItem, 0, SWT.LEFT);
		data.right = new FormAttachment(btnAddItem, 0, SWT.RIGHT);
		sep.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(listItem, 60, SWT.TOP);
		data.left = new FormAttachment(listItem);
		data.right = new FormAttachment(btnAddItem, 0, SWT.RIGHT);
		data.width = btnW;
		btnUpItem.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(listItem, 85, SWT.TOP);
		data.left = new FormAttachment(listItem);
		data.right = new FormAttachment(btnAddItem, 0, SWT.RIGHT);
		data.width = btnW;
		btnDownItem.setLayoutData(data);

		// The separator box is editable only while multiple selection is checked; the same rule is
		// applied once when the field is loaded below.
		chkMultiple.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				txtSeparator.setEnabled(chkMultiple.getSelection());
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent arg0) {
			}
		});

		// Enter appends the trimmed text at the end of the list, or stores it in the selected item
		// and deselects it, then clears the editor. Empty or whitespace-only text adds nothing.
		txtAddItem.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				if (UI.CR(e)) {
					String s=txtAddItem.getText().trim();
					if (s.length()==0) {
						return;
					}
					if (listItem.getSelectionCount() == 1) {
						listItem.setItem(listItem.getSelectionIndex(), s);
						// Deselecting before the editor is cleared keeps the modify listener from
						// overwriting the just-stored item with an empty string.
						listItem.deselectAll();
					} else {
						listItem.add(s);
					}
					txtAddItem.setText("");
					txtAddItem.setFocus();
				}
			}
		});

		// While one item is selected, each edit copies the raw, untrimmed text into that item;
		// Enter later replaces it with the trimmed text. Programmatic setText calls also fire this
		// listener.
		txtAddItem.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				if (listItem.getSelectionCount() == 1) {
					listItem.setItem(listItem.getSelectionIndex(),
							((Text) e.widget).getText());
				}
			}
		});

		// Inserts an empty item before the selected item, or at the end when nothing is selected,
		// then selects it. For example, with [a, b, c] and b selected, the list becomes [a, "", b,
		// c] with index 1 selected. Clearing the editor then writes "" into that new item, which
		// changes nothing.
		btnAddItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				int index = listItem.getItemCount();
				if (listItem.getSelectionCount() == 1) {
					index = listItem.getSelectionIndex();
				}
				listItem.add("", index);
				listItem.deselectAll();
				listItem.select(index);
				txtAddItem.setText("");
				txtAddItem.setFocus();
			}
		});

		// Removes the selected item and selects the item now at the same index, or the last item
		// if the removed one was last. For example, removing c from [a, b, c] leaves index 2 past
		// the end, so index 1 (b) is selected. If the list becomes empty the index is -1, which
		// SWT's select ignores. Firing a Selection event runs the list's listener, so the editor
		// shows the new selection.
		btnRemoveItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (listItem.getSelectionCount() > 0) {
					int index = listItem.getSelectionIndex();
					listItem.remove(index);
					if (index >= listItem.getItemCount()) {
						index = listItem.getItemCount() - 1;
					}
					listItem.select(index);
					listItem.notifyListeners(SWT.Selection, new Event());
				}
			}
		});

		// Swaps the selected item with the one above it and moves the selection with it; for
		// example, [a, b, c] with c selected becomes [a, c, b] with index 1 selected. Nothing
		// happens for the first item.
		btnUpItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (listItem.getSelectionCount() == 1
						&& listItem.getItemCount() > 1
						&& listItem.getSelectionIndex() > 0) {
					int index = listItem.getSelectionIndex();
					String s = listItem.getItem(index);
					listItem.setItem(index, listItem.getItem(index - 1));
					listItem.setItem(index - 1, s);

					listItem.deselectAll();
					listItem.select(index - 1);
				}
			}
		});

		// Mirror of the up button: the selected item swaps with the one below it, and nothing
		// happens when the last item is selected.
		btnDownItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (listItem.getSelectionCount() == 1
						&& listItem.getItemCount() > 1
						&& listItem.getSelectionIndex() < listItem
								.getItemCount() - 1) {
					int index = listItem.getSelectionIndex();
					String s = listItem.getItem(index);
					listItem.setItem(index, listItem.getItem(index + 1));
					listItem.setItem(index + 1, s);

					listItem.deselectAll();
					listItem.select(index + 1);
				}
			}
		});

		// Loads the selected item into the editor, which also enables it. The resulting modify
		// event writes the same text back into the item, leaving it unchanged.
		listItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (listItem.getSelectionCount() == 1) {
					String s = ((List) e.getSource()).getItem(((List) e
							.getSource()).getSelectionIndex());
					txtAddItem.setText(s);
				}
			}
		});

		// The fields below are loaded only after the listeners are attached.
		setTitle("Liste " + StringUtils.defaultString(this.field.name));

		txtSeparator
				.setText(StringUtils.defaultString(this.field.separator));
		txtName.setText(StringUtils.defaultString(this.field.name));
		// A null item array leaves the list empty.
		if (this.field.items != null) {
			this.listItem.setItems(this.field.items);
		}
		if (this.field.name != null) {
			this.txtName.setSelection(this.field.name.length());
		}
		chkMultiple.setSelection(this.field.multiple == null ? false
				: this.field.multiple.booleanValue());

		// A null data type is shown as S_O.
		if (this.cmbTypeDeDonnee != null) {
			if (this.field.typeDeDonnee != null) {
				this.cmbTypeDeDonnee.select(this.field.typeDeDonnee);
			} else {
				this.cmbTypeDeDonnee.select(TypeDeDonnee.S_O);
			}
		}

		txtSeparator.setEnabled(chkMultiple.getSelection());
		this.chkRequired.setSelection(this.field.required);
		// Preselects the default item by index; SWT ignores an out-of-range index. This
		// programmatic selection fires no selection event, so the editor stays empty and disabled
		// until the user picks an item or presses +.
		this.listItem.setSelection(this.field.defaultItem);

		return area;
	}

	@Override
	protected boolean customShouldTakeFocus() {
		return true;
	}

	@Override
	protected boolean buttonPressed(final int buttonId) {
		if (buttonId == 0) {
			String name = txtName.getText().trim();
			if (StringUtils.isBlank(name)) {
				return false;
			}
			this.field.name = name;
			this.field.separator = txtSeparator.getText();
			this.field.multiple = new Boolean(chkMultiple.getSelection());
			this.field.typeDeDonnee = this.cmbTypeDeDonnee.getSelection();
			this.field.items = this.listItem.getItems();
			this.field.required = new Boolean(this.chkRequired.getSelection());
			this.field.defaultItem = this.listItem.getSelectionIndex();
		}

		return true;
	}
}
