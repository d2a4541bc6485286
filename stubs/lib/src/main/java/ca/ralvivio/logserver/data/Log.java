/* Stand-in for the maker's outside library ca.ralvivio.logserver.data (not published): only what this program calls. */
package ca.ralvivio.logserver.data;

import java.io.Serializable;

/**
 * One log entry sent to the log server: which application (id), at which level
 * (java.util.logging level value), when (milliseconds since 1970), from which machine, user,
 * client code and version, and the text.
 */
public class Log implements Serializable {

	private static final long serialVersionUID = 1L;

	private int application;
	private int level;
	private String ip;
	private long date;
	private String hostname;
	private String username;
	private String client;
	private String version;
	private String text;

	public int getApplication() {
		return this.application;
	}

	public void setApplication(final int application) {
		this.application = application;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(final int level) {
		this.level = level;
	}

	public String getIp() {
		return this.ip;
	}

	public void setIp(final String ip) {
		this.ip = ip;
	}

	public long getDate() {
		return this.date;
	}

	public void setDate(final long date) {
		this.date = date;
	}

	public String getHostname() {
		return this.hostname;
	}

	public void setHostname(final String hostname) {
		this.hostname = hostname;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public String getClient() {
		return this.client;
	}

	public void setClient(final String client) {
		this.client = client;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(final String version) {
		this.version = version;
	}

	public String getText() {
		return this.text;
	}

	public void setText(final String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return "Log[" + this.application + ", level " + this.level + ", " + this.date + ", " + this.username + "@"
				+ this.hostname + "]";
	}
}
