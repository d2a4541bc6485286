/*
 * Builds a dialog that edits a DDate template field. createCustomArea creates a name box and four
 * check boxes and fills them from the field. buttonPressed copies the edited values back into that
 * same DDate object when button 0 is pressed, so the caller's object is changed in place. The
 * widgets exist only once createCustomArea has run, and buttonPressed reads them afterwards.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.client.modules.template.DDate;
import ca.ralvivio.ofys.client.modules.template.DField;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.util1.StringUtils;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DDateDialog extends MyMessageDialogBuilder {
	/**
	 * Label text for the required check box, looked up from Messages once for the class.
	 */
	private static String REQUIRED_DATA = Messages.getString("REQUIRED_DATA");

	private DDate field;
	private MyMaskedText txtText;
	private MyButton chkAllowPast;
	private MyButton chkAllowFuture;
	private MyButton chkTodayAuto;
	private MyButton chkRequired;
	private final XCompletionProposalType type;

	/**
	 * Only stores the field and sets up the buttons; no widgets are built until createCustomArea
	 * runs.
	 */
	public DDateDialog(Shell shell, final DDate field,
			XCompletionProposalType xType) {
		this.field = field;
		this.type = xType;
		setButtonLabels(Messages.getString("OK"), Messages.getString("CANCEL"));
		setDefaultButton(-1);
		setParent(shell);
	}

	@Override
	protected Control createCustomArea(Composite area) {
		area = new Composite(area, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		rowLayout.fill = true;
		rowLayout.spacing = 5;
		rowLayout.marginHeight = 10;
		rowLayout.marginWidth = 10;
		area.setLayout(rowLayout);

		new MyLabel(area, "Nom : ", SWT.LEFT);
		txtText = new MyMaskedText(area, Pattern.compile(DField.regExpForName));
		txtText.setValidStyle(6);

		chkAllowPast = new MyButton(area, "Permettre les dates passées",
				SWT.CHECK, null);
		chkAllowFuture = new MyButton(area, "Permettre les dates futures",
				SWT.CHECK, null);
		chkTodayAuto = new MyButton(area,
				"Mettre la date du jour automatiquement", SWT.CHECK, null);
		chkRequired = new MyButton(area, REQUIRED_DATA, SWT.CHECK, null);

		setTitle("Texte");

		txtText.setText(StringUtils.defaultString(this.field.name));
		// A null allowPast or allowFuture shows as checked, while a null todayAuto shows as
		// unchecked, so an unset field opens with past and future dates allowed.
		chkAllowPast
				.setSelection(this.field.allowPast == null ? true
						: this.field.allowPast.booleanValue());
		chkAllowFuture
				.setSelection(this.field.allowFuture == null ? true
						: this.field.allowFuture.booleanValue());
		chkTodayAuto
				.setSelection(this.field.todayAuto == null ? false
						: this.field.todayAuto.booleanValue());
		chkRequired.setSelection(this.field.required);

		return area;
	}

	@Override
	protected boolean customShouldTakeFocus() {
		return true;
	}

	@Override
	protected boolean buttonPressed(final int buttonId) {
		if (buttonId == 0) {
			String name = txtText.getText().trim();
			if (StringUtils.isBlank(name)) {
				return false;
			}

			this.field.name = name;

			// Wrapping each check box state means flags that were null become non-null after OK.
			this.field.allowPast = new Boolean(chkAllowPast.getSelection());
			this.field.allowFuture = new Boolean(chkAllowFuture.getSelection());
			this.field.todayAuto = new Boolean(chkTodayAuto.getSelection());
			this.field.required = new Boolean(chkRequired.getSelection());
		}

		return true;
	}
}
