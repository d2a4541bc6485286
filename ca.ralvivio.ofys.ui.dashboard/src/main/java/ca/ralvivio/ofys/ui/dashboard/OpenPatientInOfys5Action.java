/*
 * Opens the current patient's file in a connected web client, after a consent check that can block
 * it with a warning. The client is chosen as in the message action: among the SonarWS instances
 * whose key is not blank and which answer ping, preferring the key kept in this class's own static
 * field. When no socket answers, the browser is launched and a Timer polls, hopping onto the SWT
 * display thread and calling the open routine again with the same patient, so the consent check
 * repeats. The action also owns a grayed copy of its icon for the disabled state and frees it in
 * dispose.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.ui.browser.sonar.SonarWS;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenPatientInOfys5Action implements IWorkbenchWindowActionDelegate {

	/**
	 * Proxy action captured by selectionChanged so the static setEnabled can reach it.
	 */
	private static IAction action;

	/**
	 * Enable state held until a proxy action is known.
	 */
	private static boolean tempEnable = true;
	/**
	 * Grayed icon owned by this instance: created lazily in selectionChanged and freed in dispose.
	 */
	private Image disable;
	/**
	 * Last chosen client key, separate from the message action's and shared by all instances of
	 * this class.
	 */
	private static String clientUid = null;
	Timer timer;
	TimerTask task;

	public OpenPatientInOfys5Action() {
	}

	public OpenPatientInOfys5Action(final boolean isNewEditor) {
	}

	@Override
	public void dispose() {
		// SWT images hold native resources and are freed explicitly; the isDisposed check avoids a
		// second dispose.
		if (this.disable != null && ! this.disable.isDisposed())
			this.disable.dispose();
		if (this.timer != null)
			this.timer.cancel();
	}

	@Override
	public void init(final IWorkbenchWindow window) {
	}

	@Override
	public void run(final IAction action) {
		// The patient is read once here; a later retry reuses this same object even if the current
		// patient changes meanwhile.
		final XPatient patient = Application.get().getPersonPluginController().getCurrentPatient();

		if (patient != null) {
			if (patient != null && patient.getId() != null) {
				this.openPatientInOfys5(patient);
			}
		}
	}

	private void openPatientInOfys5(final XPatient patient) {
		// Runs on every call, including the timer retry, so a refusal warns and stops each time.
		if (this.hasRightToOpenEncounter(patient)) {
			final List<String> uids = new ArrayList<>();
			boolean foundIt = false;

			// Pings each non-blank socket, collecting keys, and stops early when the stored client
			// answers; otherwise the first live key in map order becomes the client.
			for (final Map.Entry<String, SonarWS> socket : SonarWS.getInstances().entrySet())
				if (StringUtils.isNotBlank(socket.getKey()) && socket.getValue().ping()) {
					uids.add(socket.getKey());
					if (socket.getKey().equals(OpenPatientInOfys5Action.clientUid)) {
						foundIt = true;
						break;
					}
				}

			// No live client: launch the browser and check every 2000 ms until a non-blank socket
			// answers a ping, then retry on the UI thread.
			if (uids.isEmpty()) {
				DashboardPlugin.getDefault().openOfysChrome();

				// Final local list the anonymous task can fill across polling ticks.
				final List<String> lstUid = new ArrayList<>();
				// Cancels earlier polling, so one instance keeps a single polling loop.
				if (this.timer != null)
					this.timer.cancel();
				this.timer = new Timer();
				this.task = new TimerTask() {
					@Override
					public void run() {
						Display.getDefault().asyncExec(new Runnable() {

							@Override
							public void run() {
								for (final Map.Entry<String, SonarWS> socket : SonarWS.getInstances().entrySet())
									if (StringUtils.isNotBlank(socket.getKey()) && socket.getValue().ping()) {
										lstUid.add(socket.getKey());
										break;
									}

								if (! lstUid.isEmpty()) {
									OpenPatientInOfys5Action.this.task.cancel();
									OpenPatientInOfys5Action.this.timer.cancel();
									// Retries with the patient captured at the first call.
									OpenPatientInOfys5Action.this.openPatientInOfys5(patient);
								}
							}
						});
					}
				};
				this.timer.schedule(this.task, 2000, 2000);
				// The file is opened only by the retry, not here.
				return;
			} else if (! foundIt)
				OpenPatientInOfys5Action.clientUid = uids.get(0);

			// Opens the patient's file for the chosen client key.
			if (StringUtils.isNotEmpty(OpenPatientInOfys5Action.clientUid)) {
				DashboardPlugin.getDefault().getPatientControllerWeb().openPatientFile(patient,
						OpenPatientInOfys5Action.clientUid);
			}
		}
	}

	@Override
	public void selectionChanged(final IAction action, final ISelection selection) {
		System.out.println("OpenMostRecentEncounterAction.selectionChanged()");
		OpenPatientInOfys5Action.action = action;
		// Applies the enable state recorded before the proxy action existed.
		action.setEnabled(OpenPatientInOfys5Action.tempEnable);
		final Image icon = ResourceGetter.getImage("images/enc-icon16.png");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		// Reuses the gray image across selection changes and rebuilds it only after it has been
		// disposed.
		if (this.disable == null || this.disable.isDisposed()) {
			// SWT.IMAGE_GRAY builds a grayed copy of the icon for the disabled state.
			this.disable = new Image(Display.getDefault(), icon, SWT.IMAGE_GRAY);
		}
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(this.disable));
	}

	public static void setEnabled(final boolean value) {
		if (OpenPatientInOfys5Action.action != null)
			OpenPatientInOfys5Action.action.setEnabled(value);
		else
			OpenPatientInOfys5Action.tempEnable = value;
	}

	/**
	 * Anything that is not an XPatient passes. For an XPatient, a fresh XConsentement is passed to
	 * getShowToAllAndConsent with the session user id and read afterwards. Access is granted when
	 * the record is shown to all, or when consent rights exist and hasRightDossier is true.
	 * Example: showToAll false with getDroits() null gives checkDroit false, so ok is false and
	 * the warning appears.
	 */
	private boolean hasRightToOpenEncounter(final IPatient patient) {
		boolean ok = true;
		if (patient instanceof XPatient) {
			final XPatient xPatient = (XPatient) patient;

			final XConsentement consent = new XConsentement();
			final boolean showToAll = xPatient.getShowToAllAndConsent(consent,
					Application.get().getGlobalInstances().getSessionIdUser());

			boolean checkDroit = false;
			if (! showToAll && consent.getDroits() != null)
				checkDroit = true;

			ok = showToAll || (checkDroit && consent.hasRightDossier());
		}

		// Warns only on refusal; the caller then opens nothing.
		if (! ok)
			MessageUtil.warningMsg(UI.getWorkbenchShell(),
					Messages.getString("PATIENT_DOES_DOT_CONSENT", new String[0]));

		return ok;
	}
}
