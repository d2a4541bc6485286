/*
 * Holds a token together with the day count at which it was created, and hands the token out only
 * on that same day.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;

public class XRxVigilanceToken implements Serializable
{

	private static final long serialVersionUID = 1L;

	private final String token;

	private final int daySince1970;

	public XRxVigilanceToken(final String token) {
		this.token = token;
		daySince1970 = LocalDate.today().dayFrom1970;
	}

	public String getToken() {
		// A token created on day n and read on day n+1 gives null here.
		if (daySince1970 == LocalDate.today().dayFrom1970) {
			return token;
		}
		return null;
	}

	public int getDaySince1970() {
		return daySince1970;
	}

}
