/*
 * Prompt shown when a patient was not found at the DSQ, letting the user correct the search
 * fields. The caller passes a FindCandidateActionDialogData whose fields pre-fill the health
 * insurance number, first and last names, birth date and gender. When OK is pressed, the inputs
 * are validated and written back into that same object, which the caller reads after the window
 * closes. A non-blank number must parse as a NAM, and the other fields are then optional; without
 * a number, birth date and gender are required. CANCEL_ID is set as the builder's default return
 * code, and the data object is only written on an OK that passes validation.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.dsq.domain.NAM;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson.Gender;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.IControlWrapper;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.windows.AbstractSingleInputWindows;
import ca.ralvivio.ofys.ui.person.patient.NamText;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FindCandidateActionDialog extends AbstractSingleInputWindows {

	private MyMaskedText txtFirstname;
	private MyMaskedText txtLastname;
	private MyCalendarText txtBirthDate;
	private MyCombo<Gender> cmbGender;
	private NamText txtHealthInsuranceNumber;
	private ControlDecoration txtHealthInsuranceNumberDec;

	private FindCandidateActionDialogData data;

	/**
	 * Mutable holder shared with the caller: it is read to fill the form and overwritten on a
	 * valid OK.
	 */
	public static class FindCandidateActionDialogData {
		public String nam;
		public String firstName;
		public String lastName;
		public LocalDate birthDate;
		/**
		 * Gender kept as an id string; it is mapped with Gender.from for display and taken from
		 * the selection's id on OK.
		 */
		public String gender;
	}

	public FindCandidateActionDialog(Shell shell, FindCandidateActionDialogData data) {
		super(shell, "Le patient n'a pas été trouvé au dsq", "Veuillez corriger les informations de ce patient. \n\n"
				+ "Notez que la recherche priorise le nam : \n\n"
				+ "\t - Un nam invalide peut donc faire échouer la recherche.\n\n"
				+ "\t - Ou encore si on connait le nam, il n'est alors pas nécessaire \n"
				+ "\t   de renseigner les autres champs");

		this.data = data;

		// Button index 0 is made the default, and CANCEL_ID is set as the builder's default return
		// code.
		getBuilder().setDefaultButton(0);
		getBuilder().setDefaultReturnCode(IDialogConstants.CANCEL_ID);
	}

	@Override
	protected IControl createControlOverride(Composite parent, FormToolkit toolkit) {
		// The fields are wrapped in a new composite so that the two-column grid set below does not
		// change the layout of the given parent.
		parent = new Composite(parent, SWT.NONE);

		// The separator is created first so it takes the first grid cell; it is later made to span
		// both columns.
		MyLabel separator = new MyLabel(parent, SWT.HORIZONTAL | SWT.SEPARATOR);

		new MyLabel(parent, ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("NUMERO_ASS_MALADIE"), SWT.NONE); //$NON-NLS-1$
		this.txtHealthInsuranceNumber = new NamText(parent, SWT.BORDER);
		this.txtHealthInsuranceNumber.setText(this.data.nam);

		new MyLabel(parent, ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("PRENOM"), SWT.LEFT); //$NON-NLS-1$
		this.txtFirstname = new MyMaskedText(parent, SWT.BORDER | SWT.SINGLE);
		this.txtFirstname.setTextLimit(MyMasks.STANDARD_TEXT_LIMIT);
		this.txtFirstname.setText(this.data.firstName);

		new MyLabel(parent, ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("NOM"), SWT.LEFT); //$NON-NLS-1$
		this.txtLastname = new MyMaskedText(parent, SWT.BORDER | SWT.SINGLE);
		this.txtLastname.setTextLimit(MyMasks.STANDARD_TEXT_LIMIT);
		this.txtLastname.setText(this.data.lastName);

		new MyLabel(parent, ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("DATE_DE_NAISSANCE"), SWT.NONE); //$NON-NLS-1$
		this.txtBirthDate = new MyCalendarText(parent, SWT.NONE);
		this.txtBirthDate.setDate(this.data.birthDate);

		new MyLabel(parent, ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("SEXE"), SWT.NONE); //$NON-NLS-1$
		this.cmbGender = new MyCombo<Gender>(parent, SWT.READ_ONLY);
		this.cmbGender.add(Gender.MASCULIN);
		this.cmbGender.add(Gender.FEMININ);

		// Only MASCULIN and FEMININ are offered, and the stored id is mapped back to one of them
		// with Gender.from.
		this.cmbGender.select(Gender.from(this.data.gender));

		// Each label followed by its field forms one row of the two-column grid, in creation
		// order.
		final GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 5;

		parent.setLayout(gridLayout);

		// Every child, including the separator, gets the same indented grid data here; the
		// separator's data is replaced just below.
		Control[] children = parent.getChildren();
		for (Control child : children) {
			GridData childData = new GridData();
			childData.grabExcessHorizontalSpace = true;
			childData.horizontalIndent = 20;
			childData.minimumWidth = 150;
			child.setLayoutData(childData);
		}

		GridData separatorData = new GridData();
		separatorData.grabExcessHorizontalSpace = true;
		separatorData.horizontalSpan = 2;
		separatorData.minimumWidth = 100;

		separator.setLayoutData(separatorData);

		return new IControlWrapper(parent);
	}

	@Override
	protected boolean btnPressed(int btnId) {
		if (btnId == IDialogConstants.OK_ID) {
			// Any earlier decoration is disposed before validating again.
			if (this.txtHealthInsuranceNumberDec != null) {
				this.txtHealthInsuranceNumberDec.dispose();
			}

			// Building a NAM is the validity check: any exception means the number is invalid, and
			// returning false keeps the dialog open.
			if (StringUtils.isNotBlank(this.txtHealthInsuranceNumber.getText())) {
				try {
					new NAM(this.txtHealthInsuranceNumber.getText().trim());
				} catch (Exception e) {
					MessageUtil.errorMsg(getShell(), "Le Numéro Ass. Maladie est invalide");
					return false;
				}
			} else {
				// Without a number, the search needs both a birth date and a gender.
				if (this.txtBirthDate.getDate() == null) {
					MessageUtil.errorMsg(getShell(), "La Date de naissance est obligatoire");
					return false;
				}

				if (this.cmbGender.getSelection() == null) {
					MessageUtil.errorMsg(getShell(), "Le Sexe est obligatoire");
					return false;
				}
			}

			// The number is stored as typed, without trimming, while the names below are trimmed.
			this.data.nam = this.txtHealthInsuranceNumber.getText();
			this.data.birthDate = this.txtBirthDate.getDate();
			// The gender can only be null at this point when a valid number was entered.
			this.data.gender = (FindCandidateActionDialog.this.cmbGender.getSelection() == null)
					? null : FindCandidateActionDialog.this.cmbGender.getSelection().id;
			this.data.firstName = this.txtFirstname.getText().trim();
			this.data.lastName = this.txtLastname.getText().trim();
		}

		// Any other button, such as cancel, returns true without validating and leaves the data
		// object unchanged.
		return true;
	}
}
