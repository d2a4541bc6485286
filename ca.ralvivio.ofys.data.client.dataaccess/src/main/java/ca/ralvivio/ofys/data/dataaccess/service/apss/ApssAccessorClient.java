/*
 * Exposes the APSS request, form and submission calls by forwarding each one to an inner accessor
 * of the same simple name from the client package, which every instance creates for itself. A
 * shared static instance is kept and rebuilt whenever the requested connection info no longer
 * equals the one it was built with. BaseAccessorClient receives that connection info, and
 * getAccessor hands it the inner accessor.
 */
package ca.ralvivio.ofys.data.dataaccess.service.apss;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfo;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.ApssFormId;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.ApssRequestJson;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.ApssRequestOperation;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.util1.Pair;

import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;

public class ApssAccessorClient extends BaseAccessorClient {
	private static ApssAccessorClient instance;
	private final ca.ralvivio.ofys.data.dataaccess.client.ApssAccessorClient client = new ca.ralvivio.ofys.data.dataaccess.client.ApssAccessorClient();

	public static ApssAccessorClient getInstance() throws UnknownHostException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());

	}

	public static ApssAccessorClient getInstance(IConnectionInfo serverConnectionInfo) throws UnknownHostException {
		// A new instance is built on the first call, or when the stored connection info does not
		// equal the requested one, for example after switching servers; equal info keeps the
		// existing instance.
		if ((instance == null) || (!instance.getConnectionInfo().equals(serverConnectionInfo))) {
			instance = new ApssAccessorClient(serverConnectionInfo);
		}
		return instance;
	}

	public ApssAccessorClient() throws UnknownHostException {
		this(Application.get().getGlobalInstances().getConnectionInfo());
	}

	public ApssAccessorClient(IConnectionInfo connectionInfo) throws UnknownHostException {
		super(connectionInfo);
	}

	@Override
	protected ca.ralvivio.ofys.data.dataaccess.client.ApssAccessorClient getAccessor() {
		return client;
	}

	public ApssRequestJson getRequest(Integer requestId) {
		return client.getRequest(requestId);
	}

	public ReturnObject listFormId(XSession session) {
		// The session argument is not passed on. This call goes through the inner client's
		// getAccessor and returns its ReturnObject unchanged, while getRequest calls the inner
		// client directly.
		return client.getAccessor().listFormId();
	}

	public ReturnObject getForm(XSession session, ApssFormId formId) {
		return client.getAccessor().getForm(formId);
	}

	public ReturnObject updateRequest(XSession session, String requestId, ApssRequestOperation operation) {
		return client.getAccessor().updateRequest(requestId, operation);
	}

	/**
	 * The raw HTTP response comes back to the caller, who must close it.
	 */
	public CloseableHttpResponse submit(int idEformData, String path, List<Pair<String, String>> headers, byte[] entity) throws Exception {
		return client.getAccessor().submit(idEformData, path, headers, entity);
	}

}
