/*
 * Holds one postal address (street, postal code, note, importance) with references to a city,
 * province and country, plus an origin reference. Every setter records the change through an
 * inherited update marker, and isDirty also looks into the three referenced objects. write and
 * read move the same fields through Kryo in one fixed order, reduce each reference to its id and
 * name, and then hand off to the superclass. Helpers render the address as text and convert
 * between the country and province and two-part codes such as CA-ON, for Canada and ten provinces
 * only.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class XAddress extends EditableDataObject implements KryoSerializable, IImportance {
	/**
	 * Public list of property names for the address and its three references, used as they stand;
	 * nothing in this class reads it.
	 */
	public static String[] fields = { "id", "version", "importance", "street", "postalCode", "note", "city.idıname",
			"province.idıname", "country.idıname" };
	private static final long serialVersionUID = -7917627366771128307L;
	public Integer id;
	public String street;
	public String postalCode;
	public Short importance;
	public String note;

	public XCountry country;
	public XCity city;
	public XProvince province;

	/**
	 * Unlike the other three references, origin is not written by write, not restored by read, not
	 * copied by clone and not checked by isDirty.
	 */
	public XContactInformationOrigin origin;

	@Override
	public void write(Kryo kryo, Output out) {
		out.writeInt(MiscUtil.fromInt(this.id));
		out.writeString(MiscUtil.fromString(this.street));
		out.writeString(MiscUtil.fromString(this.postalCode));
		out.writeString(MiscUtil.fromString(this.note));
		out.writeShort(MiscUtil.fromShort(this.importance));

		// each reference is written as a presence byte followed by its id and name
		if (this.city == null) {
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeInt(MiscUtil.fromInt(this.city.id));
			out.writeString(MiscUtil.fromString(this.city.getName()));
		}

		if (this.province == null) {
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeInt(MiscUtil.fromInt(this.province.id));
			out.writeString(MiscUtil.fromString(this.province.getName()));
		}

		if (this.country == null) {
			out.writeByte(0);
		} else {
			out.writeByte(1);
			out.writeInt(MiscUtil.fromInt(this.country.id));
			out.writeString(MiscUtil.fromString(this.country.getName()));
		}

		// The superclass state goes last, after all address fields, which matches where read calls
		// super.read.
		super.write(kryo, out);
	}

	@Override
	public void read(Kryo kryo, Input in) {
		this.id = MiscUtil.toInt(in.readInt());
		this.street = MiscUtil.toString(in.readString());
		this.postalCode = MiscUtil.toString(in.readString());
		this.note = MiscUtil.toString(in.readString());
		this.importance = MiscUtil.toShort(in.readShort());

		if (in.readByte() == 1) {
			this.city = new XCity(MiscUtil.toInt(in.readInt()), MiscUtil.toString(in.readString()));
		}

		if (in.readByte() == 1) {
			this.province = new XProvince(MiscUtil.toInt(in.readInt()), MiscUtil.toString(in.readString()));
		}

		if (in.readByte() == 1) {
			this.country = new XCountry(MiscUtil.toInt(in.readInt()), MiscUtil.toString(in.readString()));
		}

		super.read(kryo, in);
	}

	@Override
	public void initialize() {
		this.setStreet("");
		this.setPostalCode("");		
		this.setNote("");
		this.setCity(null);
		this.setProvince(null);
		this.setCountry(new XCountry("CANADA"));
		this.setImportance((short) 0);
		this.setNeutral();
		this.setNew();
		
		assert(this.isNew());
	}

	@Override
	public boolean isDirty() {
		// Even when this object's own fields are unchanged, an edit made directly on the
		// referenced country, city or province makes the address dirty. Null references are
		// skipped.
		boolean dirty = super.isDirty() || (this.country != null && this.country.isDirty())
				|| (this.city != null && this.city.isDirty()) || (this.province != null && this.province.isDirty());

		return dirty;
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		this.setUpdated();
	}

	public String getStreet() {
		return this.street;
	}

	public void setStreet(String street) {
		this.street = street;
		this.setUpdated();
	}

	public String getPostalCode() {
		return this.postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
		this.setUpdated();
	}

	/**
	 * Inserts a space after the third character of a six-character code, for example A1B2C3
	 * becomes A1B 2C3. Any other length, and null, is returned unchanged.
	 */
	public String getFormattedPostalCode() {
		String postalCode = this.getPostalCode();

		if (postalCode != null && postalCode.length() == 6) {
			postalCode = postalCode.substring(0, 3) + " " + postalCode.substring(3);
		}

		return postalCode;
	}

	@Override
	public Short getImportance() {
		return this.importance;
	}

	/**
	 * Uses setUpdatedOrder rather than setUpdated, so a change of importance is recorded
	 * separately from edits to the address content.
	 */
	@Override
	public void setImportance(Short importance) {
		this.importance = importance;
		this.setUpdatedOrder();
	}

	public String getNote() {
		return this.note;
	}

	public void setNote(String note) {
		this.note = note;
		this.setUpdated();
	}

	public XCountry getCountry() {
		return this.country;
	}

	public void setCountry(XCountry country) {
		this.country = country;
		this.setUpdated();
	}

	public XCity getCity() {
		return this.city;
	}

	public void setCity(XCity city) {
		this.city = city;
		this.setUpdated();
	}

	public XProvince getProvince() {
		return this.province;
	}

	public void setProvince(XProvince province) {
		this.province = province;
		this.setUpdated();
	}

	@Override
	public int hashCode() {
		int hashCode = 0;

		if (this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			hashCode = ("XAddress" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;

		if (obj instanceof XAddress) {
			if (this.getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = (this.hashCode() == obj.hashCode());
			}
		}

		return equals;
	}

	@Override
	public String toString() {
		return "Importance: " + this.getImportance() + ", " + this.getStreet() + ", "
				+ (this.getCity() == null ? "" : this.getCity().getName()) + ", "
				+ (this.getProvince() == null ? "" : this.getProvince().getName()) + ", "
				+ (this.getPostalCode() == null ? "" : this.getPostalCode() + ", ")
				+ (this.getCountry() == null ? "" : this.getCountry().getName()) + ", " + this.getNote() + ", id = "
				+ this.getId();
	}

	@Override
	public XAddress clone() {
		XAddress c = (XAddress) super.clone();

		c.id = this.id;
		c.street = this.street;
		c.postalCode = this.postalCode;
		c.importance = this.importance;
		c.note = this.note;

		if (this.country != null) {
			c.country = this.country.clone();
		}

		if (this.city != null) {
			c.city = this.city.clone();
		}

		if (this.province != null) {
			c.province = this.province.clone();
		}

		return c;
	}

	/**
	 * Builds a one-line address in the order street, city, province, country, postal code,
	 * separated by commas. A six-character postal code gets the same space as in
	 * getFormattedPostalCode.
	 */
	static public String complete(XAddress ad) {
		String street = ad.getStreet();
		String city = (ad.getCity() == null ? null : ad.getCity().getName());
		String province = (ad.getProvince() == null ? null : ad.getProvince().getName());
		String country = (ad.getCountry() == null ? null : ad.getCountry().getName());
		String postalCode = ad.getPostalCode();

		if (postalCode != null && postalCode.length() == 6) {
			postalCode = postalCode.substring(0, 3) + " " + postalCode.substring(3);
		}

		JoinList list = new JoinList(", ", 3);

		list.setTrim(true);
		list.add(street);
		list.add(city);
		list.add(province);
		list.add(country);
		list.add(postalCode);

		return list.toString();
	}

	public XContactInformationOrigin getOrigin() {
		return origin;
	}

	public void setOrigin(XContactInformationOrigin origin) {
		// Marks the object updated before the new origin is stored.
		this.setUpdated();
		this.origin = origin;
	}

	/**
	 * Returns CA only when a province is set and the trimmed, case-insensitive country name is
	 * canada or ca. In every other case it returns null, even though the province itself plays no
	 * part in the result.
	 */
	public String getIsoCode3166_1() {
		if (this.country == null) {
			return null;
		}

		if (this.province == null) {
			return null;
		}

		String countrypart = null;
		String countryName = this.country.getName().trim().toLowerCase();

		if (countryName.equals("canada") || countryName.equals("ca")) {
			countrypart = "CA";
		} else {
			return null;
		}

		return countrypart;
	}

	/**
	 * Parses a code such as CA-QC: the part before the first hyphen must be ca, and the rest must
	 * be one of ten province codes, case-insensitive after trimming. Because the split limit is 2,
	 * CA-QC-X yields the province part QC-X, which is rejected. The country is replaced before the
	 * province is checked, so an unknown province code throws only after the country has already
	 * been set.
	 */
	public void setIsoCode3166_2(String isoCode) throws IllegalArgumentException {
		String[] split = isoCode.split("-", 2);

		if (split.length != 2) {
			throw new IllegalArgumentException("unsupported iso code " + isoCode);
		}

		String countryCode = split[0].trim().toLowerCase();

		if (countryCode.equals("ca")) {
			this.setCountry(new XCountry("CANADA"));
		} else {
			throw new IllegalArgumentException("unsupported iso code " + isoCode);
		}

		String provinceCode = split[1].trim().toLowerCase();

		if (provinceCode.equals("qc")) {
			this.setProvince(new XProvince("QC"));
		} else if (provinceCode.equals("on")) {
			this.setProvince(new XProvince("ON"));
		} else if (provinceCode.equals("ns")) {
			this.setProvince(new XProvince("NS"));
		} else if (provinceCode.equals("nb")) {
			this.setProvince(new XProvince("NB"));
		} else if (provinceCode.equals("ab")) {
			this.setProvince(new XProvince("AB"));
		} else if (provinceCode.equals("bc")) {
			this.setProvince(new XProvince("BC"));
		} else if (provinceCode.equals("mb")) {
			this.setProvince(new XProvince("MB"));
		} else if (provinceCode.equals("nl")) {
			this.setProvince(new XProvince("NL"));
		} else if (provinceCode.equals("pe")) {
			this.setProvince(new XProvince("PE"));
		} else if (provinceCode.equals("sk")) {
			this.setProvince(new XProvince("SK"));
		} else {
			throw new IllegalArgumentException("unsupported iso code " + isoCode);
		}
	}

	/**
	 * Maps the country and province back to a code such as CA-ON, accepting either the two-letter
	 * code or an English or French name; for example, province Ontario gives CA-ON. The names are
	 * compared in lowercase against unaccented spellings such as nouvelle-ecosse, which is why the
	 * name passes through convertNonAscii first.
	 */
	public String getIsoCode3166_2() {
		if (this.country == null) {
			return null;
		}

		if (this.province == null) {
			return null;
		}

		String countrypart = null;
		String provincepart = null;
		String countryName = this.country.getName().trim().toLowerCase();

		if (countryName.equals("canada") || countryName.equals("ca")) {
			countrypart = "CA";
		} else {
			return null;
		}

		String provinceName = StringUtils.convertNonAscii(this.province.getName().trim().toLowerCase());

		if (provinceName.equals("qc") || provinceName.equals("quebec")) {
			provincepart = "QC";
		}

		if (provinceName.equals("on") || provinceName.equals("ontario")) {
			provincepart = "ON";
		}

		if (provinceName.equals("ns") || provinceName.equals("nova scotia") || provinceName.equals("nouvelle-ecosse")) {
			provincepart = "NS";
		}

		if (provinceName.equals("nb") || provinceName.equals("new brunswick")
				|| provinceName.equals("nouveau-brunswick")) {
			provincepart = "NB";
		}

		if (provinceName.equals("ab") || provinceName.equals("alberta")) {
			provincepart = "AB";
		}

		if (provinceName.equals("bc") || provinceName.equals("british columbia")
				|| provinceName.equals("colombie-britannique")) {
			provincepart = "BC";
		}

		if (provinceName.equals("mb") || provinceName.equals("manitoba")) {
			provincepart = "MB";
		}

		if (provinceName.equals("nl") || provinceName.equals("newfoundland and labrador")
				|| provinceName.equals("terre-neuve-et-labrador")) {
			provincepart = "NL";
		}

		if (provinceName.equals("pe") || provinceName.equals("prince edward island")
				|| provinceName.equals("ile-du-prince-edouard") || provinceName.equals("pei")
				|| provinceName.equals("ipe")) {
			provincepart = "PE";
		}

		if (provinceName.equals("sk") || provinceName.equals("saskatchewan")) {
			provincepart = "SK";
		}

		// A province name that matched none of the checks above gives null rather than a partial
		// CA- code.
		if (provincepart == null) {
			return null;
		}

		return countrypart + "-" + provincepart;
	}

}
