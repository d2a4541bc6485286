/*
 * Offers dashboard code blocking calls to list, fetch, count and save fax records through the fax
 * accessor obtained from the running Application when the instance is built. Lookups cast the
 * response payload straight to the expected type. A payload of another type raises
 * ClassCastException, and a null response raises NullPointerException. getCount is the exception
 * and returns null in both cases.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IFaxAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSend;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSendContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSendNumberContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.List;

public class FaxSyncAccessorClient extends AbstractDashboardAccessorClient {

    private IFaxAccessor accessor = Application.get().getDataAccessors().getFaxAccessor();


    public List<XFaxSend> faxListByPatient(Integer idPatient) {

        ReturnObject response= accessor.findFaxByPatient(idPatient);
        return (List<XFaxSend>) response.getObj();
    }

    public String getFaxDocumentById(Integer id) {

        ReturnObject response = accessor.getFaxDocumentById(id);
        return (String) response.getObj();
    }

    public String getFaxDocumentByFaxId(Long id) {

        ReturnObject response = accessor.getFaxDocumentByFaxId(id);
        return (String) response.getObj();
    }

    /**
     * The query container both describes the search and, by the cast, is the type of the result.
     */
    public XFaxSendContainer faxList(XFaxSendContainer query) {
        ReturnObject response = accessor.findFax(query);
        return (XFaxSendContainer) response.getObj();
    }

    public List<XFaxSend> byIds(Integer[] ids, Boolean fillPatient) {
        ReturnObject response = accessor.byIds(ids, fillPatient);
        return (List<XFaxSend>) response.getObj();
    }

    public XFaxSendNumberContainer getCount(XFaxSendNumberContainer container) {
        XFaxSendNumberContainer number = null;
        ReturnObject response = accessor.getNumber(container);
        if (response != null && response.getObj() instanceof XFaxSendNumberContainer) {
            number = (XFaxSendNumberContainer) response.getObj();
        }
        return number;
    }

    public ReturnObject save(XFaxSend image) {
        // Uses the inherited save with askQuestion false, passing this client's fax accessor so
        // the shared save logic writes through it.
        ReturnObject response= save(image, false, accessor);
        return response;
    }



}
