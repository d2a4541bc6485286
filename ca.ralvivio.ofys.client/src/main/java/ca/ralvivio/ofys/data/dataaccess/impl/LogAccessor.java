/*
 * Sends log searches, log loads and new log entries to the server, and also triggers a check named
 * checkJms. Each method builds a session-bearing WebBuilder for getPath() plus an endpoint name
 * and posts a HashMap of parameters. Criteria and new entries are serialized under "dataObject".
 * Methods that return a ReturnObject pass it back unchanged, while checkJms discards any reply.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ILogAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XNewLog;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XSearchLogCriteria;
import ca.ralvivio.util1.JoinList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogAccessor extends BaseAccessor implements ILogAccessor
{
	/**
	 * Joins BaseAccessor.contextRoot with this accessor's fixed segment to form the prefix for
	 * every endpoint below.
	 */
	private static String getPath()
	{
		return "/" + BaseAccessor.contextRoot + "/jaxrs/LogAccessor";
	}
	
	public LogAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider)
	{
		super(restfulClient, connectionInfoProvider, sessionProvider);	
	}
	
	@Override
	public ReturnObject find(XSearchLogCriteria criteria)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LogAccessor.getPath() + "/find"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", this.serialize(criteria));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	@Override
	public ReturnObject load(List<Integer> ids)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LogAccessor.getPath() + "/load"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		// The ids are not sent as a list. A JoinList is built with a comma separator, and its
		// toString() result goes under "ids" as one string.
		post.put("ids", new JoinList(",", ids).toString());
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Posts an empty map using the post overload that takes no result class, so nothing from the
	 * reply reaches the caller.
	 */
	@Override
	public void checkJms()
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LogAccessor.getPath() + "/checkJms"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		wb.post(post);
	}
	
	@Override
	public ReturnObject log(XNewLog log)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(LogAccessor.getPath() + "/log"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", this.serialize(log));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
}
