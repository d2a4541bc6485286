/*
 * Declares the contract for listing, looking up, creating and deleting autolog connection records
 * keyed by login and patient, and for retrieving and validating their passwords.
 */
package ca.ralvivio.ofys.data.dataaccess.autolog;

import java.util.List;

public interface IAutologAccessor {
	public List<AutologConnexionRespond> list(String... type);
	public AutologConnexionRespond get(String login, String password);
	public String getPsw(String login, String patient) ;
	public AutologConnexionRespond get(String login, String password, String... psw);
	public int create(AutologConnexionRespond dossier);
	public int delete(String login, String patient);
	public boolean validatePassword(String login, String password, String psw);

}
