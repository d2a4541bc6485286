/*
 * Response wrapping a ReturnObject, with status 200 whatever the object holds; the object can be
 * replaced after construction.
 */
package ca.ralvivio.ofys.client.web.core;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public class ReturnObjectResponse implements IServerResponse {

	private ReturnObject returnObject;

	public ReturnObjectResponse(ReturnObject returnObject) {
		this.returnObject = returnObject;
	}

	public ReturnObject getReturnObject() {
		return returnObject;
	}

	public void setReturnObject(ReturnObject returnObject) {
		this.returnObject = returnObject;
	}

	@Override
	public int getHttpStatus() {
		return 200;
	}
}
