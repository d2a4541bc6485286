/*
 * Plain holder of the fields for a two-factor configuration save, with no behavior of its own.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

public class CTwoFactorConfigSave {

	public Integer userId;

	public Integer code;

	public String sec;

	public String email;

	public String userName;

	public String password;

	public String clientCode;

	public String lang;

}
