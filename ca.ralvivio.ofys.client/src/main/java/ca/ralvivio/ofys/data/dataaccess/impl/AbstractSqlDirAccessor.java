/*
 * Base for accessors that turn on the gzip content-encoding setting at construction and tag a web
 * resource with application and client query parameters.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;

import com.sun.jersey.api.client.WebResource;

public abstract class AbstractSqlDirAccessor extends BaseAccessor {
	public AbstractSqlDirAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
		setUseGzipContentEncodingFilter(true);
	}


	/**
	 * Jersey's queryParam returns a new WebResource, so callers must use the returned value; wr
	 * itself is left as it was.
	 */
	protected static WebResource preSetRessource(WebResource wr, String application, String codeClient) {
		return wr.queryParam("application", application).
				queryParam("client", codeClient);
	}

	protected String getApplication() {
		return "ofys";
	}

}
