/*
 * Calls the server's report endpoints through the secure URI with session-bearing requests. The
 * two queries post a serialized data object and an optional PIN signature, plus serialized
 * criteria for finished reports, and they return the decoded ReturnObject. The reset call posts a
 * single flag and returns nothing.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IReportAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public class ReportAccessor extends BaseAccessor implements IReportAccessor {
	/**
	 * The path is rebuilt from contextRoot on each call, and every endpoint below is this base
	 * plus one method segment.
	 */
	private static String getPath() {
		return "/" + contextRoot + "/jaxrs/ReportAccessor";
	}
	
	public ReportAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
		super(restfulClient, connectionInfoProvider, sessionProvider);
	}
	
	@Override
	public ReturnObject getFinishedReports(Serializable obj, XReportContainer container, String pin) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getFinishedReports"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(obj));
		// A null pin leaves the pinSignature key out entirely instead of sending a null value.
		if (null != pin) {
			post.put("pinSignature", pin);
		}
		post.put("criteria", serialize(container));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public ReturnObject getReports(Serializable obj, String pin) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/getReports"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", serialize(obj));
		// The same optional-PIN rule applies here, but this query sends no criteria entry.
		if (null != pin) {
			post.put("pinSignature", pin);
		}
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}

	@Override
	public void reset(boolean useFileAsSource) {
		WebBuilder wb = buildWebBuilderWithSession(getSecureURI(getPath() + "/reset"), MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON); 
		// The builder is created fresh for this call, so turning off the standard retry affects
		// only this reset request.
		wb.disableStandardRetry();
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("useFileAsSource", useFileAsSource);
		// Posted without a result type, so no response body is decoded for the caller.
		wb.post(post);
	}
}
