package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.MultiStatus;

import java.io.Serializable;

public class ReturnObject implements Serializable {


	private static final long serialVersionUID = 1L;
	private MultiStatus status;
	private Object obj;
	
	
	/**
	 * Return ok, and can have some informations
	 */
	public ReturnObject() {
		// The status is never null after this constructor, so it can be read without a check.
		this.status = new MultiStatus();
	}
	
	/**
	 * Return object with the given status.
	 * @param status
	 */
	public ReturnObject(MultiStatus status) {
		// The given status is stored as is, including null.
		this.status = status;
	}
	
	/**
	 * Status ok, with an optional serializable object instance.
	 * @param obj
	 */
	public ReturnObject(Serializable obj) {
		// Chains to the default constructor, so the status is an empty MultiStatus.
		this();
		this.obj = obj;
	}

	public MultiStatus getStatus() {
		return status;
	}

	public void setStatus(MultiStatus status) {
		this.status = status;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
	
	@Override
	public String toString() {
		// String.valueOf prints "null" for a missing status or object instead of throwing.
		return String.format("Returnobject [status=%s, object= %s]", String.valueOf(status),String.valueOf(getObj()));
	}
	
	
	
}
