/*
 * Adapts the editor's server interface onto application singletons. The professional and
 * person-group lists come from the plugin instances. The date queries, the full appointment load
 * and the save are forwarded to the shared AppointmentAccessorClient. No state is kept here, so
 * each call fetches the singletons anew.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class ServerImpl implements IServer {

	@Override
	public Collection<XBaseProfessionnal> getLstProfessional_sync() {
		return AppointmentPlugin.getDefault().getProfessionnals();
	}

	@Override
	public Collection<XPersonGroup> getLstPersonGroup_sync() {
		// Collects the person plugin's stream of active groups into a new list; the raw cast lets
		// that list be returned under the XPersonGroup element type.
		return (Collection) PersonUiPlugin.getDefault().getActivePersonGroups()
				.collect(Collectors.toList());
	}

	@Override
	public void findXBaseDate_async(int callbackId, XSession session,
			JobCallback callback, LocalDate start, LocalDate end,
			List<Integer> professionals) throws CannotConnectToServerException,
			Exception {
		// The id sent is this object's hash code and the session is the application's global one.
		// Professional ids pass through a HashSet, which drops duplicates and order, so [3, 5, 3]
		// goes out as two ids in no fixed order.
		AppointmentAccessorClient
				.getInstance()
				.synchronizedGetBaseAppointmentDatesFromServer(
						this.hashCode(),
						Application.get().getGlobalInstances().getSession(),
						callback, start, end,
						new ArrayList<>(new HashSet<>(professionals)));
	}

	@Override
	public void findXDate_async(int callbackId, XSession session,
			JobCallback callback, LocalDate start, LocalDate end,
			List<Integer> professionals) throws CannotConnectToServerException,
			Exception {
		// Same request shape as findXBaseDate_async, but for full appointment dates: hash code as
		// id, global session, and duplicate professional ids removed with their order lost.
		AppointmentAccessorClient
				.getInstance()
				.synchronizedGetAppointmentDatesFromServer(
						this.hashCode(),
						Application.get().getGlobalInstances().getSession(),
						callback, start, end,
						new ArrayList<>(new HashSet<>(professionals)));
	}

	@Override
	public void getCompleteAppointmentData_sync(XSession session,
			Callback callback, LocalDate startDate, LocalDate endDate,
			List<Integer> professionals) throws CannotConnectToServerException,
			Exception {
		// Unlike the two date queries, the caller's session and professional list are passed
		// through as given, duplicates included.
		AppointmentAccessorClient.getInstance()
				.synchronizedGetCompleteAppointmentDatasFromServer(session,
						callback, startDate, endDate, professionals);
	}

	@Override
	public void save_sync(int hashcode, XSession session,
			SaveCallback callback, boolean askQuestion,
			Serializable objectsToSave) throws CannotConnectToServerException,
			Exception {
		// The caller's hash code and askQuestion flag go straight to the accessor, and
		// objectsToSave is forwarded as one Serializable value.
		AppointmentAccessorClient.getInstance().synchronizedSave(hashcode,
				session, callback, askQuestion, objectsToSave);
	}

}
