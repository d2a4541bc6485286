/*
 * Serializable bean for one Windows-domain login link of the autolog service, with a boolean view
 * of the forced flag and a map form used as the body of the create call.
 */
package ca.ralvivio.ofys.data.dataaccess.autolog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Windows-domain login link of the autolog service (JSON): the Windows SID of a user, the program
 * user name it logs in as, the client code, and whether the domain login is forced (isForced 1).
 */
public class AutologConnexionRespond implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sid;
	private String username;
	private String client;
	/**
	 * An Integer and not an int, so a flag absent from the JSON stays null and is not read as 0.
	 */
	private Integer isForced;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public Integer getIsForced() {
		return isForced;
	}

	public void setIsForced(Integer isForced) {
		this.isForced = isForced;
	}

	public boolean isForced() {
		// Only exactly 1 counts as forced; null, 0 and any other value give false.
		return isForced != null && isForced.intValue() == 1;
	}

	/**
	 * Body of the create call (AutologAccessor.create).
	 */
	public Map<String, Object> toMap() {
		// Keys match the field names, and null fields are still put in the map, so a missing
		// isForced goes out as a null entry.
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("sid", sid);
		map.put("username", username);
		map.put("client", client);
		map.put("isForced", isForced);
		return map;
	}
}
