/*
 * Creates task tree nodes from an extension configuration element, choosing by its class
 * attribute. For the user task list, it returns the session user's node plus one node per user
 * whose professional the session professional replaces today, and it registers those user ids for
 * appointment notifications. For the patient task list, it returns one node when consent allows.
 * Both kinds get forced refresh enabled, and null is returned when there is no session or the TASK
 * right is missing.
 */
package ca.ralvivio.ofys.ui.task.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsFactory;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.menu.element.PatientElements;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;

public class TaskTreeElementsFactory implements ITreeElementsFactory {

	public List<? extends ITreeElements> newITreeElements(
			final ITreeElements parent, final IConfigurationElement e) {

		final XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null && Application.get().getGlobalInstances().hasRight(XRight.TASK)) {
			final String c = e.getAttribute("class");

			if (c.equals(ListUserTaskElement.class.getName())) {
				final ArrayList<ITreeElements> list = new ArrayList<ITreeElements>();
				// The session user's node always comes first, ahead of any replaced professionals.
				list.add(newListUserTaskElement(parent, session.getUser()));

				final XBaseProfessionnal sessionProf = PersonUiPlugin.getDefault().getSessionProfessionnal();
				if (sessionProf != null) {
					final List<XBaseProfessionnal> replacements =
							PersonUiPlugin.getDefault().getWhoProfReplace(
									sessionProf.getId(),
									LocalDate.today())
							.collect(Collectors.toList());

					if (replacements != null) {
						// The set gathers the ids of replaced professionals who have a user
						// account; professionals without one are skipped.
						final Set<Integer> setAddedUserIds = new HashSet<Integer>();
						for (final XBaseProfessionnal prof : replacements) {
							final XBaseUser user = PersonUiPlugin.getDefault().getUserByIdPerson(prof.getIdPerson());
							if (user != null) {
								setAddedUserIds.add(user.getId());
								list.add(newListUserTaskElement(parent, user));
							}
						}
						Application
						.get()
						.getGlobalInstances()
						.getNotificationSystem()
						.addProfIdForApptNotification(setAddedUserIds);
					}
				}

				return list;

			} else if (c.equals(ListPatientTaskElement.class.getName())) {
				final ArrayList<ITreeElements> list = new ArrayList<ITreeElements>();

				// For this tag the parent must be a PatientElements; otherwise the cast throws.
				final XPatient patient = ((PatientElements) parent).getPatient();
				if (patient != null && patient.getId() != null) {
					boolean showOther = true;

					if( patient instanceof XPatient) {

						// The consent object is passed to getShowToAllAndConsent and read
						// afterwards.
						final XConsentement consent = new XConsentement();
						boolean showToAll =
								patient.getShowToAllAndConsent(
										consent,
										Application.get().getGlobalInstances().getSessionIdUser());

						boolean checkDroit = false;
						if (!showToAll && consent.getDroits() != null) {
							checkDroit = true;
						}

						// && binds before ||, so the list shows when the patient is shown to all,
						// or else when consent rights exist and include the patient-other right.
						showOther = showToAll || checkDroit && consent.hasRightPatientOther();
					}

					if (showOther) {
						list.add(newListPatientTaskElement(parent, patient));
					}
				}

				return list;
			} else {
				// Any other class attribute is treated as a configuration error and fails with an
				// exception.
				throw new RuntimeException("unsuppored class tag " + c);
			}
		}

		return null;
	}

	/**
	 * Both helpers enable forced refresh on the new node before returning it.
	 */
	private ListPatientTaskElement newListPatientTaskElement(final ITreeElements parent, final XPatient patient) {
		final ListPatientTaskElement e = new ListPatientTaskElement(parent, patient);
		e.setForceRefreshEnabled(true);
		return e;
	}

	private ListUserTaskElement newListUserTaskElement(final ITreeElements parent, final XBaseUser user) {
		final ListUserTaskElement e = new ListUserTaskElement(parent, user);
		e.setForceRefreshEnabled(true);
		return e;
	}
}
