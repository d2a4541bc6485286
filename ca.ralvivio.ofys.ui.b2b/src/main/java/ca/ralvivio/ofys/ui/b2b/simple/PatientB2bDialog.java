/*
 * A modal SWT dialog that shows a patient's registration data through a PatientB2BControl, with a
 * PatientB2bDialogController serving as its model. The constructor creates the controller first,
 * builds the shell and widgets from it, then registers a listener so each controller modification
 * reruns refresh on the SWT thread. refresh switches the bottom bar between a clean state (a lone
 * close button) and a dirty state (cancel, a save-or-send button and the modify-only checkbox). It
 * re-lays out only when that bar actually changed. Closing asks for confirmation while the
 * controller is dirty, and the static hasRightToSee checks consent records before the dialog is
 * shown.
 */
package ca.ralvivio.ofys.ui.b2b.simple;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XFormatDate;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.ui.controls.FontAwareShell;
import ca.ralvivio.ofys.ui.controls.IProgressMonitorWithLog;
import ca.ralvivio.ofys.ui.controls.IRunnableWithProgressWithLog;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialog;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialogWithLog;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Dialog showing and editing the patient's RAMQ registration data
 */
@SuppressWarnings("restriction")
public class PatientB2bDialog {
	/**
	 * User has the right to show the patient raMQ data ?
	 * 
	 * @param patient
	 * @return
	 */
	public static boolean hasRightToSee(final XPatient patient) {
		// Returns true when the patient has no consent records at all; otherwise the current
		// session user must own a consent granting both rights. Example: two consents, neither
		// anchored to this user, gives consent null, checkDroit false, so both flags are false and
		// the method returns false. The patient must not be null.
		boolean isOk = true;
		boolean showPatient = true;
		boolean showPatientOther = true;
		boolean showToAll = true;
		XConsentement consent = null;

		final Integer idUser = Application
				.get()
				.getGlobalInstances()
				.getSession()
				.getUser()
				.getId();
		out : {
			final XPatient xsp = patient;
			// Any non-empty consent list turns showToAll off, so from here on visibility depends
			// solely on the consent matched to this user.
			if (!xsp.getConsentement().isEmpty()) {
				showToAll = false;
				final Iterator<XConsentement> iter = xsp.getConsentement()
						.iterator();
				inner : while (iter.hasNext()) {
					final XConsentement consentement = iter.next();
					// The first consent whose anchor user id equals the session user's id wins;
					// later consents for the same user are ignored.
					if (consentement.getIdUserAnchor().equals(idUser)) {
						consent = consentement;
						break inner;
					}
				}
			}
		}
		
		boolean checkDroit = false;
		// Precompute checkdroits.
		if (!showToAll && (consent != null)) {
			// checkDroit is true only when consent is non-null, and the short-circuit && in the
			// next two lines keeps consent from being dereferenced otherwise.
			checkDroit = true;
		}
		showPatient = showToAll || (checkDroit && consent.hasRightPatient());
		showPatientOther = showToAll || (checkDroit && consent.hasRightPatientOther());
		
		// Both rights are required; holding only one of them still refuses access.
		if ((!showPatient) || (!showPatientOther)) {
			isOk = false;
		}
		
		return isOk;
	}
	private final static Logger logger = Logger
			.getLogger(PatientB2bDialog.class.getName());
	private static final String INFORMATIONS_EN_DATE_DU = Messages.getString(
			"B2B.DIALOG.INFORMATIONS_EN_DATE_DU"); //$NON-NLS-1$
	private static final String INSCRIPTION_RAMQ = Messages.getString(
			"B2B.DIALOG.INSCRIPTION_RAMQ"); //$NON-NLS-1$
	private static final String SAUVEGARDE_EN_COURS = Messages.getString(
			"B2B.DIALOG.SAUVEGARDE_EN_COURS"); //$NON-NLS-1$
	private static final String QUESTION = Messages.getString("QUESTION"); //$NON-NLS-1$
	private static final String ETES_VOUS_CERTAINS_VOULOIR_ANNULER_LES_MODIFICAITONS = Messages
			.getString(
					"ETES_VOUS_CERTAINS_VOULOIR_ANNULER_LES_MODIFICAITONS"); //$NON-NLS-1$
	private static final String TRANSMISSION_A_LA_RAMQ_EN_COURS = Messages
			.getString("B2B.DIALOG.TRANSMISSION_A_LA_RAMQ_EN_COURS"); //$NON-NLS-1$
	private static final String JE_MODIFIE = Messages.getString("B2B.DIALOG.JE_MODIFIE"); //$NON-NLS-1$
	private static final String TRANSMETTRE_A_LA_RAMQ = Messages.getString(
			"B2B.DIALOG.TRANSMETTRE_A_LA_RAMQ"); //$NON-NLS-1$
	private static final String SAUVEGARDER = Messages.getString(
			"B2B.DIALOG.SAUVEGARDER"); //$NON-NLS-1$
	private static final String ANNULER = Messages.getString("ANNULER"); //$NON-NLS-1$
	private static final String FERMER = Messages.getString("FERMER"); //$NON-NLS-1$

	private Shell dialog;

	private FormToolkit toolkit;

	/**
	 * Holds the patient, the dirty flag, the verification date and the save-only flag that drive
	 * every widget state in this dialog.
	 */
	private PatientB2bDialogController controller;

	private IObjectListener<PatientB2bDialogController> listener;

	private MyButton btnSend;

	private MyButton btnCancel;

	private MyButton chkModifyOnly;

	private Label separator;

	private ScrolledForm form;

	private PatientB2BControl patientB2BControl;
	
	public PatientB2bDialog(final Shell parent, final XPatient patient) {
		// The controller must exist before createDialog, because setDialogText and createBody both
		// read it.
		this.controller = new PatientB2bDialogController(patient);

		createDialog(parent);

		this.listener = new IObjectListener<PatientB2bDialogController>() {
			/**
			 * Currrent model has been modified
			 * 
			 * @param object
			 * @see ca.ralvivio.ofys.mb.listener.object.IObjectListener#objectModified(ca.ralvivio.ofys.mb.listener.ObjectWithListeners)
			 */
			public void objectModified(
					final PatientB2bDialogController object) {
				try {
					// Controller notifications may arrive off the UI thread, so the widget update
					// is routed through the SWT thread helper; a failure there is logged, not
					// thrown.
					UI.runInSwtThread(new Runnable() {
						public void run() {
							refresh();
						}
					});
				} catch (final Exception e) {
					logger.log(Level.SEVERE, "Error doing refresh", e);
				}
			}

		};
		ObjectListenerManager.addListener(this.controller, this.listener);
		// Buttons are created visible, so this first refresh is what hides them when the
		// controller starts clean.
		refresh();
	}

	private void createDialog(final Shell parent) {
		this.dialog = new FontAwareShell(parent, SWT.DIALOG_TRIM
				| SWT.RESIZE | SWT.APPLICATION_MODAL);
		setDialogText();

		this.dialog.setImage(ResourceGetter
				.getImage("images/ramq32.jpg")); //$NON-NLS-1$

		final Color white = ResourceGetter.getColor(255, 255, 255);
		// Ties the colour's lifetime to the dialog so it is released along with the widget.
		ResourceGetter.linkResourceWithWidgetLife(white, this.dialog);
		this.dialog.setBackground(white);

		this.toolkit = UI.createToolKit(this.dialog);
		createBody(this.dialog);

		this.dialog.addShellListener(new ShellAdapter() {
			/**
			 * @param e
			 * @see org.eclipse.swt.events.ShellAdapter#shellClosed(org.eclipse.swt.events.ShellEvent)
			 */
			@Override
			public void shellClosed(final ShellEvent e) {
				// Setting doit to false vetoes the close, so answering no to the unsaved-changes
				// question keeps the dialog open.
				e.doit = canClose();
			}
		});
	}

	private void setDialogText() {
		String s = INSCRIPTION_RAMQ;
		if (this.controller.getVerificationDate() != null) {
			// The title gains the verification date only when the controller has one; otherwise it
			// is just the registration caption.
			s += " (" + INFORMATIONS_EN_DATE_DU + " " + XFormatDate.formatPartialDate(this.controller.getVerificationDate()) + ")"; //$NON-NLS-1$
		}
		this.dialog.setText(s); //$NON-NLS-1$
	}

	/**
	 * Ask user if he can close
	 * 
	 * @return
	 */
	public boolean canClose() {
		// With a dirty controller the user's answer decides the close; a clean dialog always
		// closes without asking.
		if (this.controller.isDirty()) {
			return MessageUtil.askQuestion(this.dialog,
					QUESTION,
					ETES_VOUS_CERTAINS_VOULOIR_ANNULER_LES_MODIFICAITONS,
					false);
		}

		return true;
	}

	public void close() {
		// Shell.close fires the close event, so this path also goes through the shellClosed veto
		// and canClose.
		this.dialog.close();
	}

	private void createBody(final Composite parent) {
		// Only the patient control lives inside the scrolled form; the checkbox, buttons and
		// separator are created on the shell itself, so they stay fixed below the scrolling area.
		this.form = this.toolkit.createScrolledForm(parent);

		this.form.getBody().setLayout(new FormLayout());
		this.form.setAlwaysShowScrollBars(false);

		this.patientB2BControl = new PatientB2BControl(this.form.getBody(),
				this.toolkit);
		this.patientB2BControl.setModel(this.controller.getPatient(), this.controller,
				this.controller);

		this.chkModifyOnly = new MyButton(parent, JE_MODIFIE, SWT.CHECK, this.toolkit); //$NON-NLS-1$
		this.chkModifyOnly.setFont(1, 0);
		this.chkModifyOnly.addSelectionListener(new SelectionAdapter() {
			/**
			 * @param e
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Copies the checkbox state into the controller; that flag later selects between
				// save and send and picks the send button's label.
				PatientB2bDialog.this.controller.setDontSendToRamq(PatientB2bDialog.this.chkModifyOnly
						.getSelection());
			}
		});

		this.btnCancel = new MyButton(parent, ANNULER, SWT.NONE, this.toolkit); //$NON-NLS-1$
		this.btnCancel.setFont(2, 0);
		this.btnCancel.addSelectionListener(new SelectionAdapter() {
			/**
			 * @param arg0
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				close();
			}
		});

		// The initial label follows the controller flag, but refresh rewrites it whenever the
		// dialog turns dirty.
		this.btnSend = new MyButton(parent, this.controller.isDontSendToRamq() ? SAUVEGARDER : TRANSMETTRE_A_LA_RAMQ, SWT.NONE, //$NON-NLS-1$
				this.toolkit);
		this.btnSend.setFont(2, 1);
		this.btnSend.addSelectionListener(new SelectionAdapter() {
			/**
			 * @param arg0
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				// The flag is read at click time, so toggling the checkbox just before clicking
				// changes which action runs.
				if (PatientB2bDialog.this.controller.isDontSendToRamq()) {
					save();
				} else {
					send();
				}
			}
		});

		this.separator = this.toolkit.createSeparator(parent, SWT.HORIZONTAL);

		final FormLayout layout = new FormLayout();
		layout.marginBottom = 8;
		layout.marginTop = 8;
		layout.marginLeft = 8;
		layout.marginRight = 8;
		layout.spacing = 5;
		// The shell's layout is set only after every child exists, because refreshLayout attaches
		// the children to one another.
		parent.setLayout(layout);
		refreshLayout();
	}

	/**
	 * Send data to ramq
	 */
	protected void send()
	{
		// This local progress dialog shadows the shell field, which is why the handlers below name
		// PatientB2bDialog.this.dialog explicitly.
		final MyProgressMonitorDialogWithLog dialog = new MyProgressMonitorDialogWithLog(this.dialog);
		try {
			dialog.runWithLog(true, false, new IRunnableWithProgressWithLog() {
				public void run(final IProgressMonitorWithLog monitor)
						throws InvocationTargetException, InterruptedException {
					monitor.beginTask(TRANSMISSION_A_LA_RAMQ_EN_COURS,
							IProgressMonitor.UNKNOWN);

					try {
						// Exceptions from the controller's send are written to the monitor's log,
						// not rethrown, so the handlers below only see errors raised outside this
						// inner try.
						PatientB2bDialog.this.controller.send(monitor);
					} catch (final Exception e) {
						monitor.log(Level.SEVERE, "Erreur", e);
					}

					monitor.done();
				}
			});
		} catch (final InvocationTargetException e) {
			PatientB2bDialog.logger.log(Level.SEVERE,
					"Error with trying to send b2bModif to server", e);
			MessageUtil.unexpectedExceptionMsg(PatientB2bDialog.this.dialog, e);
		} catch (final InterruptedException e) {
			PatientB2bDialog.logger.log(Level.SEVERE,
					"Error with trying to send b2bModif to server", e);
			MessageUtil.unexpectedExceptionMsg(PatientB2bDialog.this.dialog, e);
		}
	}

	/**
	 * Save data to database
	 */
	protected void save()
	{
		final MyProgressMonitorDialog dialog = new MyProgressMonitorDialog(this.dialog);
		try {
			dialog.run(true, false, new IRunnableWithProgress() {
				public void run(final IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					monitor.beginTask(SAUVEGARDE_EN_COURS,
							IProgressMonitor.UNKNOWN);

					try {
						PatientB2bDialog.this.controller.save(monitor);
					} catch (final Exception e) {
						PatientB2bDialog.logger.log(Level.SEVERE, "Error", e);
						// Unlike send, a failed save is logged to the class logger and shown in a
						// message over the progress dialog's shell.
						MessageUtil.show(dialog.getShell(), e);
					}

					monitor.done();
				}
			});
		} catch (final InvocationTargetException e) {
			PatientB2bDialog.logger.log(Level.SEVERE,
					"Error with trying to send b2bModif to server", e);
			MessageUtil.unexpectedExceptionMsg(PatientB2bDialog.this.dialog, e);
		} catch (final InterruptedException e) {
			PatientB2bDialog.logger.log(Level.SEVERE,
					"Error with trying to send b2bModif to server", e);
			MessageUtil.unexpectedExceptionMsg(PatientB2bDialog.this.dialog, e);
		}
	}

	private void refreshLayout() {
		FormData data;
		// Children are chained bottom-up: the buttons sit on the bottom edge, then the separator,
		// the checkbox and the form, which takes the remaining height. With the send button
		// hidden, cancel moves into the bottom-right corner.
		if (this.btnSend.getVisible()) {
			data = new FormData();
			data.right = new FormAttachment(100);
			data.bottom = new FormAttachment(100);
			this.btnSend.setLayoutData(data);

			data = new FormData();
			data.right = new FormAttachment(this.btnSend);
			data.bottom = new FormAttachment(100);
			this.btnCancel.setLayoutData(data);
		} else {
			data = new FormData();
			data.right = new FormAttachment(100);
			data.bottom = new FormAttachment(100);
			this.btnCancel.setLayoutData(data);
		}

		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(this.btnCancel);
		this.separator.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(this.separator);
		this.chkModifyOnly.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(this.chkModifyOnly);
		this.form.setLayoutData(data);

		// layout(true) discards cached child sizes, so changed button labels are measured again.
		this.dialog.layout(true);
	}

	protected void refresh() {
		setDialogText();
		// Keeps the checkbox in step with the controller even when the flag changed outside the
		// dialog.
		this.chkModifyOnly.setSelection(this.controller.isDontSendToRamq());

		boolean changed = false;
		if (!this.controller.isDirty())
		{
			// changed is computed before the widgets are touched, so it records whether the clean
			// state differed from what was on screen.
			changed = this.chkModifyOnly.getVisible() || this.btnSend.getVisible() 
					|| !this.btnCancel.getText().equals(FERMER);
			this.btnCancel.setText(FERMER);
			this.chkModifyOnly.setVisible(false);
			this.btnSend.setVisible(false);
		} else
		{
			changed = !this.btnCancel.getText().equals(ANNULER) || !this.btnSend.getVisible()
					|| !this.chkModifyOnly.getVisible();
			// Example: dirty with the save-only flag set while the send button still reads the
			// transmit label, so changed becomes true and the layout reruns for the new label
			// width.
			changed = changed || (this.controller.isDontSendToRamq() 
					&& !SAUVEGARDER.equals(this.btnSend.getText()));
			changed = changed || (!this.controller.isDontSendToRamq() 
					&& !TRANSMETTRE_A_LA_RAMQ.equals(this.btnSend.getText()));

			this.btnCancel.setText(ANNULER);
			this.btnSend.setText(this.controller.isDontSendToRamq() ? SAUVEGARDER : TRANSMETTRE_A_LA_RAMQ);
			this.btnSend.setVisible(true);
			this.chkModifyOnly.setVisible(true);
		}

		// The inner patient control is refreshed every time, whether or not the button bar
		// changed.
		this.patientB2BControl.refresh();
		// Skipping the layout when nothing in the bar changed avoids relaying the whole shell on
		// every model notification.
		if (changed) {
			refreshLayout();
		}
	}

	/**
	 * Open the shell !
	 */
	public void open() {
		// pack sizes the shell to its preferred size before it is centred on its parent and
		// clamped to the monitor.
		this.dialog.pack();
		UI.centerComposite(this.dialog, this.dialog.getParent());

		// Ajustement supplémentaire... on se limite à la taille de l'écran si
		// trop grand
		final Rectangle bounds = this.dialog.getMonitor().getClientArea();
		final Point size = this.dialog.getSize();
		final Point location = this.dialog.getLocation();
		// Example: a preferred height of 1100 on a client area 1040 high becomes 1040 with y set
		// to 0; each axis is clamped on its own.
		if (size.x > bounds.width) {
			size.x = bounds.width;
			location.x = 0;
		}
		if (size.y > bounds.height) {
			size.y = bounds.height;
			location.y = 0;
		}
		this.dialog.setSize(size);
		this.dialog.setLocation(location);

		this.dialog.open();
	}
}
