/*
 * Runs searches against the SearchAccessor service and fetches result pages by reference id.
 * search sends the criteria, serialized, in the dataObject field. getPage sends the reference id,
 * page number and page size as plain values. Both post with the session and return the decoded
 * ReturnObject.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISearchAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public class SearchAccessor  extends BaseAccessor implements ISearchAccessor{
	private static String getPath() {
		return "/" + contextRoot + "/jaxrs/SearchAccessor";
	}

	public SearchAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}

	@Override
	public ReturnObject search(Serializable criteria) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/search"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		Map<String, Object> post = new HashMap();
		// criteria must be Serializable because serialize turns it into bytes before it goes into
		// the map.
		post.put("dataObject", serialize(criteria));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getPage(String referenceId, int pageNumber, int nbItemsPerPage) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getPage"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON);
		Map<String, Object> post = new HashMap();
		// pageNumber and nbItemsPerPage are passed unchanged; nothing checks their range on this
		// side.
		post.put("referenceId", referenceId);
		post.put("pageNumber", pageNumber);
		post.put("nbItemsPerPage", nbItemsPerPage);
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
}
