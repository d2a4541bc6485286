/*
 * Builds a dialog that edits a DNum template field: its name, maximum integer digit count, number
 * of decimals, measure type and required flag. createCustomArea creates the widgets, fills them
 * from the field and stacks them in a FormLayout. buttonPressed copies the values back into that
 * same DNum when button 0 is pressed. The measure-type row is shown only when the proposal type is
 * ENCOUNTER_NOTE.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.client.modules.template.DField;
import ca.ralvivio.ofys.client.modules.template.DNum;
import ca.ralvivio.ofys.client.modules.template.TypeDeMesure;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.NumberMask;
import ca.ralvivio.ofys.ui.controls.SimpleNumberText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DNumDialog extends MyMessageDialogBuilder {
	private static String REQUIRED_DATA = Messages.getString("REQUIRED_DATA");

	private DNum field;
	private MyMaskedText txtName;
	private SimpleNumberText txtMax;
	private SimpleNumberText txtDigits;
	private MyCombo<TypeDeMesure> cmbTypeDeMesure;
	private MyButton chkRequired;
	private final XCompletionProposalType type;

	public DNumDialog(Shell shell, final DNum field,
			XCompletionProposalType xType) {
		this.field = field;
		this.type = xType;

		setButtonLabels(Messages.getString("OK"), Messages.getString("CANCEL"));
		setDefaultButton(-1);
		setParent(shell);
	}

	@Override
	protected Control createCustomArea(Composite comp) {

		Composite area = new Composite(comp, SWT.NONE);
		MyLabel lblName = new MyLabel(area, "Nom :", SWT.LEFT);
		txtName = new MyMaskedText(area, Pattern.compile(DField.regExpForName));
		txtName.setValidStyle(6);

		MyLabel lblMax = new MyLabel(area, "Nombre d'entier max :", SWT.LEFT);
		// The max value counts integer digits rather than giving the largest number; per the
		// tooltip, 3 allows up to 999.
		lblMax.setToolTipText("Par ex., 3 signifie un chiffre max de 999");
		txtMax = new SimpleNumberText(area, SWT.BORDER);
		// The two masks are built with bounds 0 to 99999 for the max and 0 to 4 for the decimals.
		final NumberMask maxMask = new NumberMask(0, 99999);
		txtMax.setMask(maxMask);

		MyLabel lblDigits = new MyLabel(area, "Nombre de décimales :",
				SWT.LEFT);

		txtDigits = new SimpleNumberText(area, SWT.BORDER);
		final NumberMask digitMask = new NumberMask(0, 4);

		txtDigits.setMask(digitMask);

		MyLabel lblType = new MyLabel(area, "Type de mesure :", SWT.LEFT);
		cmbTypeDeMesure = new MyCombo<TypeDeMesure>(area, SWT.READ_ONLY);
		cmbTypeDeMesure.setItems(TypeDeMesure.values());
		this.chkRequired = new MyButton(area, REQUIRED_DATA, SWT.CHECK, null);

		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		area.setLayout(layout);

		this.txtName.setText(StringUtils.defaultString(this.field.name));
		// A null max leaves its box empty. Decimals are loaded only when non-null and not
		// negative, so a stored -1 also shows as empty.
		if (this.field.max != null) {
			this.txtMax.setNumber(this.field.max.intValue());
		}
		if ((this.field.digits != null) && (this.field.digits.intValue() > -1)) {
			this.txtDigits.setNumber(this.field.digits.intValue());
		}
		// A null measure type leaves the combo without a selection.
		if (this.field.typeDeMesure != null) {
			this.cmbTypeDeMesure.select(this.field.typeDeMesure);
		}
		this.chkRequired.setSelection(this.field.required);

		// Each call receives the control of the row above (null for the first row) plus that row's
		// label and control, chaining the name, max and decimals rows from the top.
		UI.newFormDataLabeledControlLayout(null, lblName.getControl(),
				this.txtName.getControl());
		UI.newFormDataLabeledControlLayout(this.txtName.getControl(),
				lblMax.getControl(), this.txtMax.getControl());
		UI.newFormDataLabeledControlLayout(this.txtMax.getControl(),
				lblDigits.getControl(), this.txtDigits.getControl());

		FormData data = new FormData();
		data.top = new FormAttachment(this.txtDigits.getControl());
		data.left = new FormAttachment(0);
		// For a type other than ENCOUNTER_NOTE, the type row gets zero height and is hidden. The
		// required check box, attached below the combo, then moves up instead of leaving a gap.
		if (!XCompletionProposalType.ENCOUNTER_NOTE.equals(this.type)) {
			data.height = 0;
			lblType.setVisible(false);
		}
		lblType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtDigits.getControl());
		data.left = new FormAttachment(lblType.getControl());
		if (!XCompletionProposalType.ENCOUNTER_NOTE.equals(this.type)) {
			data.height = 0;
			this.cmbTypeDeMesure.setVisible(false);
		}
		this.cmbTypeDeMesure.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.cmbTypeDeMesure.getControl());
		data.left = new FormAttachment(0);
		this.chkRequired.setLayoutData(data);

		return area;
	}

	@Override
	protected boolean customShouldTakeFocus() {
		return true;
	}

	@Override
	protected boolean buttonPressed(int buttonId) {
		if (buttonId == 0) {
			String name = txtName.getText().trim();
			if (StringUtils.isBlank(name)) {
				return false;
			}

			this.field.name = name;
			this.field.max = this.txtMax.getNumber();
			this.field.digits = this.txtDigits.getNumber();
			this.field.required = new Boolean(this.chkRequired.getSelection());
			this.field.typeDeMesure = this.cmbTypeDeMesure.getSelection();
		}

		return true;
	}
}
