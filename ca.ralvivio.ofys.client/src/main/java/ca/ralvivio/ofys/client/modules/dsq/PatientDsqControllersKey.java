/*
 * Immutable map key built from a web-socket channel, a patient id and a session, with hashCode and
 * equals over all three, so one cache entry exists per combination of the three values.
 */
package ca.ralvivio.ofys.client.modules.dsq;

import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;

import java.util.Objects;

/**
 * Cache key of PatientDsqControllers: web-socket channel, patient id and session. Two keys are
 * equal when all three are.
 */
public final class PatientDsqControllersKey {

	/**
	 * All three fields are final and have no setters, so a key's hash cannot change through this
	 * class while it sits in a map.
	 */
	private final IWebSocketChannel webSocketChannel;
	private final Integer idPatient;
	private final XSession session;

	public PatientDsqControllersKey(IWebSocketChannel webSocketChannel, Integer idPatient, XSession session) {
		this.webSocketChannel = webSocketChannel;
		this.idPatient = idPatient;
		this.session = session;
	}

	public IWebSocketChannel getWebSocketChannel() {
		return webSocketChannel;
	}

	public Integer getIdPatient() {
		return idPatient;
	}

	public XSession getSession() {
		return session;
	}

	@Override
	public int hashCode() {
		// Any of the three may be null; Objects.hash and Objects.equals treat two nulls as equal,
		// so keys with the same missing part still match.
		return Objects.hash(webSocketChannel, idPatient, session);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PatientDsqControllersKey))
			return false;
		PatientDsqControllersKey other = (PatientDsqControllersKey) obj;
		return Objects.equals(webSocketChannel, other.webSocketChannel) && Objects.equals(idPatient, other.idPatient)
				&& Objects.equals(session, other.session);
	}
}
