/*
 * Holds one user session: the user, client, client preferences, language, site, lock state, role
 * set, signatures and a few optional strings. It writes and reads itself with Kryo field by field,
 * and read must take the fields in exactly the order write puts them, so a new field needs adding
 * at the same position in both. Setters for id, user, client, client preferences and locale call
 * setUpdated; the setters for site, lock, role and signatures do not.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.signatures.CUserSignatures;
import ca.ralvivio.ofys.util.EnumWithValueFactory;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.EnumSet;
import java.util.Locale;

public final class XSession extends EditableDataObject implements KryoSerializable
{

	private static final long serialVersionUID = -56361219344719913L;

	public Integer id;

	public XUser user;

	public XClient client;

	public XClientPreferences clientPreferences;

	public Locale locale;

	public Integer site;

	public boolean isLocked;

	public EnumSet<XUserRole> role;

	public CUserSignatures signatures;

	/**
	 * The token is transient and is left out of write, so it does not travel when the session is
	 * serialized by either mechanism.
	 */
	public transient XRxVigilanceToken rxVigToken;

	public boolean mustLoadAllLabVersion = false;

	public String apiKeyOrToken = null;

	public String factHttp = null;

	public String factDomain = null;

	public String fmpDomain = null;

	public boolean hasSignature = false;

	@Override
	public void write(final Kryo k, final Output out) {

		// Any of these three objects may be null; writeObjectOrNull records that, and the matching
		// readObjectOrNull calls take them back in the same order.
		k.writeObjectOrNull(out, user, XUser.class);
		k.writeObjectOrNull(out, client, XClient.class);
		k.writeObjectOrNull(out, clientPreferences, XClientPreferences.class);

		// Written as a variable-length int optimised for positive values, so read must use
		// readInt(true) as well.
		out.writeInt(id, true);

		// 1 = French, 2 = any other language (read back as English)
		if (Locale.FRENCH.getLanguage().equals(locale.getLanguage())) {
			out.writeByte((byte) 1);
		} else {
			out.writeByte((byte) 2);
		}

		// Site goes through MiscUtil.fromInt before writing and MiscUtil.toInt after reading, so
		// both sides must keep using that pair.
		out.writeInt(MiscUtil.fromInt(site), true);
		out.writeBoolean(isLocked);
		// A null role is written as 0; any other role set is packed into a short by
		// EnumWithValueFactory and unpacked with fromSet in read.
		if (role == null) {
			out.writeShort(0);
		} else {
			out.writeShort(EnumWithValueFactory.to(role));
		}
		k.writeObjectOrNull(out, signatures, CUserSignatures.class);
		out.writeBoolean(mustLoadAllLabVersion);
		// Each string goes through MiscUtil.fromString here and MiscUtil.toString in read, keeping
		// the two ends symmetric.
		out.writeString(MiscUtil.fromString(apiKeyOrToken));
		out.writeString(MiscUtil.fromString(factHttp));
		out.writeString(MiscUtil.fromString(factDomain));
		out.writeString(MiscUtil.fromString(fmpDomain));
		out.writeBoolean(hasSignature);
	}

	@Override
	public void read(final Kryo k, final Input in) {
		user = k.readObjectOrNull(in, XUser.class);
		client = k.readObjectOrNull(in, XClient.class);
		clientPreferences = k.readObjectOrNull(in, XClientPreferences.class);

		id = in.readInt(true);

		final byte lang = in.readByte();

		locale = lang == (byte) 1 ? Locale.FRENCH : Locale.ENGLISH;

		site = MiscUtil.toInt(in.readInt(true));
		isLocked = in.readBoolean();
		final int roleBits = in.readShort();
		role = EnumWithValueFactory.fromSet(XUserRole.class, roleBits);
		signatures = k.readObjectOrNull(in, CUserSignatures.class);
		mustLoadAllLabVersion = in.readBoolean();
		apiKeyOrToken = MiscUtil.toString(in.readString());
		factHttp = MiscUtil.toString(in.readString());
		factDomain = MiscUtil.toString(in.readString());
		fmpDomain = MiscUtil.toString(in.readString());
		hasSignature = in.readBoolean();
	}

	@Override
	public void initialize() {

		// A fresh session is marked new and starts with an empty role set rather than null.
		setNew();
		role = EnumSet.noneOf(XUserRole.class);
	}

	@Override
	public boolean isDirty() {

		// A change inside the user makes the session dirty even when no session setter was called.
		return (super.isDirty()) || (user != null && user.isDirty());
	}

	@Override
	public Integer getId() {

		return id;
	}

	@Override
	public void setId(final Integer id) {
		this.id = id;
		setUpdated();
	}

	public XUser getUser() {

		return user;
	}

	public void setUser(final XUser user) {
		this.user = user;
		setUpdated();
	}

	public XClient getClient() {

		return client;
	}

	public void setClient(final XClient client) {
		this.client = client;
		setUpdated();
	}

	public XClientPreferences getClientPreferences() {

		return clientPreferences;
	}

	public void setClientPreferences(final XClientPreferences clientPreferences) {
		this.clientPreferences = clientPreferences;
		setUpdated();
	}

	@Override
	public boolean equals(final Object obj) {

		boolean equals = false;
		if (obj instanceof XSession) {
			if (getId() == null) {
				equals = super.equals(obj);
			} else {
				// With an id set, equality compares hashCodes, so two sessions with id 7 are equal
				// because both hash the string "XSession7".
				equals = hashCode() == obj.hashCode();
			}
		}

		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getId() == null) {
			hashCode = super.hashCode();
		} else {
			hashCode = (("XSession" + getId().hashCode()).hashCode());
		}
		return hashCode;
	}

	@Override
	public XSession clone() {

		// Besides the base clone, only id, site, locale, signatures and the lab-version flag are
		// assigned here; user and client are cloned when present, while signatures stays the same
		// shared object.
		final XSession c = (XSession) super.clone();
		c.id = id;

		if (user != null) {
			c.user = user.clone();
		}

		if (client != null) {
			c.client = client.clone();
		}
		c.site = site;
		c.locale = locale;
		c.signatures = signatures;
		c.mustLoadAllLabVersion = mustLoadAllLabVersion;
		return c;
	}

	@Override
	public String toString() {
		return String.format("XSession {id=%s,user=%s,client=%s,clientPreferences=%s}", id, user, client, clientPreferences);
	}

	public void setLocale(final Locale locale) {
		this.locale = locale;
		setUpdated();
	}

	public Locale getLocale() {

		return locale;
	}

	public Integer getSite() {

		return site;
	}

	public void setSite(final Integer site) {

		// Unlike setLocale or setClient, this setter does not call setUpdated.
		this.site = site;
	}

	public boolean isLocked() {

		return isLocked;
	}

	public void setLocked(final boolean isLocked) {
		this.isLocked = isLocked;
	}

	public EnumSet<XUserRole> getRole() {

		return role;
	}

	public void setRole(final EnumSet<XUserRole> role) {
		this.role = role;
	}

	public CUserSignatures getSignatures() {
		return signatures;
	}

	public void setSignatures(final CUserSignatures signatures) {
		this.signatures = signatures;
	}

}
