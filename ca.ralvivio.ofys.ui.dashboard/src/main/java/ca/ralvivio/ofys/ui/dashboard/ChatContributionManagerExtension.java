/*
 * Adds a chat button to toolbars when a session exists, and changes its icon when a message
 * arrives for the logged-in person. A notification listener registered at construction shares the
 * static sendMessage action with contribute, which creates it. Clicking the button picks a live
 * web socket client, remembered in the static clientUid, and asks the web patient controller to
 * open a new message there. If no socket answers, the browser is opened and a timer polls every
 * two seconds until a socket appears, then tries again.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XMsgImportance;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielDest;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.ui.browser.sonar.SonarWS;
import ca.ralvivio.ofys.ui.controls.IContributionManagerExtension;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.task.TaskPlugin;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;

public class ChatContributionManagerExtension implements IContributionManagerExtension {

	/**
	 * Static so the listener can swap the icon of the button built by the last contribute call; it
	 * stays null until contribute runs with a session and a toolbar.
	 */
	public static Action sendMessage = null;
	protected static final String sendMessageImg = "images/chat-icon32.png";
	protected static final String sendMessageImgNew = "images/chat-icon32new.png";
	protected static final String sendMessageImgUrg = "images/chat-icon32urg.png";

	/**
	 * Socket key of the web client used last time, kept across calls so that client is preferred
	 * while it still answers ping.
	 */
	private static String clientUid = null;

	/**
	 * Replaced each time polling starts; any earlier timer and task are cancelled first so only
	 * one poll runs at a time.
	 */
	Timer timer;
	TimerTask task;

	private final IConsumerListener consumerListener = new IConsumerListener() {

		@Override
		public void handleOther(Notification notification) {

		}

		@Override
		public void handle(final DataObjectUpdatedNotification notification) {
			try {
				_handle(notification);
			} catch (Exception e) {
			}
		}

		private void _handle(final DataObjectUpdatedNotification notification) {
			final IDataObject dataObject = notification.getObject();
			if (dataObject instanceof XCourrielDest) {
				final XCourrielDest dest = (XCourrielDest) dataObject;
				final Integer sessionPersonId = Application.get().getGlobalInstances().getSessionPerson();
				// Only recipient records for the logged-in person change the icon: high importance
				// picks the urgent icon, any other importance the new-message icon.
				if (dest.getIdPerson().equals(sessionPersonId)) {
					if (XMsgImportance.HAUT.equals(dest.getCourrielTexte().getImportance())) {
						sendMessage.setImageDescriptor(ImageDescriptor.createFromImage(ResourceGetter.getImage(sendMessageImgUrg)));
					} else {
						sendMessage.setImageDescriptor(ImageDescriptor.createFromImage(ResourceGetter.getImage(sendMessageImgNew)));
					}
				}
			}

		}

		@Override
		public void forceRefresh() {

		}
	};

	public ChatContributionManagerExtension() {

		// Registered here rather than in contribute, so updates are received from construction on;
		// icon changes need sendMessage to exist first.
		Application.get().getGlobalInstances().getNotificationSystem().addListener(consumerListener);
	}

	@Override
	public void contribute(final IContributionManager manager) {

		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			// Other manager kinds, and calls made with no session, add nothing.
			if (manager instanceof IToolBarManager) {
				sendMessage = new Action() {
					public void run() {
						XSession session = Application.get().getGlobalInstances().getSession();
						if (session != null) {
							if (Application.get().getGlobalInstances().canConnectToServer()) {

								MessageLink ml = null;

								if (TaskPlugin.getDefault().getCurrentMessageLink() != null) {
									ml = TaskPlugin.getDefault().getCurrentMessageLink();
								}

								XPatient pt = null;

								if (ml == null) {

									// The current patient is read only when there is no current
									// message link, and it is the only value passed on, so it
									// stays null when a link exists.
									pt = PersonUiPlugin.getDefault().getCurrentPatient();

									if (pt != null) {

										ml = new MessageLink(pt, LINK_TYPE.PATIENT, pt.getId());
									}
								}

								ChatContributionManagerExtension.this.newMessageInOfys5(pt);
							}
						} else {
							// no session user, can't connect to server
							MessageUtil.cannotConnectToServerExceptionMsg();
						}

					}
				};

				sendMessage.setImageDescriptor(ImageDescriptor.createFromImage(ResourceGetter.getImage(sendMessageImg)));
				sendMessage.setToolTipText(Messages.getString("DossierPerspective.messageSecretaire_ttt"));
				manager.add(sendMessage);
			}
		}
	}

	private void newMessageInOfys5(final XPatient patient) {
		List<String> uids = new ArrayList<String>();
		boolean foundIt = false;
		// Collects the keys of non-blank sockets that answer ping and stops at the remembered
		// client. Example: live sockets A, B, C with B remembered give uids [A, B] and foundIt
		// true.
		for (Map.Entry<String, SonarWS> socket : SonarWS.getInstances().entrySet()) {
			if (StringUtils.isNotBlank(socket.getKey()) && socket.getValue().ping()) {
				uids.add(socket.getKey());
				if (socket.getKey().equals(clientUid)) {
					foundIt = true;
					break;
				}
			}
		}

		if (uids.isEmpty()) {
			// No socket answered, so the browser is opened and the method waits for one to
			// register.
			DashboardPlugin.getDefault().openOfysChrome();

			final List<String> lstUid = new ArrayList<>();

			if (timer != null) {
				timer.cancel();
			}
			if (task != null) {
				task.cancel();
			}

			timer = new java.util.Timer();

			// poll every 2 seconds until a socket shows up, then retry
			task = new TimerTask() {
				@Override
				public void run() {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// Runs on the UI thread; one non-blank key is enough to stop polling
							// and call the whole method again, which pings the sockets afresh.
							for (Map.Entry<String, SonarWS> socket : SonarWS.getInstances().entrySet()) {
								if (StringUtils.isNotBlank(socket.getKey())) {
									lstUid.add(socket.getKey());
									break;
								}
							}
							if (!lstUid.isEmpty()) {
								task.cancel();
								timer.cancel();
								newMessageInOfys5(patient);
							}
						}
					});
				}
			};
			// The first check runs 2000 ms after scheduling, then one runs every 2000 ms.
			timer.schedule(task, 2000, 2000);
			return;
		}

		// If the remembered client did not answer, the first live socket becomes the target: live
		// [A, C] with B remembered sets clientUid to A.
		if (!foundIt) {
			clientUid = uids.get(0);
		}

		if (StringUtils.isNotEmpty(clientUid)) {
			String m = Messages.getString("NEW_COURRIEL_IN_OFYSPRO");
			List<String> lst = new ArrayList<>();
			lst.add(m);
			IntroPlugin.getDefault().showInfoWindow(lst, IntroPlugin.TypeMsg.ACTIF);
			DashboardPlugin.getDefault().getPatientControllerWeb().newCourriel(patient, clientUid);
		}
	}
}
