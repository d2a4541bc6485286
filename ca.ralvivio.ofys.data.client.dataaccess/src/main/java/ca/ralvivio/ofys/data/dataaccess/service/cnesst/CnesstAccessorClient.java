/*
 * Gives client code CNESST e-form sending and domain-value lookup through a lazily built shared
 * instance. That instance forwards each call to its own inner accessor from the client package.
 * The connection info is taken from the global instances once, when the first getInstance call
 * builds the object.
 */
package ca.ralvivio.ofys.data.dataaccess.service.cnesst;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfo;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.util1.Pair;

import java.util.Map;

public class CnesstAccessorClient extends BaseAccessorClient {
	private static CnesstAccessorClient instance;
	private ca.ralvivio.ofys.data.dataaccess.client.CnesstAccessorClient accessor = new ca.ralvivio.ofys.data.dataaccess.client.CnesstAccessorClient();

	/**
	 * Synchronized so that concurrent first calls build only one instance. Later changes to the
	 * global connection info are not picked up.
	 */
	public synchronized static CnesstAccessorClient getInstance() {
		if(instance == null) {
			instance = new CnesstAccessorClient(Application.get().getGlobalInstances().getConnectionInfo());
		}
		return instance;
	}
	
	private CnesstAccessorClient(IConnectionInfo connectionInfo) {
		super(connectionInfo);
	}

	@Override
	protected ca.ralvivio.ofys.data.dataaccess.client.CnesstAccessorClient getAccessor() {
		return accessor;
	}
	
	public Pair<XEformData, MultiStatus> sendEformData(final Integer eformDataId) throws Exception {
		return accessor.sendEformData(eformDataId);
	}
	
	public Map<String, String> getDomainValues() throws Exception {
		return accessor.getDomainValues();
	}

}
