/*
 * A user-facing notification tied to a request, with a read flag that starts false.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import java.io.Serializable;

public class SafirNotification implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer idNotification;
	/**
	 * An int here, starting at -1 until a caller assigns it.
	 */
	public int ReqReg_Id = -1;
	public String idUtilisateur;
	public String message;
	public String emitter;
	public boolean read = false;
	
	@Override
	public String toString() {
		// %s prints a null idNotification, user id, message or emitter as "null".
		return String.format("idNotification=%s, ReqReg_Id=%s, idUtilisateur=%s, message=%s, emitter=%s, read=%s",
                idNotification, ReqReg_Id, idUtilisateur, message, emitter, read);
	}
}
