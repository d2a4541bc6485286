/*
 * Wraps the autolog server calls that link a Windows account to an application username for each
 * client: lookup, password fetch, password check, add and delete. Methods without a sid argument
 * read it through ADManager.getUID and delegate to the overload that takes one, so an unreadable
 * sid becomes null and the request is skipped. Lookup, add and delete record a state code and two
 * timestamps, which getState and hasResponse expose. The state is set to the ASK value first and
 * moves to a POS or NEG value only when the server answers. Server errors are logged and turned
 * into null or false rather than thrown.
 */
package ca.ralvivio.ofys.ui.intro.login.autolog;

import ca.ralvivio.ofys.data.dataaccess.autolog.AutologConnexionRespond;
import ca.ralvivio.ofys.data.dataaccess.service.autolog.AutologAccessorClient;
import ca.ralvivio.util1.StringUtils;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADManagement {
	public final static Logger logger = Logger.getLogger(ADManagement.class.getName());

	public final static int	S_INITIATE = 0;
	public final static int	S_ASK_CON = 1;
	public final static int	S_CON_POS = 2;
	public final static int	S_CON_NEG = 3;
	public final static int	S_ASK_ADD = 4;
	public final static int	S_ADD_POS = 5;
	public final static int	S_ADD_NEG = 6;

	public final static int	S_ASK_DEL = 7;
	public final static int	S_DEL_POS = 8;
	public final static int	S_DEL_NEG = 9;

	/**
	 * Starts at S_INITIATE (0); callers may also overwrite it through setState.
	 */
	private int				state 		= 0;

	/**
	 * When a request is sent, requestStart is set and requestResponse cleared; requestResponse is
	 * set only once the server call returns, so a call that throws leaves the pair half-filled.
	 */
	private Date 			requestStart;
	private Date 			requestResponse = null;

	public ADManagement() {
		requestStart = null;
	}

	public boolean isEnabled() {
		return AutologAccessorClient.getInstance().isEnabled();
	}

	/**
	 * Reads the current user's SID and asks the server for the matching username.
	 *
	 * @param client
	 * @return the username, or null if none was found
	 */
	public String askForConnexionString(String client) {
		// Null when no sid could be read, the server has no usable username, or the call failed.
		final AutologConnexionRespond acr = askForConnexion(client);
		return (acr == null) ? null : acr.getUsername();
	}

	public AutologConnexionRespond askForConnexion(String client) {
		String sid = null;
		try {
			sid = ADManager.getUID();
		} catch (Exception e) {
			logger.log(Level.INFO, "SID not found", e);
		}

		return askForConnexion(client, sid);

	}

	public String askForConnexionString(String client, String sid) {
		final AutologConnexionRespond acr = askForConnexion(client, sid);
		return (acr == null) ? null : acr.getUsername();
	}

	public AutologConnexionRespond askForConnexion(String client, String sid) {
		AutologConnexionRespond racr = null;
		// The state becomes S_ASK_CON even when sid is blank, and it stays there if the sid is
		// blank or the call throws.
		state = S_ASK_CON;
		if (! StringUtils.isBlank(sid)) {
			requestStart 	= new Date();
			requestResponse = null;

			try {
				final AutologConnexionRespond acr = AutologAccessorClient.getInstance().get(sid, client);
				requestResponse = new Date();
				// A response with a blank username counts as a miss, giving S_CON_NEG and a null
				// result.
				if ((acr != null) && (! StringUtils.isBlank(acr.getUsername()))) {
					racr = acr;
					state = S_CON_POS;
				} else {
					state = S_CON_NEG;
				}

			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error on asking", e);
			}
		}

		return racr;
	}

	/**
	 * Changes neither the state nor the timestamps; returns null on any error.
	 */
	public String askForPassword(String client, String sid) {
		try {
			final String psw = AutologAccessorClient.getInstance().getPsw(sid, client);
			return psw;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error on askForPassword client=" + client + ", sid=" + sid, e);
		}
		return null;
	}

	public String askForPassword(String client) {
		String sid = null;
		try {
			sid = ADManager.getUID();
		} catch (Exception e) {
			logger.log(Level.INFO, "SID not found client=" + client, e);
		}

		return askForPassword(client, sid);
	}

	public boolean askForValidatePassword(String username, String password, String client) {
		try {
			// A server error returns false, which looks the same to the caller as a rejected
			// password.
			boolean valid = AutologAccessorClient.getInstance().validatePassword(username, password, client);
			return valid;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error on askForPassword client=" + client + ", username=" + username, e);
		}
		return false;
	}

	public boolean askForAdding(String userName, String client) {
		return askForAdding(userName, client, false);
	}

	public boolean askForAdding(String userName, String client, boolean force) {
		this.state = S_ASK_ADD;
		String sid = null;
		try {
			sid = ADManager.getUID();
		} catch (Exception e) {
			logger.log(Level.WARNING, "SID not found for username : " + userName, e);
		}

		return askForAdding(userName, client, sid, force);

	}

	public boolean askForAdding(String userName, String client, String sid) {
		return askForAdding(userName, client, sid, false);
	}

	public boolean askForAdding(String userName, String client, String sid, boolean force) {
		boolean haveAdd = false;
		this.state = S_ASK_ADD;
		// All three values must be non-blank; otherwise nothing is sent, false is returned and the
		// state stays S_ASK_ADD.
		if (! StringUtils.isBlank(sid) && (! StringUtils.isBlank(userName)) && (! StringUtils.isBlank(client))) {
			requestStart 	= new Date();
			requestResponse = null;
			try {
				AutologConnexionRespond autolog = new AutologConnexionRespond();
				autolog.setSid(sid);
				autolog.setUsername(userName);
				autolog.setClient(client);
				autolog.setIsForced(force ? 1 : 0);

				AutologAccessorClient.getInstance().create(autolog);
				requestResponse = new Date();

				// Success means only that create returned without throwing.
				state = S_ADD_POS;
				haveAdd = true;

			} catch (Exception e) {
				logger.log(Level.WARNING, "Error in adding", e);
			}
		}

		return haveAdd;

	}

	public boolean askForDeleting(String client) {
		this.state = S_ASK_DEL;
		String sid = null;
		try {
			sid = ADManager.getUID();
		} catch (Exception e) {
			logger.log(Level.WARNING, "SID not found", e);
		}

		return askForDeleting(client, sid);
	}

	public boolean askForDeleting(String client, String sid) {
		boolean haveDel = false;
		this.state = S_ASK_DEL;
		if (! StringUtils.isBlank(sid) && ! StringUtils.isBlank(client)) {
			requestStart = new Date();
			requestResponse = null;
			int newId;
			try {
				newId = AutologAccessorClient.getInstance().delete(sid, client);
				requestResponse = new Date();

				// A positive return value from delete counts as success; 0 or a negative value
				// gives S_DEL_NEG.
				if (newId > 0) {
					state = S_DEL_POS;
					haveDel = true;
				} else {
					state = S_DEL_NEG;
				}

			} catch (Exception e) {
				logger.log(Level.WARNING, "Error in deleting", e);
			}
		}

		return haveDel;
	}


	/**
	 * True when no request has been sent yet (both null) or the last one was answered (both set).
	 * False only when a request started but never got an answer, for example when delete throws
	 * after requestStart was set. A later request with a blank sid leaves the timestamps
	 * untouched, so the result stays as it was.
	 */
	public boolean hasResponse() {
		if (((requestStart != null) && (requestResponse != null)) || ((requestStart == null) && (requestResponse == null))) {
			return true;
		}
		return false;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
