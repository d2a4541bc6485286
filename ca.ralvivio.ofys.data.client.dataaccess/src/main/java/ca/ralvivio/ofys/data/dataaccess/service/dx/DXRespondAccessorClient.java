/*
 * Forwards dx listing calls, plain and as HTML, to the dx accessor, fetched from the running
 * Application on each call. Callers reach it through a shared instance that must first be
 * registered with setInstance.
 */
package ca.ralvivio.ofys.data.dataaccess.service.dx;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.dx.DxRespond;
import ca.ralvivio.util1.IPair;

import java.util.List;

public class DXRespondAccessorClient {
	private static DXRespondAccessorClient instance;
	
	/**
	 * Throws until setInstance has run. A NullDXRespondAccessorClient can be registered instead to
	 * answer with empty results.
	 */
	public static DXRespondAccessorClient getInstance() {
		if(instance == null) {
			throw new IllegalStateException("no DXRespondAccessorClient instance has been configured");
		}
		return instance;
	}
	
	public static void setInstance(DXRespondAccessorClient newInstance) {
		instance = newInstance;
	}

	public List<DxRespond> list(String application, String codeClient, String description, String langue) {
		return Application.get().getDataAccessors().getDxAccessor().list(application, codeClient, description, langue);
	}
	
	public IPair<String, List<DxRespond>> listAsHtml(String application, String codeClient, String description, String langue) {
		return Application.get().getDataAccessors().getDxAccessor().listAsHtml(application, codeClient, description, langue);
	}
}
