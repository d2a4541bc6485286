/*
 * Offers dashboard code direct calls for pharmacy search, site lookup, site saving and a site's
 * B2B sync logs, all forwarded to the facility accessor obtained from the running Application when
 * the instance is built. The two typed lookups cast the payload, while the other methods return
 * the accessor's ReturnObject as is.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IFacilityAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

import java.util.List;

public class FacilitySyncAccessorClient extends AbstractDashboardAccessorClient{

    private final IFacilityAccessor accessor = Application.get().getDataAccessors().getFacilityAccessor();

    public FacilitySyncAccessorClient(){}

    public List<XSite> findFixedPharmacies(String searchString) {
        ReturnObject response= accessor.findFixedPharmacies(searchString);
        // Unchecked cast: the payload is taken to be a list of XSite, and a null payload yields
        // null.
        return (List<XSite>) response.getObj();
    }


    public XSite getSite(int idSite) {

        ReturnObject response= accessor.getSite(idSite);
        return (XSite) response.getObj();
    }


    /**
     * Delegates to the inherited save, passing this client's facility accessor so the shared save
     * logic writes through it.
     */
    public ReturnObject save(IDataObject dataObject , boolean askQuestion) {
        return super.save(dataObject ,askQuestion ,  accessor);
    }


    public ReturnObject findSiteB2bLogHeaders(int idSite, int limit) {
        ReturnObject response= accessor.findSiteB2bLogHeaders(idSite, limit);
        return response;
    }

    public ReturnObject readB2bSyncLog(int idB2BSiteLog) {
        ReturnObject response= accessor.readB2bSyncLog(idB2BSiteLog);
        return response;
    }






}
