/*
 * Carries one session's id, user id, type, login time and activity time as public mutable fields;
 * toString prints only the id, last activity time and user id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import java.io.Serializable;

public final class XActiveSession implements Serializable {
	private static final long serialVersionUID = 1L;
	public Integer id;
	public Long lastActivityTime;
	public Integer userId;
	public String sessionType;
	public Long lastLoginTime;
	@Override
	public String toString() {
		return "XActiveSession [id=" + id + ", lastActivityTime=" + lastActivityTime + ", userId=" + userId + "]";
	}
	
	
}
