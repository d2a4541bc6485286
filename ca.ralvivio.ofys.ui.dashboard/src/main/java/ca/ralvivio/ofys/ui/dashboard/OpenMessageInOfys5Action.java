/*
 * Opens the message screen of a connected web client through the plugin's web patient controller.
 * The client is chosen among the SonarWS instances whose key is not blank and which answer ping.
 * The chosen key sits in a static field shared by all instances, so a client that still answers is
 * reused. When no socket answers, the browser is launched and a Timer polls, moving each check
 * onto the SWT display thread and rerunning the whole routine once a socket answers. setEnabled
 * may be called before any proxy action exists; selectionChanged then applies the stored value.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.ui.browser.sonar.SonarWS;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenMessageInOfys5Action implements IWorkbenchWindowActionDelegate {

	/**
	 * Proxy action captured by selectionChanged; it is static so the static setEnabled can reach
	 * it.
	 */
	private static IAction action;

	/**
	 * Enable state remembered while no proxy action is known; applied at the next
	 * selectionChanged.
	 */
	private static boolean tempEnable = true;
	/**
	 * Key of the last chosen client, shared across instances and null until a live socket has been
	 * seen.
	 */
	private static String clientUid = null;
	/**
	 * Polling timer and task owned by this instance; dispose cancels the timer.
	 */
	Timer timer;
	TimerTask task;

	public OpenMessageInOfys5Action() {
	}

	/**
	 * The flag is ignored; this constructor only matches the form the command handler uses.
	 */
	public OpenMessageInOfys5Action(final boolean isNewEditor) {
	}

	@Override
	public void dispose() {
		if (this.timer != null)
			this.timer.cancel();
	}

	@Override
	public void init(final IWorkbenchWindow window) {
	}

	@Override
	public void run(final IAction action) {
		this.openMessageInOfys5();
	}

	/**
	 * Every non-blank socket scanned is pinged, and its key is collected until the stored key is
	 * met. Example: with live sockets A then B and clientUid B, uids becomes [A, B] and B is kept.
	 * If B no longer answers but A and C do, clientUid becomes A, the first live key in map
	 * iteration order.
	 */
	private void openMessageInOfys5() {
		final List<String> uids = new ArrayList<>();
		boolean foundIt = false;

		for (final Map.Entry<String, SonarWS> socket : SonarWS.getInstances().entrySet())
			if (StringUtils.isNotBlank(socket.getKey()) && socket.getValue().ping()) {
				uids.add(socket.getKey());
				if (socket.getKey().equals(OpenMessageInOfys5Action.clientUid)) {
					foundIt = true;
					// Stops the scan once the stored client answers, so later sockets are not
					// pinged.
					break;
				}
			}

		// No live client: launch the browser, then check every 2000 ms (first check after 2000 ms)
		// until a non-blank socket answers a ping. The retry then runs the full selection again,
		// ping included.
		if (uids.isEmpty()) {
			DashboardPlugin.getDefault().openOfysChrome();

			// Final local list so the anonymous task can add to it; it survives across polling
			// ticks.
			final List<String> lstUid = new ArrayList<>();
			// Cancels any earlier polling, so each instance runs at most one polling loop.
			if (this.timer != null)
				this.timer.cancel();
			this.timer = new Timer();
			this.task = new TimerTask() {
				@Override
				public void run() {
					// The timer thread is not the display thread; the check and the rerun, with
					// its UI calls, execute there.
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							for (final Map.Entry<String, SonarWS> socket : SonarWS.getInstances().entrySet())
								if (StringUtils.isNotBlank(socket.getKey()) && socket.getValue().ping()) {
									lstUid.add(socket.getKey());
									break;
								}

							if (! lstUid.isEmpty()) {
								// Polling stops before the rerun, which then selects among the
								// live sockets and stores a key.
								OpenMessageInOfys5Action.this.task.cancel();
								OpenMessageInOfys5Action.this.timer.cancel();
								OpenMessageInOfys5Action.this.openMessageInOfys5();
							}
						}
					});
				}
			};
			this.timer.schedule(this.task, 2000, 2000);
			// Nothing is opened now; opening happens only in the rerun.
			return;

		} else if (! foundIt)
			OpenMessageInOfys5Action.clientUid = uids.get(0);

		if (StringUtils.isNotEmpty(OpenMessageInOfys5Action.clientUid)) {
			DashboardPlugin.getDefault().getPatientControllerWeb().openCourriel(OpenMessageInOfys5Action.clientUid);
		}
	}

	@Override
	public void selectionChanged(final IAction action, final ISelection selection) {
		System.out.println("OpenMostRecentEncounterAction.selectionChanged()");
		OpenMessageInOfys5Action.action = action;
		// Applies the enable state that setEnabled recorded before the proxy action existed.
		action.setEnabled(OpenMessageInOfys5Action.tempEnable);
		final Image icon = ResourceGetter.getImage("images/chat-icon32.png");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
	}

	/**
	 * Goes straight to the proxy action when known; otherwise the value waits in tempEnable.
	 */
	public static void setEnabled(final boolean value) {
		if (OpenMessageInOfys5Action.action != null)
			OpenMessageInOfys5Action.action.setEnabled(value);
		else
			OpenMessageInOfys5Action.tempEnable = value;
	}
}
