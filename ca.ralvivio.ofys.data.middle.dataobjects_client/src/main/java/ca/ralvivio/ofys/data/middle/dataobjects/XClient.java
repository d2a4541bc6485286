/*
 * Clinic record received at login, carrying id, code, environment, licence end and authorised
 * modules. It is written and read with Kryo in a fixed order, with the module set packed into an
 * int bit mask. Equality and hash follow the short id, and clone copies the module set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.LocalDate;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

/**
 * The clinic (client) a session is opened for, as the server sends it at login: its code, its
 * environment, the end of its licence and the modules it may use.
 */
public final class XClient implements Serializable, Cloneable, KryoSerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A Short on the wire; getId widens it to Integer.
	 */
	public Short id;

	public String clientCode;

	public XClientEnvironment environment;

	public LocalDate licenceExpirationDate;

	public Set<XModule> authorizedModules;

	public XClient() {
	}

	/**
	 * read() consumes the fields in this order. The modules travel as a bit mask of their ordinals.
	 */
	@Override
	public void write(Kryo k, Output out) {
		out.writeShort(MiscUtil.fromShort(id));
		out.writeString(MiscUtil.fromString(clientCode));
		// Kryo's varint with optimizePositive false uses zigzag coding, so the -1 sent for a
		// missing environment stays one byte.
		out.writeInt(environment == null ? -1 : environment.getValue(), false);
		out.writeShort(MiscUtil.fromLocalDateToShort(licenceExpirationDate));
		int mask = 0;
		if (authorizedModules != null) {
			for (XModule m : authorizedModules) {
				// Each module sets the bit of its ordinal. For example ordinals 0 and 3 give mask
				// 1 | 8 = 9.
				mask |= 1 << m.ordinal();
			}
		}
		out.writeInt(mask, true);
	}

	@Override
	public void read(Kryo k, Input in) {
		id = MiscUtil.toShort(in.readShort());
		clientCode = MiscUtil.toString(in.readString());
		environment = XClientEnvironment.from(in.readInt(false));
		licenceExpirationDate = MiscUtil.toLocalDate(in.readShort());
		int mask = in.readInt(true);
		// Always a fresh EnumSet after reading, never null, even when no module was sent.
		authorizedModules = EnumSet.noneOf(XModule.class);
		for (XModule m : XModule.values()) {
			// Every enum value is tested against the mask. For example mask 9 brings back the
			// modules of ordinals 0 and 3.
			if ((mask & (1 << m.ordinal())) != 0) {
				authorizedModules.add(m);
			}
		}
	}

	public Integer getId() {
		return id == null ? null : Integer.valueOf(id.intValue());
	}

	public void setId(Short id) {
		this.id = id;
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public XClientEnvironment getEnvironment() {
		return environment;
	}

	public void setEnvironment(XClientEnvironment environment) {
		this.environment = environment;
	}

	public LocalDate getLicenceExpirationDate() {
		return licenceExpirationDate;
	}

	public void setLicenceExpirationDate(LocalDate licenceExpirationDate) {
		this.licenceExpirationDate = licenceExpirationDate;
	}

	public Set<XModule> getAuthorizedModules() {
		return authorizedModules;
	}

	public void setAuthorizedModules(Set<XModule> authorizedModules) {
		this.authorizedModules = authorizedModules;
	}

	public boolean isModuleAuthorized(XModule module) {
		// A null set authorises nothing.
		return authorizedModules != null && authorizedModules.contains(module);
	}

	/**
	 * The module set is copied; the other fields are values.
	 */
	@Override
	public XClient clone() {
		try {
			XClient c = (XClient) super.clone();
			if (authorizedModules != null) {
				// EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so
				// the empty case builds a new empty set instead.
				c.authorizedModules = authorizedModules.isEmpty() ? EnumSet.noneOf(XModule.class) : EnumSet.copyOf(authorizedModules);
			}
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Two clients without an id are equal only if they are the same instance.
		return obj instanceof XClient && id != null && id.equals(((XClient) obj).id);
	}

	@Override
	public int hashCode() {
		return id == null ? System.identityHashCode(this) : ("XClient" + id).hashCode();
	}

	@Override
	public String toString() {
		return String.format("XClient [id=%s, clientCode=%s, environment=%s]", id, clientCode, environment);
	}
}
