/*
 * Modal SWT window that collects an inactivation reason, a date, an optional note and, when
 * warning text is given, a checkbox asking to remove future appointments and recalls. The
 * constructor builds every widget. Callers may preset the reason, date and death mode before
 * calling open, which blocks until the window closes. Subclasses implement onFinsh, which runs
 * only when Continue is pressed and receives the collected values.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class PatientInactiationDialog
{
	private Shell				dialog;
	private FormToolkit			toolkit;
	/**
	 * Null when no warning text was given; the Continue handler then reports false for deletion.
	 */
	private MyButton			btnRemoveAppRec;
	private MyCalendarText		txtRaisonDate;
	private MyCombo<XPatientInactiveRaison>		cmbRaison;
	private MyLabel				lblAutre;
	private MyText				txtAutre;
	/**
	 * Set only by Continue, so closing with Cancel or the window's close box makes open return
	 * false.
	 */
	private boolean				haveFinish	= false;
	private boolean				fromDcd;

	/**
	 * Patient inactivation dialog
	 * @param parent
	 * @param delAppRecallText
	 */
	public PatientInactiationDialog(Shell parent, String delAppRecallText)
	{
		createDialog(parent, delAppRecallText);
	}

	private void createDialog(Shell parent, String delAppRecallText)
	{
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		FormLayout layout = new FormLayout();
		layout.marginBottom = 10;
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.spacing = 10;
		dialog.setText(Messages.getString("PATIENT_INACTIVE_DIALOG.TITLE")); //$NON-NLS-1$
		dialog.setLayout(layout);
		dialog.setBackground(ResourceGetter.getColor(255, 255, 255));
		toolkit = UI.createToolKit(dialog);

		createChilds(dialog, delAppRecallText);
	}

	private void createChilds(Shell parent, String delAppRecallText)
	{
		MyLabel lblRemoveText = null;
		// The checkbox exists only with non-blank warning text and starts checked, so continuing
		// without touching it requests deletion.
		if (StringUtils.isNotBlank(delAppRecallText))
		{
			lblRemoveText = new MyLabel(parent, delAppRecallText, SWT.NONE, toolkit);
			btnRemoveAppRec = new MyButton(parent, Messages.getString("PATIENT_INACTIVE_DIALOG.CANCEL_CHKBOX"), SWT.CHECK, toolkit); //$NON-NLS-1$

			btnRemoveAppRec.setSelection(true);
		}
		MyLabel lblRaison = new MyLabel(parent, Messages.getString("PATIENT_INACTIVE_DIALOG.RAISON_DES"), SWT.NONE, toolkit); //$NON-NLS-1$
		lblAutre = new MyLabel(parent, Messages.getString("PATIENT_INACTIVE_DIALOG.ADD_NOTE"), SWT.NONE, toolkit); //$NON-NLS-1$
		txtRaisonDate = new MyCalendarText(parent, SWT.NONE, toolkit);
		cmbRaison = new MyCombo<XPatientInactiveRaison>(parent, SWT.NONE, toolkit);
		txtAutre = new MyText(parent, toolkit);
		final MyButton btnContinue = new MyButton(parent, Messages.getString("PATIENT_INACTIVE_DIALOG.CONTINUER"), SWT.PUSH, toolkit); //$NON-NLS-1$
		final MyButton btnCancel = new MyButton(parent, Messages.getString("PATIENT_INACTIVE_DIALOG.ANNULER"), SWT.PUSH, toolkit); //$NON-NLS-1$

		lblAutre.setFont(-3, SWT.NORMAL);

		// The tab order covers only the reason, the date and the note; the checkbox and the
		// buttons are not in it.
		dialog.setTabList(new Control[] { cmbRaison.getControl(), txtRaisonDate, txtAutre.getControl() });

		FormData data = new FormData();

		// lblRaison
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblRaison.setLayoutData(data);

		// cmbRaison
		data = new FormData();
		// The layout runs top-down: caption, reason combo with the date to its right, note field,
		// note caption under it, then the optional warning and checkbox, then the buttons.
		data.top = new FormAttachment(lblRaison.getControl());
		data.left = new FormAttachment(0);
		cmbRaison.setLayoutData(data);

		// txtRaisonDate
		data = new FormData();
		data.top = new FormAttachment(cmbRaison.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(cmbRaison.getControl(), 5);
		data.right = new FormAttachment(100);
		txtRaisonDate.setLayoutData(data);

		// txtAutre
		data = new FormData();
		data.top = new FormAttachment(cmbRaison.getControl(), 5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtAutre.setLayoutData(data);

		// lblAutre
		data = new FormData();
		data.top = new FormAttachment(txtAutre.getControl(), -3);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblAutre.setLayoutData(data);

		if (lblRemoveText != null)
		{

			// lblRemoveText
			data = new FormData();
			data.top = new FormAttachment(lblAutre.getControl(), 8);
			// A FormAttachment of 5 indents the warning text by five percent of the dialog's
			// width.
			data.left = new FormAttachment(5);
			data.right = new FormAttachment(100);
			lblRemoveText.setLayoutData(data);

			// btnRemoveAppRec
			data = new FormData();
			data.top = new FormAttachment(lblRemoveText.getControl());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			btnRemoveAppRec.setLayoutData(data);

			// btnContinue
			data = new FormData();
			data.top = new FormAttachment(btnRemoveAppRec.getControl(), 5);
			data.right = new FormAttachment(100);
			btnContinue.setLayoutData(data);
		}
		else
		{
			// btnContinue
			data = new FormData();
			data.top = new FormAttachment(lblAutre.getControl(), 5);
			data.right = new FormAttachment(100);
			btnContinue.setLayoutData(data);
		}

		// btnCancel
		data = new FormData();
		// Cancel sits beside Continue, vertically centered on it.
		data.top = new FormAttachment(btnContinue.getControl(), 0, SWT.CENTER);
		data.right = new FormAttachment(btnContinue.getControl(), 3);
		btnCancel.setLayoutData(data);

		btnContinue.getControl().addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event e)
			{
				// All values are read before dialog.close(), because closing an SWT Shell disposes
				// its widgets, and onFinsh also runs while they are still alive.
				boolean mustDeleteAppRec = (btnRemoveAppRec == null) ? false : btnRemoveAppRec.getSelection();
				XPatientInactiveRaison raison = cmbRaison.getSelection();
				IPartialDate date = txtRaisonDate.getPartialDate();
				String comments = txtAutre.getText();

				haveFinish = true;
				onFinsh(mustDeleteAppRec, raison, date, comments);
				dialog.close();
			}
		});
		btnCancel.getControl().addListener(SWT.Selection, new Listener()
		{
			@Override
			public void handleEvent(Event e)
			{
				dialog.close();
			}
		});

		// Every enum value is offered, in declaration order, with AUTRE selected by default.
		for (XPatientInactiveRaison xpir : XPatientInactiveRaison.values())
		{
			cmbRaison.add(xpir);
		}
		cmbRaison.setDefaultSelection(XPatientInactiveRaison.AUTRE);

		// The date starts as today, so an untouched date field passes today to onFinsh.
		txtRaisonDate.setDate(LocalDate.today());
		cmbRaison.setFocus();
	}

	protected abstract void onFinsh(boolean mustDeleteAppRec, XPatientInactiveRaison raison, IPartialDate date, String comments);

	/**
	 * In death mode, the reason combo is locked and the note field and its caption are hidden;
	 * with false, this only enables the combo.
	 */
	private void showData()
	{
		cmbRaison.setEnabled(!fromDcd);
		if (fromDcd)
		{
			lblAutre.setVisible(false);
			txtAutre.setVisible(false);

			txtRaisonDate.setFocus();
		}
	}

	/**
	 * @return true if the user confirmed the inactivation
	 */
	public boolean open()
	{
		// Packing sizes the shell to its content before it is centered on the parent.
		dialog.pack();
		UI.centerComposite(dialog, dialog.getParent());
		dialog.open();

		UI.waitForWindowToClose(dialog);

		return haveFinish;
	}

	public void setInactionRaison(XPatientInactiveRaison r)
	{
		cmbRaison.select(r);
	}

	public void setInactionDate(IPartialDate d)
	{
		txtRaisonDate.setDate(d);
	}

	/**
	 * Set to true if this window is meant to put the patient inactive because of death
	 * @param d
	 */
	public void fromDcd(boolean d)
	{
		this.fromDcd = d;

		showData();
	}
}
