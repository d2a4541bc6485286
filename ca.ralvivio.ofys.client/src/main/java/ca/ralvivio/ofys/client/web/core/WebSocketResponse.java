/*
 * Pairs a web socket target name with the payload sent to it.
 */
package ca.ralvivio.ofys.client.web.core;

public class WebSocketResponse {
	String wsTarget;
	Object data;
	
	public WebSocketResponse(String wsTarget, Object data) {
		this.wsTarget = wsTarget;
		this.data = data;
	}
	
	/**
	 * Reports only whether data is null, not the payload itself.
	 */
	@Override
	public String toString() {
		return "WebSocketResponse [wsTarget=" + wsTarget + ", data(is null)=" + (data == null) + "]";
	}
}
