/*
 * Plain holder for an old password, a new password and its confirmation.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

public class CPasswordUpdate {

	public String oldPassword;
	public String password;
	public String confirmPassword;
}
