/*
 * Declares APSS request and form operations that return ReturnObject, plus submit, which takes an
 * eform data id, a path, headers and file content and returns the raw HTTP response.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.eform.ApssFormId;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.ApssRequestOperation;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.dashboard.models.CSearchCRDSCriteria;
import ca.ralvivio.util1.Pair;

import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;

public interface IApssAccessor {
    public ReturnObject listRequestByPatient(Integer patientId);
    
    public ReturnObject listFormId();
    
    public ReturnObject getForm(ApssFormId formId);
    
    public ReturnObject getRequest(Integer requestId);
    
    /**
     * The request id is passed as a String.
     */
    public ReturnObject updateRequest(String requestId, ApssRequestOperation operation);
    
    public ReturnObject findCrdsForms(CSearchCRDSCriteria criteria);
    
    /**
     * The returned CloseableHttpResponse must be closed by the caller. Headers are name-value
     * Pairs in a List, so a name may repeat, and any exception may be thrown.
     */
    public CloseableHttpResponse submit(int idEformData, String path, List<Pair<String, String>> headers, byte[] fileContent) throws Exception;
}
