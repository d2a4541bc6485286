/*
 * Builds a two-column form of four text-size combos and a default-printer checkbox, and writes
 * each choice straight into the preferences container that a subclass returns from
 * getPreferencesContainer. createMyControl sets the layout first, then creates every widget, wires
 * the listeners, and only then attaches FormData, because the attachments refer to widgets that
 * must already exist. The left column holds the print sizes and the right column the on-screen
 * view sizes. Every combo lists the same five sizes, and a chosen index is stored as that index
 * plus two. The two print combos are created disabled.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.form.FormButton;
import ca.ralvivio.ofys.ui.controls.form.FormLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.FormCombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * This is the editor that handles the local print preferences
 **/
@SuppressWarnings("javadoc")
public abstract class BasePrintPreferencesEditor extends BaseSubEditor {

	// Printing
	private FormLabel lblTextSize;
	/**
	 * Print body text size; the combo, like its three siblings, is protected so subclasses can
	 * reach it.
	 */
	protected FormCombo cmbTextSize;

	private FormLabel lblTextSizeTitle;
	protected FormCombo cmbTextSizeTitle;

	/** For the view */
	private FormLabel lblTextSizeView;
	protected FormCombo cmbTextSizeView;

	private FormLabel lblTextSizeTitleView;
	protected FormCombo cmbTextSizeTitleView;

	/**
	 * Unlike the combos, which write to the user preferences, this checkbox writes to the local
	 * preferences.
	 */
	protected FormButton chkUseDefaultPrinter;
	protected boolean printPreferencesDirty = false;

	/**
	 * The parent multi-editor is handed to BaseSubEditor.
	 */
	public BasePrintPreferencesEditor(BaseMultiEditor parent) {
		super(parent);
	}

	@Override
	public void createMyControl(Composite parent) {
		// Gives a 10 pixel horizontal margin and 5 pixels between attached controls.
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout(layout);

		// Create the fields
		lblTextSize = new FormLabel(parent, Messages.getString("TAILLE_TEXTE_LORS_DE_LIMPRESSION"), SWT.NONE, toolkit);
		lblTextSizeTitle = new FormLabel(parent, Messages.getString("TAILLE_TITRE_LORS_DE_LIMPRESSION"), SWT.NONE, toolkit);
		lblTextSizeView = new FormLabel(parent, Messages.getString("TAILLE_TEXTE_LORS_VUE"), SWT.NONE, toolkit);
		lblTextSizeTitleView = new FormLabel(parent, Messages.getString("TAILLE_TITRE_LORS_VUE"), SWT.NONE, toolkit);

		cmbTextSize = new FormCombo(parent, SWT.PUSH, toolkit);
		// Items run from smallest at index 0 to largest at index 4, so the listeners store values
		// 2 through 6.
		cmbTextSize.setItems(new String[] { Messages.getString("TRES_PETITE"), Messages.getString("PETITE"), Messages.getString("MOYENNE"),
				Messages.getString("GRANDE"), Messages.getString("PLUS_GRANDE") });
		// Starts disabled, but its listener is still installed, so enabling it elsewhere is enough
		// to make it save.
		cmbTextSize.setEnabled(false);

		cmbTextSizeTitle = new FormCombo(parent, SWT.PUSH, toolkit);
		cmbTextSizeTitle.setItems(new String[] { Messages.getString("TRES_PETITE"), Messages.getString("PETITE"), Messages.getString("MOYENNE"),
				Messages.getString("GRANDE"), Messages.getString("PLUS_GRANDE") });
		cmbTextSizeTitle.setEnabled(false);

		cmbTextSizeView = new FormCombo(parent, SWT.PUSH, toolkit);
		cmbTextSizeView.setItems(new String[] { Messages.getString("TRES_PETITE"), Messages.getString("PETITE"), Messages.getString("MOYENNE"),
				Messages.getString("GRANDE"), Messages.getString("PLUS_GRANDE") });

		cmbTextSizeTitleView = new FormCombo(parent, SWT.PUSH, toolkit);
		cmbTextSizeTitleView.setItems(new String[] { Messages.getString("TRES_PETITE"), Messages.getString("PETITE"), Messages.getString("MOYENNE"),
				Messages.getString("GRANDE"), Messages.getString("PLUS_GRANDE") });

		chkUseDefaultPrinter = new FormButton(parent, Messages.getString("UTILISER_LIMPRIMANTE_PAR_DEFAUT"), SWT.CHECK, toolkit);

		// Listeners
		cmbTextSize.addSelectionListener(new SelectionAdapter() {
			// Example: choosing the third item, index 2, stores 4 as the print text size.
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Save the new preference
				getPreferencesContainer().getUserPreferences().setPrintTextSize(new Integer(cmbTextSize.getSelectionIndex() + 2));
			}
		});
		// Same index plus two mapping, stored through setPrintTextTitleSize.
		cmbTextSizeTitle.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Save the new preference
				getPreferencesContainer().getUserPreferences().setPrintTextTitleSize(new Integer(cmbTextSizeTitle.getSelectionIndex() + 2));
			}
		});
		// Each listener touches only its own setter, so the order in which they are registered
		// does not matter.
		cmbTextSizeTitleView.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Save the new preference
				getPreferencesContainer().getUserPreferences().setTextTitleSize(new Integer(cmbTextSizeTitleView.getSelectionIndex() + 2));
			}
		});
		cmbTextSizeView.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Save the new preference
				getPreferencesContainer().getUserPreferences().setTextSize(new Integer(cmbTextSizeView.getSelectionIndex() + 2));
			}
		});
		// Stores the checkbox state as it is at the moment of the click.
		chkUseDefaultPrinter.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Save the new preference
				getPreferencesContainer().getLocalPreferences().setUseDefaultPrinter(chkUseDefaultPrinter.getSelection());
			}
		});

		// A fresh FormData is made for each widget; reusing one instance would give several
		// widgets the same attachments.
		FormData data;

		// Print TExt Size
		data = new FormData();
		// Anchors the first label at the top-left corner of the composite.
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblTextSize.setLayoutData(data);

		data = new FormData();
		// Attaching to a control places this widget below that control's bottom edge, plus the 5
		// pixel spacing.
		data.top = new FormAttachment(lblTextSize);
		data.left = new FormAttachment(0);
		// Fixed width so that all four combos line up at the same size.
		data.width = FormButton.getStandardButtonWidth();
		cmbTextSize.setLayoutData(data);

		// Print Title Size
		data = new FormData();
		data.top = new FormAttachment(cmbTextSize);
		data.left = new FormAttachment(0);
		lblTextSizeTitle.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTextSizeTitle);
		data.left = new FormAttachment(0);
		data.width = FormButton.getStandardButtonWidth();
		cmbTextSizeTitle.setLayoutData(data);

		// Text Size (View)
		data = new FormData();
		data.top = new FormAttachment(0);
		// The right column starts at the right edge of the first label, so a longer translated
		// label text pushes the whole column to the right.
		data.left = new FormAttachment(lblTextSize);
		lblTextSizeView.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTextSizeView);
		data.left = new FormAttachment(lblTextSize);
		data.width = FormButton.getStandardButtonWidth();
		cmbTextSizeView.setLayoutData(data);

		// Text Title Size (View)
		data = new FormData();
		data.top = new FormAttachment(cmbTextSizeView);
		data.left = new FormAttachment(lblTextSize);
		lblTextSizeTitleView.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTextSizeTitleView);
		data.left = new FormAttachment(lblTextSize);
		data.width = FormButton.getStandardButtonWidth();
		cmbTextSizeTitleView.setLayoutData(data);

		// Default Printer
		data = new FormData();
		// Sits below the last combo of the right column, but is aligned with the left margin.
		data.top = new FormAttachment(cmbTextSizeTitleView);
		data.left = new FormAttachment(0);
		chkUseDefaultPrinter.setLayoutData(data);
	}

	/**
	 * Supplies the container whose user and local preferences the listeners write to.
	 */
	protected abstract XPreferencesContainer getPreferencesContainer();

}
