/*
 * Server access used by the appointment editor. Methods ending in _sync block, and methods ending
 * in _async take a callbackId along with a JobCallback. Every method except the two list getters
 * returns void and hands its results to the callback it is given. Data calls only the professional
 * and person group getters.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface IServer {
    
    public Collection<XBaseProfessionnal> getLstProfessional_sync();
    public Collection<XPersonGroup> getLstPersonGroup_sync();
    /**
     * Base-date and dated-day searches take a start and end date and a list of professional ids,
     * and may throw CannotConnectToServerException as well as any other Exception.
     */
    void findXBaseDate_async(final int callbackId, XSession session, JobCallback callback, LocalDate start, LocalDate end, List<Integer> idProfs) throws CannotConnectToServerException, Exception;
    void findXDate_async(final int callbackId, XSession session, JobCallback callback, LocalDate start, LocalDate end, List<Integer> idProfs) throws CannotConnectToServerException, Exception;
    
    /**
     * Loads the full appointment data for the date range and professionals through the Callback.
     */
    void getCompleteAppointmentData_sync(XSession session, Callback callback, LocalDate start, LocalDate end, List<Integer> idProfs) throws CannotConnectToServerException, Exception;
    /**
     * Sends any Serializable payload, with a force flag, and reports the outcome through the
     * SaveCallback.
     */
    void save_sync(int callbackId, XSession session, SaveCallback callback, boolean force, Serializable data) throws CannotConnectToServerException, Exception;
    
}
