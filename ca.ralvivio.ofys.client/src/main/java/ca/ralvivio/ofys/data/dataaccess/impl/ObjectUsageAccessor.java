/*
 * Tells the server that a data object has been marked as in use or released. Both methods build a
 * session-bearing WebBuilder for getPath() plus their endpoint name. They serialize the object
 * under "dataObject", post it, and return the reply unchanged. The class holds no state beyond
 * what BaseAccessor keeps.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.IObjectUsageAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.HashMap;
import java.util.Map;

public class ObjectUsageAccessor extends BaseAccessor implements IObjectUsageAccessor
{
	private static String getPath()
	{
		return "/" + BaseAccessor.contextRoot + "/jaxrs/ObjectUsageAccessor";
	}
	
	public ObjectUsageAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider)
	{
		super(restfulClient, connectionInfoProvider, sessionProvider);	
	}
	
	
	/**
	 * Counterpart of setObjectUsed: it posts the same serialized payload, but to
	 * "/removeObjectFromUsed".
	 */
	@Override
	public ReturnObject removeObjectFromUsed(IDataObject dataObject)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(ObjectUsageAccessor.getPath() + "/removeObjectFromUsed"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", this.serialize(dataObject));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
	/**
	 * Serializes the whole object through BaseAccessor.serialize, so what the server sees is
	 * whatever that serialization produces for this object.
	 */
	@Override
	public ReturnObject setObjectUsed(IDataObject dataObject)
	{
		WebBuilder wb = this.buildWebBuilderWithSession(this.getSecureURI(ObjectUsageAccessor.getPath() + "/setObjectUsed"), "application/octet-stream", "application/json");
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("dataObject", this.serialize(dataObject));
		ReturnObject response = wb.post(ReturnObject.class, post);
		return response;
	}
	
}
