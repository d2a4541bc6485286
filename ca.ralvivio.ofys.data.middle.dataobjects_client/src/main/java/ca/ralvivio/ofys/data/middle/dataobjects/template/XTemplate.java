package ca.ralvivio.ofys.data.middle.dataobjects.template;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.util.EnumWithValueFactory;

import java.io.Serializable;

/** XTemplate.
 * let it be pojo as possible.
 *
 */
public final class XTemplate implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private String text;
	private Integer type;
	private Integer userId;
	private Integer clientId;
	private Boolean isHtml;
	private Boolean isClientPrivate;
	private Boolean isActif;
	private XCompletionProposalType type2;
	private Integer flag;

	/** getter.
	 * @return id
	 */
	public Integer getId() {
		return this.id;
	}

	/** setter.
	 * @param id
	 */
	public void setId(final Integer id) {
		this.id = id;
	}

	/** getter.
	 * @return name
	 */
	public String getName() {
		return this.name;
	}

	/** setter.
	 * @param name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/** getter.
	 * @return text or result (alias)
	 */
	public String getText() {
		return this.text;
	}

	/** getter.
	 * @return text or result (alias)
	 */
	public String getResult() {
		// Returns the same field as getText; setText changes both.
		return this.text;
	}

	/** setter.
	 * @param text
	 */
	public void setText(final String text) {
		this.text = text;
	}

	/** getter.
	 * @return type
	 */
	public Integer getType() {
		return this.type;
	}

	/** setter.
	 * @param type
	 */
	public void setType(final Integer type) {
		this.type = type;
	}

	/** getter.
	 * @return type in enum format
	 */
	public XCompletionProposalType getType2() {
		return this.type2;
	}

	/** setter.
	 * @param type2
	 */
	public void setType2(final XCompletionProposalType type2) {
		this.type2 = type2;
	}

	/** set the type2 from type int value. */
	public void setType2() {
		// Type2 is derived from type. When type is null, type2 keeps whatever it held before.
		if (this.getType() != null) {
			this.type2 = EnumWithValueFactory.fromInt(XCompletionProposalType.class, this.getType());
		}
		// A type value with no matching enum constant falls back to EFORM_ADAPTER, so a non-null
		// type always ends with a non-null type2.
		if (this.type2 == null && this.getType() != null) {
			this.type2 = XCompletionProposalType.EFORM_ADAPTER;
		}
	}

	/** getter.
	 * @return isHtml
	 */
	public Boolean getIsHtml() {
		return this.isHtml;
	}

	/** setter.
	 * @param isHtml
	 */
	public void setIsHtml(final Boolean isHtml) {
		this.isHtml = isHtml;
	}

	/** toString.
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Lists only id, name, text, type, isHtml and type2; the user, client, flag and status
		// fields are left out.
		return "Template [id=" + this.id + ", name=" + this.name + ", text=" + this.text + ", type=" + this.type
				+ ", isHtml=" + this.isHtml + ", type2=" + this.type2 + "]";
	}

	/** getter.
	 * @return user id
	 */
	public Integer getUserId() {
		return this.userId;
	}

	/** setter.
	 * @param user
	 */
	public void setUserId(final Integer user) {
		this.userId = user;
	}

	/** getter.
	 * @return Client Id
	 */
	public Integer getClientId() {
		return this.clientId;
	}

	/** setter.
	 * @param clientId
	 */
	public void setClientId(final Integer clientId) {
		this.clientId = clientId;
	}

	/** clone.
	 * @see java.lang.Object#clone()
	 */
	@Override
	public XTemplate clone() {

		// super.clone copies field references, so the clone shares the same values as the
		// original. The Integer, String and Boolean fields are immutable.
		try {
			final Object c = super.clone();
			return (XTemplate) c;
		} catch (final CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable; it is turned into an
			// InternalError so callers need not catch a checked exception.
			throw new InternalError(e.getMessage());
		}
	}

	/** getter.
	 * @return is Client private
	 */
	public Boolean getIsClientPrivate() {
		return this.isClientPrivate;
	}

	/** setter.
	 * @param isClientPrivate
	 */
	public void setIsClientPrivate(final Boolean isClientPrivate) {
		this.isClientPrivate = isClientPrivate;
	}

	/** getter.
	 * @return is actif
	 */
	public Boolean getIsActif() {
		return this.isActif;
	}

	/** setter.
	 * @param isActif
	 */
	public void setIsActif(final Boolean isActif) {
		this.isActif = isActif;
	}

	/** getter.
	 * @return flag
	 */
	public Integer getFlag() {
		return this.flag;
	}

	/** setter.
	 * @param flag
	 */
	public void setFlag(final Integer flag) {
		this.flag = flag;
	}

	/** check equality.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (o != null && o instanceof XTemplate) {
			// Equal when the ids match, two null ids counting as a match. Otherwise equal when the
			// texts match ignoring case, so templates with different ids can still compare equal.
			boolean eq = this.id == null ? ((XTemplate) o).getId() == null : this.id.equals(((XTemplate) o).getId());
			if (!eq) {
				eq = ((XTemplate) o).getText() != null && ((XTemplate) o).getText().equalsIgnoreCase(this.getText());
			}
			return eq;
		}
		return false;
	}

	/** hash code.
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// equals matches on id or on text, so no field can be hashed consistently with it.
		return 0;
	}

	/** check the equality.
	 * @param o
	 * @return true if equal. */
	public boolean equalsBad(final Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof XTemplate) {
			final XTemplate x = (XTemplate) o;
			// Stricter than equals: type, name and text must all match, and text is compared
			// case-sensitively. The id is not looked at.
			if (x.getType().intValue() == this.getType().intValue() && x.getName().equals(this.getName())
					&& x.getText().equals(this.getText())) {
				return true;
			}
		}
		return false;
	}
}
